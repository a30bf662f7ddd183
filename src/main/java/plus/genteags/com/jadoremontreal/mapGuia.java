package plus.genteags.com.jadoremontreal;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * A map centred on the place given as the text extras "lat" and "lon", with a marker there.
 */
public class mapGuia extends AppCompatActivity implements OnMapReadyCallback {
    String lat, lon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_guia);

        Bundle extras = getIntent().getExtras();
        lat = extras.getString("lat");
        lon = extras.getString("lon");

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The coordinates arrive as text; a value that is not a number makes parseDouble throw
        // NumberFormatException.
        LatLng lugar = new LatLng(Double.parseDouble(lat), Double.parseDouble(lon));
        // Zoom 15 shows the place at street level.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(lugar, 15));
        googleMap.addMarker(new MarkerOptions().position(lugar));
    }
}
