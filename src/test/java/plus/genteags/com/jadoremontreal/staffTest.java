/*
 * Robolectric tests for the staff screen, opened with a team id as an int newid extra. The tests
 * list the team, open a member's participante screen, feed ad replies straight to SendPostRequest,
 * and use the ad and the home and back buttons. Anfitrion sets up before each test and waits for
 * background tasks after it.
 */
package plus.genteags.com.jadoremontreal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static plus.genteags.com.jadoremontreal.Anfitrion.texto;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class staffTest {

    @Before
    public void preparar() {
        Anfitrion.preparar();
    }

    @After
    public void terminar() {
        Anfitrion.esperarTareas();
    }

    private static staff abrir(int equipo) {
        // newid goes in as an int here, while the member screen opened from a row receives its
        // newid as a String.
        Intent intent = new Intent().putExtra("newid", equipo);
        return Robolectric.buildActivity(staff.class, intent).setup().get();
    }

    @Test
    public void listaElEquipoYAbreAlMiembroTocado() {
        staff equipo = abrir(1);
        final ListView lv = equipo.findViewById(R.id.listpuntos);
        // The adapter is set after the screen's request returns, so it is checked for null before
        // its rows are counted.
        Anfitrion.esperar(() -> lv.getAdapter() != null && lv.getChildCount() > 0);
        assertEquals(3, lv.getAdapter().getCount());
        View fila = lv.getChildAt(1);
        assertEquals("Marc Gagnon", texto(fila, R.id.nombrep));
        assertEquals("Programmation", texto(fila, R.id.cargostaff));
        final ImageView foto = fila.findViewById(R.id.imgcat);
        // The row's photo loads separately from the list, so the test waits until it becomes a
        // bitmap.
        Pantallas.hasta(() -> foto.getDrawable() instanceof BitmapDrawable);

        shadowOf(lv).performItemClick(1);
        // Position 1 opens member id "12", so the id comes from the row's data, not from its
        // position.
        participante miembro = (participante) Anfitrion.siguiente(equipo);
        assertEquals("12", miembro.getIntent().getStringExtra("newid"));
    }

    @Test
    public void respuestasDePublicidadVacias() {
        staff equipo = abrir(2);
        ImageView anuncio = equipo.findViewById(R.id.imageViewgp);
        ListView lv = equipo.findViewById(R.id.listpuntos);
        // The ad and the list are both loaded before the replies below are fed in, so every reply
        // starts from a full screen.
        Pantallas.hasta(() -> anuncio.getDrawable() instanceof BitmapDrawable && lv.getAdapter() != null);
        // each reply loads the list again, a failed request's too
        Consumer<String> respuesta = r -> Anfitrion.recargada(lv, () -> equipo.new SendPostRequest().onPostExecute(r));
        Anfitrion.respuestasDePublicidad(anuncio, respuesta, "https://www.jadore-montreal.com/img/pub/general-fr.jpg 100");
        // nointernet is set to 1 before feeding an exception text, which takes the screen's
        // failure path.
        equipo.nointernet = 1;
        respuesta.accept("Exception: timeout");
    }

    @Test
    public void publicidadRegresoEInicio() {
        staff equipo = abrir(2);
        // This team's ad clicks go to a counter on another host, with noreg 636.
        Pantallas.publicidad(equipo, R.id.imageViewgp, "http://www.festival-app.example/contadorclick.php?noreg=636&apareil=1");
        Pantallas.inicio(equipo, R.id.floatingperirinicio);

        // The back button only finishes the screen; no new activity is checked for.
        equipo.findViewById(R.id.floatingActionregresafi).performClick();
        assertTrue(equipo.isFinishing());
    }
}
