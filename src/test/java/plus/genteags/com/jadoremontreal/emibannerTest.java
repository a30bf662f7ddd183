/*
 * Robolectric tests for the emibanner screen, which lists rows of ten counts each. The helper
 * desdeProgramatv reaches the screen from a Programatv screen and waits for its list, and three
 * tests start from there. The fourth test builds the screen straight from an intent instead.
 * Together they check the rows and their counts, the floatingback2 return path, how the screen
 * takes empty, blank-less and failed ad replies, and the ad and home buttons.
 */
package plus.genteags.com.jadoremontreal;

import static org.junit.Assert.assertEquals;
import static plus.genteags.com.jadoremontreal.Anfitrion.texto;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class emibannerTest {

    @Before
    public void preparar() {
        Anfitrion.preparar();
    }

    @After
    public void terminar() {
        Anfitrion.esperarTareas();
    }

    /**
     * Opens Programatv for iduser 3259000, taps floatingback2 and casts the next started activity
     * to emibanner, so the test fails if another screen was started. It then waits for listatels
     * before returning the screen.
     */
    private static emibanner desdeProgramatv() {
        Programatv emisora = ProgramatvTest.abrir("3259000");
        emisora.findViewById(R.id.floatingback2).performClick();
        emibanner pantalla = (emibanner) Anfitrion.siguiente(emisora);
        Emisoras.esperarLista(pantalla, R.id.listatels);
        return pantalla;
    }

    @Test
    public void listaSusBannersYVuelveASuEmisora() {
        emibanner pantalla = desdeProgramatv();
        Emisoras.dialogoDeCarga();
        ListView lv = pantalla.findViewById(R.id.listatels);
        assertEquals(2, lv.getAdapter().getCount());
        View fila = lv.getChildAt(0);
        assertEquals("cjmr-matinale", texto(fila, R.id.imagen));
        // ids and cifras are parallel arrays: ids[i] is checked against cifras[i], so both must
        // keep the same length and order. The five ids ending in c take the smaller counts.
        int[] ids = {R.id.hoy, R.id.treinta, R.id.sesenta, R.id.noventa, R.id.siempre,
                R.id.hoyc, R.id.treintac, R.id.sesentac, R.id.noventac, R.id.siemprec};
        String[] cifras = {"340", "2440", "2440", "3940", "3940", "12", "76", "76", "106", "106"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(cifras[i], texto(fila, ids[i]));
        }
        Emisoras.esperarImagen(fila.findViewById(R.id.foto));

        View volver = pantalla.findViewById(R.id.floatingback2);
        assertEquals(View.VISIBLE, volver.getVisibility());
        // Going back must start a Programatv carrying the same iduser the screen was reached from.
        volver.performClick();
        Programatv emisora = (Programatv) Anfitrion.siguiente(pantalla);
        assertEquals("3259000", emisora.getIntent().getStringExtra("iduser"));
    }

    @Test
    public void conBannersDeTipo62NoVuelve() {
        Intent intent = new Intent().putExtra("iduser", "4100");
        // Built directly from an intent with iduser 4100 and no Programatv before it. Per the test
        // name this user's banners are of type 62, and floatingback2 must then be GONE.
        emibanner pantalla = Robolectric.buildActivity(emibanner.class, intent).setup().get();
        ListView lv = Emisoras.esperarLista(pantalla, R.id.listatels);
        assertEquals("450", texto(lv.getChildAt(0), R.id.treinta));
        assertEquals(View.GONE, pantalla.findViewById(R.id.floatingback2).getVisibility());
    }

    @Test
    public void unaPublicidadVaciaOSinEspacioNoCierraLaPantalla() {
        emibanner pantalla = desdeProgramatv();
        // each reply loads the list again, a failed request's too
        Consumer<String> respuesta = r -> Anfitrion.recargada(pantalla.findViewById(R.id.listatels),
                () -> pantalla.new SendPostRequest().onPostExecute(r));
        // The replies come in order: empty, then an image address with no blank after it, then an
        // exception text. None of them may end the screen.
        respuesta.accept("");
        respuesta.accept("http://www.jadore-montreal.com/img/pub/general-fr.jpg");
        // nointernet is set to 1 before the exception text, so that reply is handled as a failed
        // request.
        pantalla.nointernet = 1;
        respuesta.accept("Exception: timeout");
    }

    @Test
    public void laPublicidadYElBotonDeInicio() {
        // imageViewmain is the ad view, and the address is the click URL it must open.
        Emisoras.publicidadEInicio(desdeProgramatv(), R.id.imageViewmain,
                "https://www.portal.example/contadorclick.php?noreg=622&apareil=1");
    }
}
