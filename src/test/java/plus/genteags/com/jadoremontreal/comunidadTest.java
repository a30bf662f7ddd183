/*
 * Covers the comunidad screen, which lists workshops, shows the member's own ad or an add-ad
 * entry, and holds a menu and an ad banner. The helper abrir stores the member name and mail in
 * the datos preferences, opens the home screen and taps its community button. It then waits until
 * the list has rows and the loader is gone. Each test runs between Anfitrion.preparar and
 * Anfitrion.esperarTareas, and opened screens are read from the intents the activity started.
 */
package plus.genteags.com.jadoremontreal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static plus.genteags.com.jadoremontreal.Anfitrion.texto;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class comunidadTest {

    @Before
    public void preparar() {
        Anfitrion.preparar();
    }

    @After
    public void terminar() {
        Anfitrion.esperarTareas();
    }

    /** Opens comunidad from its home entry for the member "qui" (and mail), once all is loaded. */
    static comunidad abrir(String qui, String mail) {
        // An empty name means no member, while a set name makes the screen show that member's ad
        // entry instead of the add entry.
        RuntimeEnvironment.getApplication().getSharedPreferences("datos", Context.MODE_PRIVATE).edit()
                .putString("qui", qui).putString("666", mail).commit();
        MainActivity inicio = Robolectric.buildActivity(MainActivity.class).setup().get();
        inicio.findViewById(R.id.btcomunidad).performClick();
        comunidad c = (comunidad) Anfitrion.siguiente(inicio);
        ListView lv = c.findViewById(R.id.listpuntos);
        Anfitrion.esperar(() -> lv.getChildCount() > 0 && c.findViewById(R.id.loader).getVisibility() == View.GONE);
        return c;
    }

    private static String abierta(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void listaLosTalleresYAbreElTocado() {
        comunidad c = abrir("", "");
        ListView lv = c.findViewById(R.id.listpuntos);
        // Three workshops are loaded; row 1 shows tag views only where its data has tags, so tag 3
        // is visible and tag 4 hidden.
        assertEquals(3, lv.getAdapter().getCount());
        View fila = lv.getChildAt(1);
        assertEquals("Rouler à vélo en hiver", texto(fila, R.id.nombrep));
        assertEquals("Mathieu Gagnon", texto(fila, R.id.ponente));
        assertEquals("Mécanicien vélo, Plateau", texto(fila, R.id.puesto));
        assertEquals("2026-01-24 14:00", texto(fila, R.id.fecha));
        assertEquals("Sécurité", texto(fila, R.id.btag3));
        assertEquals(View.VISIBLE, fila.findViewById(R.id.btag3).getVisibility());
        assertEquals(View.GONE, fila.findViewById(R.id.btag4).getVisibility());

        shadowOf(lv).performItemClick(1);
        Intent abierto = shadowOf(c).getNextStartedActivity();
        assertEquals(restaller.class.getName(), abierto.getComponent().getClassName());
        // Tapping the row opens restaller with the workshop's id as the string extra newid, here 2
        // for the second row.
        assertEquals("2", abierto.getStringExtra("newid"));
    }

    @Test
    public void unaFilaRecicladaMuestraSusEtiquetasYLaPublicidadVacia() {
        comunidad c = abrir("", "");
        ListView lv = c.findViewById(R.id.listpuntos);
        // Row 2 has no tags. Passing its view back as convertView for row 1 checks that a recycled
        // row makes its tags visible again instead of keeping the hidden state.
        View sinEtiquetas = lv.getAdapter().getView(2, null, lv);
        assertEquals(View.GONE, sinEtiquetas.findViewById(R.id.btag1).getVisibility());
        View fila = lv.getAdapter().getView(1, sinEtiquetas, lv);
        assertEquals(View.VISIBLE, fila.findViewById(R.id.btag1).getVisibility());
        assertEquals(View.VISIBLE, fila.findViewById(R.id.btag3).getVisibility());
        assertEquals(View.GONE, fila.findViewById(R.id.btag4).getVisibility());

        // each reply loads the list again, a failed request's too
        Consumer<String> respuesta = r -> Anfitrion.recargada(lv, () -> c.new SendPostRequest().onPostExecute(r));
        Anfitrion.respuestasDePublicidad(c.findViewById(R.id.imageViewgp), respuesta,
                "https://www.jadore-montreal.com/img/pub/general-fr.jpg 100");
        // nointernet is set before the exception reply, so the reload is checked while the flag is
        // raised.
        c.nointernet = 1;
        respuesta.accept("Exception: timeout");
    }

    @Test
    public void elAnuncioDelMiembroSegunSuEstado() {
        comunidad c = abrir("marieclaire", "marie@exemple.ca");
        View mio = c.findViewById(R.id.myanuncio);
        assertEquals(View.VISIBLE, mio.getVisibility());
        assertEquals(View.GONE, c.findViewById(R.id.addanuncio).getVisibility());
        // A member with an ad sees its button with a solid colour background, and the add entry is
        // hidden.
        assertEquals(0xFFFFFF00, ((ColorDrawable) mio.getBackground()).getColor());
        mio.performClick();
        Intent pedido = shadowOf(c).getNextStartedActivity();
        assertEquals(myanuncio.class, Robolectric.buildActivity(myanuncio.class, pedido).setup().get().getClass());
        // A cancelled result from myanuncio first hides the member's ad button; the screen then
        // checks again and shows it once the reply arrives.
        shadowOf(c).receiveResult(pedido, Activity.RESULT_CANCELED, null);
        assertEquals(View.GONE, mio.getVisibility());
        Anfitrion.esperar(() -> mio.getVisibility() == View.VISIBLE);

        comunidad sin = abrir("", "");
        assertEquals(View.GONE, sin.findViewById(R.id.myanuncio).getVisibility());
        sin.findViewById(R.id.addanuncio).performClick();
        Activity nuevo = Anfitrion.siguiente(sin);
        assertEquals(addanuncio.class, nuevo.getClass());
        // Without a member, the add entry starts addanuncio with newid 1.
        assertEquals("1", nuevo.getIntent().getStringExtra("newid"));
    }

    @Test
    public void elMenuLaPublicidadYElInicio() {
        comunidad c = abrir("", "");
        View menu = c.findViewById(R.id.menu);
        // The menu opens from imageButton4 or from the floating button, and closes when one of its
        // entries is taken.
        c.findViewById(R.id.imageButton4).performClick();
        assertEquals(View.VISIBLE, menu.getVisibility());
        c.findViewById(R.id.laymy).performClick();
        assertEquals(View.GONE, menu.getVisibility());
        assertEquals(usuariosmas.class.getName(), abierta(c));
        c.findViewById(R.id.floatingActionButton12).performClick();
        assertEquals(View.VISIBLE, menu.getVisibility());
        c.findViewById(R.id.layexpo).performClick();
        Activity tutorial = Anfitrion.siguiente(c);
        assertEquals(tutorialimg.class, tutorial.getClass());
        assertEquals("1", tutorial.getIntent().getStringExtra("newid"));

        ImageView anuncio = c.findViewById(R.id.imageViewgp);
        Anfitrion.esperar(() -> anuncio.getDrawable() instanceof BitmapDrawable);
        anuncio.performClick();
        assertEquals("https://www.portal-host.example/contadorclick.php?noreg=630&apareil=1",
                shadowOf(c).getNextStartedActivity().getDataString());
        // The mail stored just before tapping home is passed on to MainActivity as tocel.
        c.getSharedPreferences("datos", Context.MODE_PRIVATE).edit().putString("mail", "ana@exemple.ca").commit();
        c.findViewById(R.id.floatingperirinicio).performClick();
        Intent inicio = shadowOf(c).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), inicio.getComponent().getClassName());
        assertEquals("ana@exemple.ca", inicio.getStringExtra("tocel"));
    }
}
