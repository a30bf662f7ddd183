/*
 * Robolectric tests for the horoscope list that the main activity's horoscope button opens, and
 * for the sign screen a row opens. abrirDesdeInicio waits until the list is laid out, and every
 * test starts from it. The tests then check the twelve rows, the sign's detail text, the advert
 * click, and the list being loaded again after each advert reply. They also check that a row's
 * https photo loads, that the sign screen handles advert replies, and that the saved mail
 * preference travels home.
 */
package plus.genteags.com.jadoremontreal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static plus.genteags.com.jadoremontreal.Anfitrion.texto;

import android.content.Context;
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
public class horoscopoTest {

    @Before
    public void preparar() {
        Anfitrion.preparar();
    }

    @After
    public void terminar() {
        Anfitrion.esperarTareas();
    }

    /**
     * Starts a fresh main activity and taps its horoscope button. It then waits until the list has
     * an adapter and at least one laid-out row, so callers can read child views straight away.
     */
    private horoscopo abrirDesdeInicio() {
        MainActivity inicio = Robolectric.buildActivity(MainActivity.class).setup().get();
        inicio.findViewById(R.id.bthoroscopo).performClick();
        final horoscopo lista = (horoscopo) Anfitrion.siguiente(inicio);
        final ListView lv = lista.findViewById(R.id.listatels);
        Anfitrion.esperar(() -> lv.getAdapter() != null && lv.getChildCount() > 0);
        return lista;
    }

    @Test
    public void listaLosSignosYAbreElTocado() {
        horoscopo lista = abrirDesdeInicio();
        ListView lv = lista.findViewById(R.id.listatels);
        // All twelve signs are listed, and the loader is hidden once the list is filled.
        assertEquals(12, lv.getAdapter().getCount());
        assertEquals(View.GONE, lista.findViewById(R.id.loader).getVisibility());
        assertEquals("Taureau", texto(lv.getChildAt(1), R.id.quien));
        // Dates are shown as day/month ranges, for example 20/04 - 20/05 for Taureau.
        assertEquals("20/04 - 20/05", texto(lv.getChildAt(1), R.id.programa));

        // Tapping row 1 passes the sign's id as the string "2". The detail screen fills its views
        // only after its own loader hides, which is why the test waits for that.
        shadowOf(lv).performItemClick(1);
        final reshorozcopo signo = (reshorozcopo) Anfitrion.siguiente(lista);
        assertEquals("2", signo.getIntent().getStringExtra("newid"));
        Anfitrion.esperar(() -> signo.findViewById(R.id.loader).getVisibility() == View.GONE);
        assertEquals("Taureau", texto(signo.getWindow().getDecorView(), R.id.titulo));
        assertEquals("20/04 - 20/05", texto(signo.getWindow().getDecorView(), R.id.rango));
        assertTrue(texto(signo.getWindow().getDecorView(), R.id.descrip).startsWith("Taureau : une semaine"));
    }

    @Test
    public void laPublicidadDeSuLugarAbreSuContador() {
        horoscopo lista = abrirDesdeInicio();
        final ImageView anuncio = lista.findViewById(R.id.imageViewmain);
        // The click is made only after the advert image has loaded as a bitmap.
        Anfitrion.esperar(() -> anuncio.getDrawable() instanceof BitmapDrawable);
        anuncio.performClick();
        Intent abierto = shadowOf(lista).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, abierto.getAction());
        // The advert must open its click counter address through ACTION_VIEW.
        assertEquals("https://www.jadore-montreal.com/contadorclick.php?noreg=101&apareil=1", abierto.getDataString());
    }

    @Test
    public void respuestasDePublicidadYFotosHttps() {
        horoscopo lista = abrirDesdeInicio();
        final ImageView anuncio = lista.findViewById(R.id.imageViewmain);
        ListView lv = lista.findViewById(R.id.listatels);
        Anfitrion.esperar(() -> anuncio.getDrawable() instanceof BitmapDrawable);
        // each reply loads the list again, a failed request's too
        Consumer<String> respuesta = r -> Anfitrion.recargada(lv, () -> lista.new SendPostRequest().onPostExecute(r));
        // The sample reply is an image address followed by an id.
        Anfitrion.respuestasDePublicidad(anuncio, respuesta, "https://www.jadore-montreal.com/img/pub/general-fr.jpg 100");
        // nointernet is set before the exception text is fed in, so the handler sees a failed
        // request.
        lista.nointernet = 1;
        respuesta.accept("Exception: timeout");

        // The first row's data gets an https photo address, and a fresh view of row 0 must load
        // that image into img_profile2.
        lista.studentslist.get(0).put("foto", "https://www.jadore-montreal.com/img/horoscopo/1.png");
        final ImageView foto = lv.getAdapter().getView(0, null, lv).findViewById(R.id.img_profile2);
        Anfitrion.esperar(() -> foto.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void respuestasDePublicidadDelSigno() {
        horoscopo lista = abrirDesdeInicio();
        shadowOf((ListView) lista.findViewById(R.id.listatels)).performItemClick(1);
        final reshorozcopo signo = (reshorozcopo) Anfitrion.siguiente(lista);
        final ImageView anuncio = signo.findViewById(R.id.imageViewgg);
        // The sign screen has its own advert view and its own SendPostRequest, and both are driven
        // with the same sample reply.
        Anfitrion.respuestasDePublicidad(anuncio, r -> signo.new SendPostRequest().onPostExecute(r),
                "https://www.jadore-montreal.com/img/pub/general-fr.jpg 100");
    }

    @Test
    public void elBotonDeInicioVuelveConElCorreo() {
        horoscopo lista = abrirDesdeInicio();
        // The mail saved in the datos preferences must reach the main activity as the tocel extra.
        // commit writes it before the click reads it.
        lista.getSharedPreferences("datos", Context.MODE_PRIVATE).edit().putString("mail", "ana@exemple.ca").commit();
        lista.findViewById(R.id.floatinginicio).performClick();
        Intent abierto = shadowOf(lista).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), abierto.getComponent().getClassName());
        assertEquals("ana@exemple.ca", abierto.getStringExtra("tocel"));
    }
}
