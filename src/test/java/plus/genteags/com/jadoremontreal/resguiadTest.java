/*
 * Checks the route detail screen: it is launched directly with an event id, the start coordinates
 * in lat and lon and the point's coordinates in plat and plon, then the test waits for the list
 * row, dials the phone and reads the map's markers. The map is obtained through getMapAsync and
 * kept in a one-element array, since the lambda can only write through an effectively final
 * variable.
 */
package plus.genteags.com.jadoremontreal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class resguiadTest {

    @Before
    public void preparar() {
        Anfitrion.preparar();
    }

    @After
    public void terminar() {
        Anfitrion.esperarTareas();
    }

    @Test
    public void muestraElEventoLosDosPuntosYLlama() {
        Anfitrion.conMarcador();
        Intent intent = new Intent().putExtra("newid", "503").putExtra("lat", "45.5017").putExtra("lon", "-73.5673")
                .putExtra("plat", "45.5270").putExtra("plon", "-73.5690");
        final resguiad d = Robolectric.buildActivity(resguiad.class, intent).setup().get();
        final ListView lv = d.findViewById(R.id.listresguiad);
        // The adapter is set after a background load; rows are counted only once it exists.
        Anfitrion.esperar(() -> lv.getAdapter() != null && lv.getChildCount() > 0);
        View fila = lv.getChildAt(0);
        assertEquals("Blues du Plateau", ((TextView) fila.findViewById(R.id.evento)).getText().toString());
        assertEquals("Parc La Fontaine", ((TextView) fila.findViewById(R.id.lugar)).getText().toString());

        assertEquals(View.VISIBLE, d.findViewById(R.id.llamar).getVisibility());
        d.findViewById(R.id.llamar).performClick();
        Intent llamada = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, llamada.getAction());
        assertEquals("tel:514-555-0103", llamada.getDataString());

        final GoogleMap[] mapa = new GoogleMap[1];
        ((SupportMapFragment) d.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> mapa[0] = m);
        Anfitrion.esperar(() -> mapa[0] != null);
        // Two markers: the first at the lat/lon start and the second at plat/plon.
        assertEquals(2, mapa[0].getMarkers().size());
        LatLng origen = mapa[0].getMarkers().get(0).getPosition();
        LatLng destino = mapa[0].getMarkers().get(1).getPosition();
        assertEquals(45.5017, origen.latitude, 1e-9);
        assertEquals(-73.5690, destino.longitude, 1e-9);
        // The camera targets the plat latitude, the second point, not the start.
        assertEquals(45.5270, mapa[0].getCameraPosition().target.latitude, 1e-9);
    }
}
