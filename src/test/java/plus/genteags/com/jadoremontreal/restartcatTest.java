/*
 * Robolectric tests for the restartcat screen, which gets a category name, id and header image URL
 * in its intent and lists that category's artists. Each test opens it through abrir, which builds
 * the activity and waits for its loader to go away. The tests then check the rows, the header and
 * ad images, the clicks on a row, the ad and the back button, and the screen's reply handling.
 * Anfitrion.preparar runs before each test and Anfitrion.esperarTareas after it.
 */
package plus.genteags.com.jadoremontreal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static plus.genteags.com.jadoremontreal.Anfitrion.texto;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class restartcatTest {

    @Before
    public void preparar() {
        Anfitrion.preparar();
    }

    @After
    public void terminar() {
        Anfitrion.esperarTareas();
    }

    /** The category screen as the host starts it. */
    static restartcat abrir(String nomcat, String newid) {
        // newid is also the image file name, so id "1" asks for 1.jpg under the categories path.
        Intent intent = new Intent().putExtra("nomcat", nomcat).putExtra("newid", newid)
                .putExtra("img", "http://www.appportal.example/artistas/categorias/" + newid + ".jpg");
        final restartcat lista = Robolectric.buildActivity(restartcat.class, intent).setup().get();
        // The loader turning GONE marks the end of the first load, so every test starts from a
        // filled screen.
        Anfitrion.esperar(() -> lista.findViewById(R.id.loader).getVisibility() == View.GONE);
        return lista;
    }

    @Test
    public void listaLosArtistasDeLaCategoriaYAbreElTocado() {
        restartcat lista = abrir("Musique", "1");
        final ListView lv = lista.findViewById(R.id.listpuntos);
        // Rows only exist once the list has laid out its adapter, so waiting on the child count
        // keeps the getChildAt calls below from returning null.
        Anfitrion.esperar(() -> lv.getChildCount() > 0);
        assertEquals("Musique", ((TextView) lista.findViewById(R.id.titulocat)).getText().toString());
        assertEquals(3, lv.getAdapter().getCount());
        assertEquals("Anouk Gagnon", texto(lv.getChildAt(0), R.id.nombrep));
        assertEquals("Coralie Dubé", texto(lv.getChildAt(1), R.id.nombrep));
        assertEquals("Les Frères Tremblay", texto(lv.getChildAt(2), R.id.nombrep));
        // nomimg is a row view whose text holds the artist's photo URL, read here like any other
        // text field.
        assertEquals("https://www.appportal.example/artistas/perfil/coralie.jpg", texto(lv.getChildAt(1), R.id.nomimg));
        final ImageView cabecera = lista.findViewById(R.id.imgcat);
        final ImageView anuncio = lista.findViewById(R.id.imageViewgp);
        Anfitrion.esperar(() -> {
            // Each check moves the main looper's clock 100 ms so that delayed main-thread work,
            // such as setting a loaded image, gets to run between checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return cabecera.getDrawable() instanceof BitmapDrawable && anuncio.getDrawable() instanceof BitmapDrawable;
        });

        // Clicking the third row must start artista with that row's id in newid.
        shadowOf(lv).performItemClick(2);
        Intent abierto = shadowOf(lista).getNextStartedActivity();
        assertEquals(artista.class.getName(), abierto.getComponent().getClassName());
        assertEquals("2", abierto.getStringExtra("newid"));

        // The ad image opens an ACTION_VIEW intent whose data is a click-counter URL carrying the
        // ad's noreg id.
        anuncio.performClick();
        abierto = shadowOf(lista).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, abierto.getAction());
        assertEquals("https://www.appportal.example/contadorclick.php?noreg=590&apareil=1", abierto.getDataString());
    }

    @Test
    public void laBarraVuelve() {
        restartcat lista = abrir("Musique", "1");
        Pantallas.inicio(lista, R.id.floatinginicio);
        lista.findViewById(R.id.floatingback).performClick();
        assertTrue(lista.isFinishing());
    }

    @Test
    public void vaPorHttpsYUnaPublicidadVaciaOSinIdNoCierraLaPantalla() {
        // Runs the screen as API level 27, and the url is then checked to still be https. The
        // finally block sets the static field back to 35 even when an assertion fails, because the
        // field is shared by the tests that run after this one.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 27);
        try {
            restartcat lista = abrir("Musique", "1");
            assertTrue(lista.url.startsWith("https://"));
            final ImageView anuncio = lista.findViewById(R.id.imageViewgp);
            // Replies are fed straight to onPostExecute, with no network. The given line is a
            // well-formed reply (image URL, a space, then the id 590, the same id as the noreg in
            // the other test). The assertion that follows checks that the screen stays open after
            // the replies.
            Anfitrion.respuestasDePublicidad(anuncio, r -> lista.new SendPostRequest().onPostExecute(r),
                    "https://www.jadore-montreal.com/img/pub/general-fr.jpg 590");
            assertFalse(lista.isFinishing());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
    }
}
