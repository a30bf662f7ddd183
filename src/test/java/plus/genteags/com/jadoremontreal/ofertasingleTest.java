/*
 * Tests of the single offer screen ofertasingle. A client's offer (tipo 0) shows laycliente with
 * its row and a link back to the place, and a free offer (tipo 1) shows layfree. The report form,
 * an unknown offer and a start with no extras are also covered. Offers are opened either through
 * the oferta list or directly by abrir with the extras the list would send. esperar waits until
 * the loader hides and casts, so each test starts on a loaded page.
 */
package plus.genteags.com.jadoremontreal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static plus.genteags.com.jadoremontreal.Anfitrion.texto;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class ofertasingleTest {

    @Before
    public void preparar() {
        Anfitrion.preparar();
    }

    @After
    public void terminar() {
        Anfitrion.esperarTareas();
    }

    private static ofertasingle esperar(Activity a) {
        Anfitrion.esperar(() -> a.findViewById(R.id.loader).getVisibility() == View.GONE);
        return (ofertasingle) a;
    }

    /** The offer as the host starts it (the offers' list hands newid and tipo). */
    private static ofertasingle abrir(String id, int tipo) {
        Intent intent = new Intent().putExtra("newid", id).putExtra("tipo", tipo);
        return esperar(Robolectric.buildActivity(ofertasingle.class, intent).setup().get());
    }

    private static boolean visible(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void laOfertaDelClienteLlevaASuLugar() {
        oferta lista = ofertaTest.desdeNegocio("66");
        shadowOf((ListView) lista.findViewById(R.id.list)).performItemClick(0);
        // Opened by tapping row 0 of client 66's offers, the offer whose page shows its client.
        ofertasingle o = esperar(Anfitrion.siguiente(lista));
        assertTrue(visible(o, R.id.laycliente));
        assertFalse(visible(o, R.id.layfree));
        ListView lv = o.findViewById(R.id.listos);
        // The offer's details are a list row, filled only after the response.
        Anfitrion.esperar(() -> lv.getChildCount() > 0);
        assertEquals("Jeudis sous le dôme", texto(lv.getChildAt(0), R.id.tituloos));
        assertEquals("Société des arts technologiques", texto(lv.getChildAt(0), R.id.empresaos));
        assertEquals("514-555-0106", texto(lv.getChildAt(0), R.id.telos));
        final ImageView imagen = lv.getChildAt(0).findViewById(R.id.imgofertar);
        Pantallas.hasta(() -> imagen.getDrawable() instanceof BitmapDrawable);
        // Only a known offer shows the report button.
        assertTrue(visible(o, R.id.btnReport));

        // Reuses negocioTest.tocar: tap, then take the started intent.
        Intent i = negocioTest.tocar(o, R.id.floatingcomparte);
        assertEquals(o.getString(R.string.estaoferta) + " Jeudis sous le dôme " + o.getString(R.string.masinfoferta) + " "
                + o.getString(R.string.iosandroid), i.getStringExtra(Intent.EXTRA_TEXT));
        i = negocioTest.tocar(o, R.id.gocliente);
        assertEquals(negocio.class.getName(), i.getComponent().getClassName());
        // gocliente hands the place page the same four extras that negocioTest.abrir sends: id,
        // coordinates and image.
        assertEquals("66 45.5107 -73.5626 http://www.jadore-montreal.com/imgclient/sat.jpg", i.getStringExtra("newid") + " "
                + i.getStringExtra("newlat") + " " + i.getStringExtra("newlon") + " " + i.getStringExtra("newimg"));
    }

    /** A taller screen: the list shows all five offers. */
    @Test
    @Config(qualifiers = "+h800dp")
    public void laOfertaGratuitaSuPublicidadYElInicio() {
        oferta lista = Robolectric.buildActivity(oferta.class).setup().get();
        // Row 3 of the full list is the free offer 811.
        shadowOf(Guias.esperarLista(lista, R.id.list)).performItemClick(3);
        ofertasingle o = esperar(Anfitrion.siguiente(lista));
        assertTrue(visible(o, R.id.layfree));
        assertFalse(visible(o, R.id.laycliente));
        TextView texto = o.findViewById(R.id.ofgratis1);
        assertEquals("Samedi, plus de cent exposants au parc Laurier.", texto.getText().toString());
        // The free offer's text is drawn in black.
        assertEquals(Color.BLACK, texto.getCurrentTextColor());
        final ImageView imagen = o.findViewById(R.id.imgoffree);
        Pantallas.hasta(() -> imagen.getDrawable() instanceof BitmapDrawable);

        Pantallas.publicidad(o, R.id.imageViewgos, "https://www.offers-portal.example/contadorclick.php?noreg=602&apareil=1");
        Pantallas.inicio(o, R.id.floatinginicio);
        o.findViewById(R.id.floatingregresar).performClick();
        assertTrue(o.isFinishing());
    }

    @Test
    public void elReporteLlevaElCorreoYQuedaEnElBuzon() throws Exception {
        // Opened directly with offer 802 as a client's offer.
        ofertasingle o = abrir("802", 0);
        o.findViewById(R.id.btnReport).performClick();
        assertTrue(visible(o, R.id.denuncia));
        assertFalse(visible(o, R.id.floatinginicio));
        // Send starts disabled; once the mail is typed and radioButton2 is picked it is enabled.
        assertFalse(o.findViewById(R.id.aller).isEnabled());
        ((EditText) o.findViewById(R.id.mail)).setText("reporte@exemple.ca");
        o.findViewById(R.id.radioButton2).performClick();
        assertTrue(o.findViewById(R.id.aller).isEnabled());
        // Clears earlier toasts so the one read later comes from this send.
        ShadowToast.reset();
        o.findViewById(R.id.aller).performClick();
        // The form hides, the report button goes and the mail field is emptied right away; the
        // toast comes only after the answer.
        assertFalse(visible(o, R.id.denuncia));
        assertFalse(visible(o, R.id.btnReport));
        assertEquals("", ((EditText) o.findViewById(R.id.mail)).getText().toString());
        Anfitrion.esperar(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(o.getString(R.string.yadenuncia), ShadowToast.getTextOfLatestToast());
        // The mail sent to the typed address is checked in the mailbox file, with the offer's
        // name.
        assertTrue(Files.readString(Paths.get("target/buzon.txt")).contains(
                "À : reporte@exemple.ca | Objet : Votre signalement | Nous avons reçu votre signalement de l'offre "
                        + "« Cappuccino et cornetto » (motif 2)"));
    }

    @Test
    public void unaOfertaDesconocidaNoTieneCliente() {
        // An id the backend does not know, as a client offer: laycliente still shows, but with no
        // report button, no link to a place and an empty title.
        ofertasingle o = abrir("999", 0);
        assertTrue(visible(o, R.id.laycliente));
        assertFalse(visible(o, R.id.btnReport));
        assertFalse(visible(o, R.id.gocliente));
        ListView lv = o.findViewById(R.id.listos);
        Anfitrion.esperar(() -> lv.getChildCount() > 0);
        assertEquals("", texto(lv.getChildAt(0), R.id.tituloos));
    }

    @Test
    public void sinExtrasYConPublicidadVaciaOSinBlancoSigueAbierta() {
        // No newid or tipo at all: the page still loads and hides the report button.
        ofertasingle o = esperar(Robolectric.buildActivity(ofertasingle.class).setup().get());
        assertFalse(visible(o, R.id.btnReport));
        o.new SendPostRequest().onPostExecute("");
        // An ad response with no space and no number must not close the page either.
        o.new SendPostRequest().onPostExecute("http://www.jadore-montreal.com/img/pub/general-fr.jpg");
        assertFalse(o.isFinishing());
    }
}
