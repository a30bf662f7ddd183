/*
 * Tests Programatv, the screen that a broadcaster's "iduser" extra drives. It checks the list of
 * that broadcaster's programs with their audience figures, the back button that "3259000" gets and
 * "16" does not, the side menu's navigation, how each kind of ad reply is handled, and the ad and
 * home button. abrir waits for the list through Emisoras.esperarLista before it returns, so every
 * test starts with rows already on screen.
 */
package plus.genteags.com.jadoremontreal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static plus.genteags.com.jadoremontreal.Anfitrion.texto;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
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
public class ProgramatvTest {

    @Before
    public void preparar() {
        Anfitrion.preparar();
    }

    @After
    public void terminar() {
        Anfitrion.esperarTareas();
    }

    /** The host starts the screen with the broadcaster's id. */
    static Programatv abrir(String iduser) {
        // The iduser extra is the only input the screen gets, and it selects which broadcaster's
        // programs and figures are loaded.
        Intent intent = new Intent().putExtra("iduser", iduser);
        Programatv pantalla = Robolectric.buildActivity(Programatv.class, intent).setup().get();
        Emisoras.esperarLista(pantalla, R.id.listatels);
        return pantalla;
    }

    @Test
    public void listaLasAudienciasDeSusProgramas() {
        Programatv pantalla = abrir("3259000");
        // Checks the loading dialog shared by the broadcaster screens, once the list has already
        // arrived.
        Emisoras.dialogoDeCarga();
        ListView lv = pantalla.findViewById(R.id.listatels);
        // Broadcaster "3259000" has two programs, and only the first row's figures are checked.
        assertEquals(2, lv.getAdapter().getCount());
        View fila = lv.getChildAt(0);
        assertEquals("La Matinale du Plateau", texto(fila, R.id.programa));
        assertEquals("Julie Tremblay", texto(fila, R.id.quien));
        // There are fifteen figure views in three groups of five (today, 30, 60 and 90 days, and
        // all time): no suffix, then "a", then "i". cifras follows the same order and must stay
        // paired by index. In this data each unsuffixed figure is the sum of its "a" and "i"
        // figures, for example 120 + 80 = 200 and 1210 + 790 = 2000.
        int[] ids = {R.id.hoy, R.id.treinta, R.id.sesenta, R.id.noventa, R.id.siempre,
                R.id.hoya, R.id.treintaa, R.id.sesentaa, R.id.noventaa, R.id.siemprea,
                R.id.hoyi, R.id.treintai, R.id.sesentai, R.id.noventai, R.id.siemprei};
        String[] cifras = {"200", "650", "950", "1100", "2000",
                "120", "420", "620", "710", "1210",
                "80", "230", "330", "390", "790"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(cifras[i], texto(fila, ids[i]));
        }
        Emisoras.esperarImagen(fila.findViewById(R.id.foto));

        View regresar = pantalla.findViewById(R.id.floatingback4);
        assertEquals(View.VISIBLE, regresar.getVisibility());
        // For this broadcaster, back finishes the screen instead of starting another one.
        regresar.performClick();
        assertTrue(pantalla.isFinishing());
    }

    @Test
    public void otraEmisoraNoTieneRegreso() {
        Programatv pantalla = abrir("16");
        ListView lv = pantalla.findViewById(R.id.listatels);
        assertEquals(2, lv.getAdapter().getCount());
        assertEquals("Montréal ce soir", texto(lv.getChildAt(0), R.id.programa));
        assertEquals("54", texto(lv.getChildAt(0), R.id.hoy));
        // Another broadcaster's screen hides the back button entirely, with GONE.
        assertEquals(View.GONE, pantalla.findViewById(R.id.floatingback4).getVisibility());
    }

    @Test
    public void elMenuAbreSusPantallas() {
        Programatv pantalla = abrir("3259000");
        View menu = pantalla.findViewById(R.id.menulat);
        // The side menu starts hidden. floatingmenu shows it, and both imageButton3 and the
        // calendar button hide it again.
        assertEquals(View.GONE, menu.getVisibility());
        pantalla.findViewById(R.id.floatingmenu).performClick();
        assertEquals(View.VISIBLE, menu.getVisibility());
        pantalla.findViewById(R.id.imageButton3).performClick();
        assertEquals(View.GONE, menu.getVisibility());

        pantalla.findViewById(R.id.floatingmenu).performClick();
        pantalla.findViewById(R.id.floatingcalend).performClick();
        assertEquals(View.GONE, menu.getVisibility());
        // The calendar opens in a navega screen, whose WebView must have loaded the calendar page.
        navega calendario = (navega) Anfitrion.siguiente(pantalla);
        WebView web = calendario.findViewById(R.id.web);
        assertEquals("https://www.tvportal.example/app/calendario.php", shadowOf(web).getLastLoadedUrl());

        pantalla.findViewById(R.id.floatingpdf).performClick();
        assertEquals(comunicados.class, Anfitrion.siguiente(pantalla).getClass());

        pantalla.findViewById(R.id.floatingchat).performClick();
        emichat chat = (emichat) Anfitrion.siguiente(pantalla);
        // The chat screen receives the same iduser, so it belongs to the same broadcaster.
        assertEquals("3259000", chat.getIntent().getStringExtra("iduser"));

        // The banner and statistics buttons are checked only through the intent they start, which
        // must carry the same iduser. Their screens are never launched here.
        int[] botones = {R.id.floatingback2, R.id.floatingback5};
        Class<?>[] pantallas = {emibanner.class, emiestadistica.class};
        for (int i = 0; i < botones.length; i++) {
            pantalla.findViewById(botones[i]).performClick();
            Intent abierto = shadowOf(pantalla).getNextStartedActivity();
            assertEquals(pantallas[i].getName(), abierto.getComponent().getClassName());
            assertEquals("3259000", abierto.getStringExtra("iduser"));
        }
    }

    @Test
    public void respuestasDePublicidadVaciasOFallidas() {
        // The ad replies are passed straight to onPostExecute, so each of these strings stands for
        // what the request returned.
        Programatv pantalla = abrir("3259000");
        ImageView anuncio = pantalla.findViewById(R.id.imageViewmain);
        Emisoras.esperarImagen(anuncio);
        // each reply loads the list again, a failed request's too
        Consumer<String> respuesta = r -> Anfitrion.recargada(pantalla.findViewById(R.id.listatels),
                () -> pantalla.new SendPostRequest().onPostExecute(r));
        // In order: an empty reply, an image address with nothing after it, and a reply that
        // reports a failure with a 500 status.
        respuesta.accept("");
        respuesta.accept("http://www.jadore-montreal.com/img/pub/general-fr.jpg");
        respuesta.accept("false : 500");
        // The banner keeps the bitmap it already showed, and the failed reply's status never makes
        // its way into linkpubli.
        assertTrue(anuncio.getDrawable() instanceof BitmapDrawable);
        assertFalse(pantalla.linkpubli.contains("500"));
        // Even with nointernet set, a reply that reports an exception leaves the current banner
        // image in place.
        pantalla.nointernet = 1;
        respuesta.accept("Exception: timeout");
        assertTrue(anuncio.getDrawable() instanceof BitmapDrawable);
        pantalla.nointernet = 0;
        // After nointernet is reset, an image address followed by a space and a number is the
        // well-formed reply, and the banner must load its image.
        respuesta.accept("https://www.jadore-montreal.com/img/pub/general-fr.jpg 100");
        Emisoras.esperarImagen(anuncio);
    }

    @Test
    public void laPublicidadYElBotonDeInicio() {
        // Delegates to Emisoras' shared check, passing the banner id and the click counter address
        // expected for this ad placement.
        Emisoras.publicidadEInicio(abrir("3259000"), R.id.imageViewmain,
                "https://www.tvportal.example/contadorclick.php?noreg=621&apareil=1");
    }
}
