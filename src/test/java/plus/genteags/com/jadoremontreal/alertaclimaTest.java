/*
 * Tests the weather alerts screen opened from MainActivity's button. In the default language its
 * list shows two alerts, with the French title first. The test also feeds the ad request's replies
 * straight into onPostExecute and checks the banner's ad and the home button.
 */
package plus.genteags.com.jadoremontreal;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class alertaclimaTest {

    @Before
    public void preparar() {
        Anfitrion.preparar();
    }

    @After
    public void terminar() {
        Anfitrion.esperarTareas();
    }

    private static alertaclima abrir() {
        MainActivity inicio = Robolectric.buildActivity(MainActivity.class).setup().get();
        inicio.findViewById(R.id.btalertaclima).performClick();
        return (alertaclima) Anfitrion.siguiente(inicio);
    }

    @Test
    public void listaLasAlertasDelIdioma() {
        alertaclima alertas = abrir();
        final ListView lv = alertas.findViewById(R.id.listpuntos);
        // Waits for both an adapter and a drawn row, because the adapter alone does not mean the
        // row views exist yet.
        Anfitrion.esperar(() -> lv.getAdapter() != null && lv.getChildCount() > 0);
        assertEquals(2, lv.getAdapter().getCount());
        assertEquals("Avertissement de froid extrême",
                ((TextView) lv.getChildAt(0).findViewById(R.id.nombrep)).getText().toString());
    }

    @Test
    public void respuestasDePublicidadVaciasOHttps() {
        alertaclima alertas = abrir();
        ImageView anuncio = alertas.findViewById(R.id.imageViewgp);
        ListView lv = alertas.findViewById(R.id.listpuntos);
        // Pantallas.hasta advances the main looper's clock while it waits. Both the banner image
        // and the first adapter must be in place before any reply is fed, because each reply is
        // checked by its reload of the list.
        Pantallas.hasta(() -> anuncio.getDrawable() instanceof BitmapDrawable && lv.getAdapter() != null);
        // each reply loads the list again, a failed request's too
        Consumer<String> respuesta = r -> Anfitrion.recargada(lv, () -> alertas.new SendPostRequest().onPostExecute(r));
        // Runs Anfitrion's shared sequence of ad replies against this banner, ending with the
        // given well-formed reply of an address, a space and a number.
        Anfitrion.respuestasDePublicidad(anuncio, respuesta, "https://www.jadore-montreal.com/img/pub/general-fr.jpg 100");
        // With nointernet set, a reply that reports an exception must still reload the list like
        // any other reply.
        alertas.nointernet = 1;
        respuesta.accept("Exception: timeout");
    }

    @Test
    public void publicidadEInicio() {
        alertaclima alertas = abrir();
        Pantallas.publicidad(alertas, R.id.imageViewgp, "https://www.city-guide.example/contadorclick.php?noreg=638&apareil=1");
        Pantallas.inicio(alertas, R.id.floatinginicio);
    }
}
