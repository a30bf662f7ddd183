/*
 * Robolectric tests for the guia screen, opened through Guias.abrirGuia with fine location granted
 * before each test. The list of nine events must match the map markers row by row, and a row opens
 * its event. Other tests cover the hourly weather cards, and the map button with a known device
 * location, with none, and with the permission denied. They also cover taps made before the map is
 * ready, the date picker, each kind of ad reply, and the ad and home buttons. mapa waits on
 * getMapAsync, so every map check runs on a ready map.
 */
package plus.genteags.com.jadoremontreal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;
import static plus.genteags.com.jadoremontreal.Anfitrion.texto;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class guiaTest {

    @Before
    public void preparar() {
        Anfitrion.preparar();
        // Granted before the screen opens; the denial test overrides it before calling abrirGuia.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void terminar() {
        Anfitrion.esperarTareas();
    }

    private static GoogleMap mapa(guia g) {
        // getMapAsync answers through a callback, so a one-element array carries the map out of
        // the lambda while the test polls until it is set.
        final GoogleMap[] listo = new GoogleMap[1];
        ((SupportMapFragment) g.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> listo[0] = m);
        Anfitrion.esperar(() -> listo[0] != null);
        return listo[0];
    }

    private static void posicion(double lat, double lon, LatLng en) {
        // Coordinates are compared within 1e-9 because each side goes through double parsing or
        // the map's LatLng.
        assertEquals(lat, en.latitude, 1e-9);
        assertEquals(lon, en.longitude, 1e-9);
    }

    @Test
    public void laListaYLosMarcadoresSonLosEventosYUnaFilaAbreElSuyo() {
        guia g = Guias.abrirGuia();
        ListView lv = g.findViewById(R.id.listguia);
        List<String> ids = Guias.columna(lv.getAdapter(), "id");
        assertEquals(Arrays.asList("521", "501", "502", "511", "503", "504", "512", "505", "506"), ids);
        assertEquals("Lumières du musée", texto(lv.getChildAt(0), R.id.ruta));
        assertEquals("Expositions", texto(lv.getChildAt(0), R.id.catg));

        List<Marker> marcadores = mapa(g).getMarkers();
        // There is one marker per list row, in the same order, so marker i must sit at the lat and
        // lon of row i.
        assertEquals(ids.size(), marcadores.size());
        List<String> lats = Guias.columna(lv.getAdapter(), "lat");
        List<String> lons = Guias.columna(lv.getAdapter(), "lon");
        for (int i = 0; i < ids.size(); i++) {
            posicion(Double.parseDouble(lats.get(i)), Double.parseDouble(lons.get(i)), marcadores.get(i).getPosition());
        }
        Guias.abreElEvento(g, lv, 0, "521", "45.4986", "-73.5794");
    }

    @Test
    public void elTiempoPorHoraSeCierraYVuelve() {
        guia g = Guias.abrirGuia();
        // Takes the current hour in the America/Montreal zone to find the card id cvc plus the
        // hour; for example 14 gives cvc14, which must be visible. cvc0 must be hidden unless the
        // hour is 0, while cvc23 stays visible at any hour.
        Calendar ahora = Calendar.getInstance(TimeZone.getTimeZone("America/Montreal"));
        int hora = ahora.get(Calendar.HOUR_OF_DAY);
        int tarjeta = g.getResources().getIdentifier("cvc" + hora, "id", g.getPackageName());
        assertEquals(View.VISIBLE, g.findViewById(tarjeta).getVisibility());
        assertEquals(hora == 0 ? View.VISIBLE : View.GONE, g.findViewById(R.id.cvc0).getVisibility());
        assertEquals(View.VISIBLE, g.findViewById(R.id.cvc23).getVisibility());
        assertEquals("-9°", texto(g.findViewById(R.id.cvc23), R.id.c23));
        Emisoras.esperarImagen((ImageView) g.findViewById(R.id.imc23));

        // closeclima hides cardtemp and bubble shows it again.
        g.findViewById(R.id.closeclima).performClick();
        assertEquals(View.GONE, g.findViewById(R.id.cardtemp).getVisibility());
        g.findViewById(R.id.bubble).performClick();
        assertEquals(View.VISIBLE, g.findViewById(R.id.cardtemp).getVisibility());
    }

    @Test
    public void dondeEstoyPoneLaUbicacionDelAparatoEnElMapa() {
        // A last known network location is set before opening, so the screen can place the device
        // on the map.
        Location red = new Location(LocationManager.NETWORK_PROVIDER);
        red.setLatitude(45.5231);
        red.setLongitude(-73.5817);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, red);
        guia g = Guias.abrirGuia();
        g.findViewById(R.id.buttonop5).performClick();
        assertEquals(View.VISIBLE, g.findViewById(R.id.layoutmap).getVisibility());
        assertEquals(View.GONE, g.findViewById(R.id.alert).getVisibility());
        List<Marker> marcadores = mapa(g).getMarkers();
        // The device position is the last marker added, and the camera must be centred on it.
        posicion(45.5231, -73.5817, marcadores.get(marcadores.size() - 1).getPosition());
        posicion(45.5231, -73.5817, mapa(g).getCameraPosition().target);

        g.findViewById(R.id.floatingclosemapa).performClick();
        assertEquals(View.GONE, g.findViewById(R.id.layoutmap).getVisibility());
        assertEquals(View.VISIBLE, g.findViewById(R.id.floatingperirinicio).getVisibility());
    }

    @Test
    public void sinUbicacionElMapaMuestraElCentroYElAviso() {
        guia g = Guias.abrirGuia();
        g.findViewById(R.id.buttonop5).performClick();
        assertEquals(View.VISIBLE, g.findViewById(R.id.alert).getVisibility());
        List<Marker> marcadores = mapa(g).getMarkers();
        // With no known location, the last marker takes the fixed point 45.501689, -73.567256 and
        // the alert is shown.
        posicion(45.501689, -73.567256, marcadores.get(marcadores.size() - 1).getPosition());
        g.findViewById(R.id.cerraraviso).performClick();
        assertEquals(View.GONE, g.findViewById(R.id.alert).getVisibility());
    }

    @Test
    public void unaUbicacionNegadaNoSePideOtraVezYElMapaMuestraElCentroYElAviso() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        guia g = Guias.abrirGuia();
        ShadowActivity.PermissionsRequest pedido = shadowOf(g).getLastRequestedPermission();
        assertNotNull(pedido);
        // Feeds back a denial for request code 1. assertSame then proves that the screen made no
        // new permission request.
        g.onRequestPermissionsResult(1, pedido.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertSame(pedido, shadowOf(g).getLastRequestedPermission());

        g.findViewById(R.id.buttonop5).performClick();
        assertEquals(View.VISIBLE, g.findViewById(R.id.alert).getVisibility());
        List<Marker> marcadores = mapa(g).getMarkers();
        posicion(45.501689, -73.567256, marcadores.get(marcadores.size() - 1).getPosition());
    }

    @Test
    public void antesDeQueElMapaEsteListoNiElBotonNiLaListaCierranLaGuia() {
        guia g = Guias.abrirGuia();
        // Clearing mMap stands for a map not ready yet. The map button and a null list reply must
        // then keep the screen and its nine rows.
        ReflectionHelpers.setField(g, "mMap", null);
        g.findViewById(R.id.buttonop5).performClick();
        assertEquals(View.VISIBLE, g.findViewById(R.id.layoutmap).getVisibility());
        g.new getStudents().onPostExecute(null);
        assertEquals(9, ((ListView) g.findViewById(R.id.listguia)).getAdapter().getCount());
    }

    @Test
    public void laFechaAbreSuPantallaSinDuplicarLaListaNiSusMarcadores() {
        guia g = Guias.abrirGuia();
        g.findViewById(R.id.buttonop2).performClick();
        assertEquals(View.GONE, g.findViewById(R.id.floatingperirinicio).getVisibility());
        ((DatePicker) g.findViewById(R.id.datePickerch)).updateDate(2026, 6, 8);
        // sinDuplicar wraps the click so the list can be checked for duplicate rows, and the map
        // must still hold nine markers afterwards.
        Guias.sinDuplicar(g.findViewById(R.id.listguia), () -> g.findViewById(R.id.btnchdate).performClick());
        assertEquals(9, mapa(g).getMarkers().size());
        assertEquals("2026/7/8", shadowOf(g).getNextStartedActivity().getStringExtra("newid"));
        assertEquals(View.GONE, g.findViewById(R.id.layoutdate).getVisibility());
    }

    /**
     * Hands the screen's ad task what its request could give: an empty reply, one without a blank
     * (no banner image), an https image (shown), then a failed request's text after {@code falla}
     * has set the failure flag. The screen stays up and loads its list again after each one.
     */
    static void anuncios(ListView lv, ImageView banner, Consumer<String> respuesta, String https, Runnable falla) {
        // Each reply runs inside recargada on the list. falla then sets the failure state, so the
        // exception text after it is taken as a failed request.
        Anfitrion.respuestasDePublicidad(banner, r -> Anfitrion.recargada(lv, () -> respuesta.accept(r)), https);
        falla.run();
        Anfitrion.recargada(lv, () -> respuesta.accept("Exception: timeout"));
    }

    @Test
    public void losAnunciosVacioSinBlancoHttpsOFallidoDejanLaGuiaYSuLista() {
        guia g = Guias.abrirGuia();
        // The https reply is an image address, a blank and a number. Setting nointernet to 1 is
        // the failure flag raised before the timeout text.
        anuncios(g.findViewById(R.id.listguia), g.findViewById(R.id.imageViewgg),
                r -> g.new SendPostRequest().onPostExecute(r), "https://www.appserver.example/img/pub/guide-fr.jpg 560", () -> g.nointernet = 1);
    }

    @Test
    public void laPublicidadYElInicio() {
        // floatingperirinicio is the home button checked after the ad click.
        Guias.publicidadEInicio(Guias.abrirGuia(), R.id.imageViewgg,
                "https://www.appserver.example/contadorclick.php?noreg=560&apareil=1", R.id.floatingperirinicio);
    }
}
