/*
 * Tests the settings screen as it is opened from MainActivity. The device token stored under
 * "fcmRegId" travels to ajustes as the "toc" extra and keys the notification toggles on the
 * server. abrir waits until the shimmer placeholder stops, which means the settings have loaded.
 * The tests use a different token each, because settings saved under one token come back when that
 * token is reopened.
 */
package plus.genteags.com.jadoremontreal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.facebook.shimmer.ShimmerFrameLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The settings screen: the notification settings kept on the server per device token (all on for
 * a new one), the data saver and the language kept on the device, its ad and home button.
 */
@RunWith(RobolectricTestRunner.class)
public class ajustesTest {

    @Before
    public void preparar() {
        Anfitrion.preparar();
    }

    @After
    public void terminar() {
        Anfitrion.esperarTareas();
    }

    private static ajustes abrir(String token) {
        MainActivity inicio = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The token is stored after MainActivity is built but before its button is tapped, so the
        // intent that opens ajustes carries it.
        inicio.getSharedPreferences("datos", Context.MODE_PRIVATE).edit().putString("fcmRegId", token).commit();
        return abrirDesde(inicio);
    }

    private static ajustes abrirDesde(MainActivity inicio) {
        inicio.findViewById(R.id.btajustes).performClick();
        final ajustes a = (ajustes) Anfitrion.siguiente(inicio);
        final ShimmerFrameLayout cargando = a.findViewById(R.id.shimmer_view_containeraj);
        // The shimmer stays visible until the settings reply arrives, so once it stops the toggles
        // show the server's values.
        Anfitrion.esperar(() -> !cargando.isShimmerVisible());
        return a;
    }

    /** Taps the toggle and waits for the server's reply to be shown. */
    private static void tocar(ajustes a, ToggleButton boton) {
        // Each toggle's server reply replaces this list's adapter. Waiting for a different
        // adapter, not a non-null one, is what proves this tap's reply has arrived, and that reply
        // has exactly one row.
        final ListView lista = a.findViewById(R.id.listguia);
        final Object antes = lista.getAdapter();
        boton.performClick();
        Anfitrion.esperar(() -> lista.getAdapter() != antes);
        assertEquals(1, lista.getAdapter().getCount());
    }

    private static boolean marcado(ajustes a, int id) {
        return ((ToggleButton) a.findViewById(id)).isChecked();
    }

    @Test
    public void cadaAvisoSeGuardaEnElServidorPorDispositivo() {
        // The six server-kept notification toggles, which must all be on for a token the server
        // has not seen.
        int[] avisos = {R.id.toggleButton, R.id.toggleguia, R.id.toggleoferta, R.id.togglenoticia,
                R.id.toggleVideo, R.id.toggleEmpleos};
        ajustes a = abrir("tok-ajustes-avisos");
        assertEquals("tok-ajustes-avisos", a.getIntent().getStringExtra("toc"));
        for (int id : avisos) assertTrue(marcado(a, id));
        tocar(a, (ToggleButton) a.findViewById(R.id.toggleguia));
        tocar(a, (ToggleButton) a.findViewById(R.id.toggleoferta));

        // Reopening with the same token must show guia and oferta off while Empleos stays on. A
        // fresh token at the end still gets every toggle on.
        ajustes otra = abrir("tok-ajustes-avisos");
        assertFalse(marcado(otra, R.id.toggleguia));
        assertFalse(marcado(otra, R.id.toggleoferta));
        assertTrue(marcado(otra, R.id.toggleEmpleos));
        assertTrue(marcado(abrir("tok-ajustes-otro"), R.id.toggleguia));
    }

    @Test
    public void elAhorroDeDatosQuedaEnElAparato() {
        ajustes a = abrir("tok-ajustes-ahorro");
        assertFalse(marcado(a, R.id.toggleeco));
        // The data saver is kept on the device as the int "ahorro", set to 1 when on and 0 when
        // off.
        a.findViewById(R.id.toggleeco).performClick();
        // The default passed to getInt is the opposite of the expected value, so the check passes
        // only if the tap really wrote the key. The same holds below with default 1 and expected
        // 0.
        assertEquals(1, a.getSharedPreferences("datos", Context.MODE_PRIVATE).getInt("ahorro", 0));
        ajustes otra = abrir("tok-ajustes-ahorro");
        assertTrue(marcado(otra, R.id.toggleeco));
        otra.findViewById(R.id.toggleeco).performClick();
        assertEquals(0, otra.getSharedPreferences("datos", Context.MODE_PRIVATE).getInt("ahorro", 1));
    }

    @Test
    public void elIdiomaElegidoSeGuardaSeAplicaYLlegaAlServidor() {
        ajustes a = abrir("tok-ajustes-idioma");
        // radioButton2 chooses English. save finishes the screen, stores "en" under "lang" and
        // starts MainActivity again.
        a.findViewById(R.id.radioButton2).performClick();
        a.findViewById(R.id.save).performClick();
        assertTrue(a.isFinishing());
        assertEquals("en", a.getSharedPreferences("datos", Context.MODE_PRIVATE).getString("lang", ""));

        MainActivity inicio = (MainActivity) Anfitrion.siguiente(a);
        assertEquals("Weather alerts", ((Button) inicio.findViewById(R.id.btalertaclima)).getText().toString());
        inicio.findViewById(R.id.btalertaclima).performClick();
        alertaclima alertas = (alertaclima) Anfitrion.siguiente(inicio);
        final ListView lv = alertas.findViewById(R.id.listpuntos);
        Anfitrion.esperar(() -> lv.getAdapter() != null && lv.getChildCount() > 0);
        // The weather alert list opened from the relaunched MainActivity comes back in English, so
        // the chosen language reached the request for alerts.
        assertEquals("Extreme cold warning", ((TextView) lv.getChildAt(0).findViewById(R.id.nombrep)).getText().toString());

        ajustes otra = abrirDesde(inicio);
        // Settings reopened from that MainActivity show English still selected.
        assertTrue(((RadioButton) otra.findViewById(R.id.radioButton2)).isChecked());
    }

    @Test
    public void sinRespuestaDeAjustesLosAvisosQuedanComoEstan() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi is marked disconnected, and the screen is built directly, with no token extra.
        shadowOf(cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI)).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        ajustes a = Robolectric.buildActivity(ajustes.class).setup().get();
        // what a settings request that failed (no reply) leaves
        a.new getStudents().onPostExecute(null);
        // With no reply, the main toggle stays off and is not set to the all-on default that a new
        // token gets.
        assertFalse(marcado(a, R.id.toggleButton));
    }

    @Test
    public void unaPublicidadVaciaOSinEspacioNoCierraLaPantalla() {
        ajustes a = abrir("tok-ajustes-pubvacia");
        // Neither an empty ad reply nor an image address without the space and the trailing part
        // may finish the screen.
        a.new SendPostRequest().onPostExecute("");
        a.new SendPostRequest().onPostExecute("http://www.jadore-montreal.com/img/pub/general-fr.jpg");
        assertFalse(a.isFinishing());
    }

    @Test
    public void publicidadEInicio() {
        ajustes a = abrir("tok-ajustes-pub");
        // The settings banner has its own ad placement and click counter.
        Pantallas.publicidad(a, R.id.imageViewset, "https://www.portal-host.example/contadorclick.php?noreg=637&apareil=1");
        Pantallas.inicio(a, R.id.floatingperirinicio);
    }
}
