/*
 * A Robolectric test for the map screen. It starts mapGuia with an id and coordinates as string
 * extras, then gets the map from its SupportMapFragment asynchronously. It checks that the map has
 * exactly one marker and that the camera is centred on the passed point.
 */
package plus.genteags.com.jadoremontreal;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class mapGuiaTest {

    @Before
    public void preparar() {
        Anfitrion.preparar();
    }

    @After
    public void terminar() {
        Anfitrion.esperarTareas();
    }

    @Test
    public void ponSuMarcadorYSuCamaraEnElLugar() {
        // The coordinates are strings, in the same form the list screens pass them.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), mapGuia.class)
                .putExtra("newid", "7").putExtra("lat", "45.5088").putExtra("lon", "-73.5540");
        mapGuia mapa = Robolectric.buildActivity(mapGuia.class, intent).setup().get();
        // A one-slot array lets the callback store the map, because a lambda can only capture
        // effectively final locals.
        final GoogleMap[] listo = new GoogleMap[1];
        ((SupportMapFragment) mapa.getSupportFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(m -> listo[0] = m);
        // getMapAsync delivers the map later, so the test waits until the callback has run.
        Anfitrion.esperar(() -> listo[0] != null);

        assertEquals(1, listo[0].getMarkers().size());
        LatLng marcador = listo[0].getMarkers().get(0).getPosition();
        // assertEquals on doubles needs a delta, and 1e-9 keeps the comparison essentially exact.
        assertEquals(45.5088, marcador.latitude, 1e-9);
        assertEquals(-73.5540, marcador.longitude, 1e-9);
        LatLng camara = listo[0].getCameraPosition().target;
        // The camera target must be the same point as the marker.
        assertEquals(45.5088, camara.latitude, 1e-9);
        assertEquals(-73.5540, camara.longitude, 1e-9);
    }
}
