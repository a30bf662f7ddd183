/*
 * Robolectric tests for the emiestadistica screen, which lists videos with name, date, link, views
 * and votes. It is opened from Programatv's floatingback5 button or built directly from an intent.
 * The tests also check how the screen treats the device token in the "datos" preferences. The
 * value under "mail" is replaced by the Firebase token, unless "tokenavant" already holds that
 * same token. For user 16 the list mixes heading rows with video rows, and the ad, home and
 * floatingregresar buttons are checked as well.
 */
package plus.genteags.com.jadoremontreal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static plus.genteags.com.jadoremontreal.Anfitrion.texto;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class emiestadisticaTest {

    @Before
    public void preparar() {
        Anfitrion.preparar();
    }

    @After
    public void terminar() {
        Anfitrion.esperarTareas();
    }

    /**
     * Opens Programatv for iduser 3259000, taps floatingback5 and casts the next activity to
     * emiestadistica. It then waits until listvideos is filled.
     */
    private static emiestadistica desdeProgramatv() {
        Programatv emisora = ProgramatvTest.abrir("3259000");
        emisora.findViewById(R.id.floatingback5).performClick();
        emiestadistica pantalla = (emiestadistica) Anfitrion.siguiente(emisora);
        Emisoras.esperarLista(pantalla, R.id.listvideos);
        return pantalla;
    }

    @Test
    public void listaSusVideosYGuardaElToken() {
        // A mail value is stored first, so the test can see it replaced once the screen opens;
        // commit() writes synchronously before the screen starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("datos", Context.MODE_PRIVATE).edit()
                .putString("mail", "ana@exemple.ca").commit();
        emiestadistica pantalla = desdeProgramatv();
        // Comparing with getToken() rather than a fixed string keeps the check tied to whatever
        // token the test run provides.
        assertEquals(FirebaseInstanceId.getInstance().getToken(),
                pantalla.getSharedPreferences("datos", Context.MODE_PRIVATE).getString("mail", ""));
        ListView lv = pantalla.findViewById(R.id.listvideos);
        assertEquals(2, lv.getAdapter().getCount());
        View fila = lv.getChildAt(0);
        assertEquals("Entrevue avec Julie Tremblay", texto(fila, R.id.nombre));
        assertEquals("2024-05-14", texto(fila, R.id.fecha));
        assertEquals("https://www.youtube.com/watch?v=cjmrEntr01a", texto(fila, R.id.link));
        assertEquals("1520", texto(fila, R.id.vistas));
        assertEquals("87", texto(fila, R.id.votos));
        // Video rows hide titular; only heading rows show it.
        assertEquals(View.GONE, fila.findViewById(R.id.titular).getVisibility());
        Emisoras.esperarImagen(fila.findViewById(R.id.preview));
    }

    @Test
    public void elMismoTokenNoTocaElCorreo() {
        SharedPreferences datos = RuntimeEnvironment.getApplication().getSharedPreferences("datos", Context.MODE_PRIVATE);
        // tokenavant is set equal to the current token, so mail must keep its old value after the
        // screen starts.
        datos.edit().putString("tokenavant", FirebaseInstanceId.getInstance().getToken())
                .putString("mail", "ana@exemple.ca").commit();
        Intent intent = new Intent().putExtra("iduser", "3259000");
        // setup() takes the activity through its start-up callbacks before the preferences are
        // read below.
        Robolectric.buildActivity(emiestadistica.class, intent).setup();
        assertEquals("ana@exemple.ca", datos.getString("mail", ""));
    }

    @Test
    public void laEmisora16MuestraSusTitulares() {
        Intent intent = new Intent().putExtra("iduser", "16");
        emiestadistica pantalla = Robolectric.buildActivity(emiestadistica.class, intent).setup().get();
        ListView lv = Emisoras.esperarLista(pantalla, R.id.listvideos);
        // For user 16 the first row is a heading, with titular shown and nombre and fecha hidden.
        // The second row is an ordinary video row, with the reverse.
        View titular = lv.getChildAt(0);
        assertEquals("Saison 2024", texto(titular, R.id.titular));
        assertEquals(View.VISIBLE, titular.findViewById(R.id.titular).getVisibility());
        assertEquals(View.GONE, titular.findViewById(R.id.nombre).getVisibility());
        assertEquals(View.GONE, titular.findViewById(R.id.fecha).getVisibility());
        View video = lv.getChildAt(1);
        assertEquals(View.GONE, video.findViewById(R.id.titular).getVisibility());
        assertEquals(View.VISIBLE, video.findViewById(R.id.nombre).getVisibility());
    }

    @Test
    public void laPublicidadYSusBotones() {
        emiestadistica pantalla = desdeProgramatv();
        Emisoras.publicidadEInicio(pantalla, R.id.imageViewgo,
                "http://www.app-server.example/contadorclick.php?noreg=623&apareil=1");
        // floatingregresar finishes the screen rather than starting another one.
        pantalla.findViewById(R.id.floatingregresar).performClick();
        assertTrue(pantalla.isFinishing());
    }
}
