/*
 * Shows the detail of one entry: a list of its event data, a call button when the entry has a
 * phone number, and a map with two markers. onCreate reads coordinates and the entry id from the
 * extras, builds urlrg and starts getStudentsrg. That task downloads the JSON on a background
 * thread into studentslistrg and binds it in onPostExecute. The map is requested asynchronously;
 * onMapReady puts an origin marker at lat/lon and a destination marker at plat/plon, so all four
 * extras must be numeric strings. telpla is shared: the background task writes it and the call
 * button reads it.
 */
package plus.genteags.com.jadoremontreal;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class resguiad extends AppCompatActivity implements OnMapReadyCallback {
    Button bt1,bt2,bt3,bt4;
    GoogleMap map;
    private String obtenir,classtagrg="resguia";
    public String latitud, longitud;
    private ProgressDialog progressrg;
    private ListView lvrg;
    ArrayList<HashMap<String, String>> studentslistrg;
    public String numerorgid,urlrg,telpla,glon,glat;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate and setContentView, so the screen is created in portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resguiad);

        obtenir = ((TextView)findViewById(R.id.pasdat)).getText().toString();

        Bundle extras = getIntent().getExtras();
        if(extras!=null){
            SharedPreferences preferences = getSharedPreferences("datos", Context.MODE_PRIVATE);
            // The "wallp" preference holds a background image URL; an empty value skips the load
            // below.
            String urlfondo = preferences.getString("wallp", "");
            latitud=(String)extras.get("plat");
            longitud=(String)extras.get("plon");
            numerorgid=(String)extras.get("newid");
            glat=(String)extras.get("lat");
            glon=(String)extras.get("lon");

            // Uri.encode escapes the id before it is placed in the query string.
            urlrg="http://www.genteags.com/app/rellenaguia.php?ID="+Uri.encode(numerorgid);
            // The fetch starts only when extras were passed; without them no request is made and
            // the list stays empty.
            new getStudentsrg().execute();

            ImageView image1 = (ImageView) findViewById(R.id.imageViewrgd);
            if (!urlfondo.isEmpty()) Picasso.get().load(urlfondo).into(image1);
        }

        studentslistrg = new ArrayList<>();
        lvrg = (ListView) findViewById(R.id.listresguiad);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // onMapReady is called later on the main thread, once the map can be used.
        mapFragment.getMapAsync(this);


    }

    @Override
    public void onMapReady(GoogleMap googleMap){
        // parseDouble throws if any of the four extras is missing or not a number, so the extras
        // are a precondition for the map.
        final Double destinalatitud = Double.parseDouble(latitud);
        final Double destinalongitud = Double.parseDouble(longitud);
        final Double glati = Double.parseDouble(glat);
        final Double gloni = Double.parseDouble(glon);

        map = googleMap;
        map.getUiSettings().setZoomControlsEnabled(true);
        LatLng originalugar = new LatLng(glati, gloni);
        LatLng destinoruta = new LatLng(destinalatitud, destinalongitud);
        // The camera centres on the destination at zoom 15, so the origin marker may lie outside
        // the visible area.
        CameraUpdate miUbicacion= CameraUpdateFactory.newLatLngZoom(destinoruta,15);
        map.moveCamera(miUbicacion);
        MarkerOptions option = new MarkerOptions().title("")
                .position(originalugar)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_phonelink_ring_black_24dp));
        map.addMarker(option);

        MarkerOptions option2 = new MarkerOptions().title("")
                .position(destinoruta)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_room_black_24dp));
        map.addMarker(option2);

    }

    /**
     * Downloads and parses the entry JSON off the UI thread, then fills the list and sets up the
     * call button on the UI thread.
     */
    public class getStudentsrg extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Showing progress dialog
            progressrg = new ProgressDialog(resguiad.this);
            progressrg.setMessage("Fetching JSON.,.");
            progressrg.setCancelable(false);
            progressrg.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            HTTP_Handler sh = new HTTP_Handler();
            // Making a request to url and getting response
            String jsonStr = sh.makeHTTPCall(urlrg);
            Log.e(classtagrg, "Response from URL: " + jsonStr);

            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);

                    // Getting JSON Array node
                    JSONArray id_ruta= jsonObj.getJSONArray("studentsinfo");

                    // looping through all entries
                    for (int i= 0; i<id_ruta.length(); i++) {
                        JSONObject c = id_ruta.getJSONObject(i);
                        String id = c.getString("id");
                        String nombre = c.getString("nombre");
                        String hora = c.getString("hora");
                        String fecha = c.getString("fecha");
                        String nompla = c.getString("nompla");
                        String dirpla = c.getString("dirpla");
                        // Overwritten for each row, so after the loop it holds the last row's
                        // phone, which the call button uses.
                        telpla = c.getString("telpla");
                        String cat = c.getString("cat");
                        String obser = c.getString("obser");

                        // tmp hash map for a single entry
                        HashMap<String, String> studentsrg = new HashMap<>();

                        // adding each child node to HashMap key => value
                        studentsrg.put("id", id);
                        studentsrg.put("nombre", nombre);
                        studentsrg.put("hora", hora);
                        studentsrg.put("fecha", fecha);
                        studentsrg.put("nompla", nompla);
                        studentsrg.put("dirpla", dirpla);
                        studentsrg.put("telpla", telpla);
                        studentsrg.put("obser", obser);
                        studentsrg.put("cat", cat);

                        // adding entry to the list
                        studentslistrg.add(studentsrg);

                    }
                }
                catch (final JSONException e) {
                    Log.e(classtagrg, "Json parsing error: " + e.getMessage());
                    // Toasts need the UI thread, so the error is posted from this background
                    // method.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "Json parsing error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
            else {
                Log.e(classtagrg, "Couldn't get json from server.");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "Couldn't get json from server. Check internet connection!", Toast.LENGTH_LONG).show();
                    }
                });
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Dismiss the progress dialog
            if (progressrg.isShowing())
                progressrg.dismiss();

            // Keys and view ids pair up by index, so "telpla" is shown in R.id.telefono and
            // "obser" in R.id.descrip.
            ListAdapter adapter = new SimpleAdapter(resguiad.this, studentslistrg,
                    R.layout.bucket_resguia,
                    new String[] { "nombre","hora","fecha", "nompla", "dirpla","telpla","cat", "obser" },
                    new int[] { R.id.evento,R.id.hora,R.id.fecha,R.id.lugar,R.id.direccion,R.id.telefono,R.id.tipo,R.id.descrip});
            lvrg.setAdapter(adapter);

            // The button is made visible only for a non-empty phone; otherwise its visibility
            // stays as the layout sets it.
            if(telpla != null && telpla.length()>0) {
                bt1 = (Button) findViewById(R.id.llamar);
                bt1.setVisibility(View.VISIBLE);
                bt1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // ACTION_DIAL opens the dialer with the number filled in and does not
                            // place the call, so no call permission is needed.
                            Intent call = new Intent(Intent.ACTION_DIAL);
                            call.setData(Uri.parse("tel:" + telpla));
                            // resolveActivity returns null when no app handles the intent, which
                            // avoids starting an activity that does not exist.
                            if (call.resolveActivity(getPackageManager()) != null) {
                                startActivity(call);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            }


            lvrg.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                public void onItemClick(AdapterView<?> arg0, View arg1, int position, long l) {

                }
            });

        }

    }
}
