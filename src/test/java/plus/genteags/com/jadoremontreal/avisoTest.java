/*
 * Drives the aviso alert screen with Robolectric and JUnit. Each test builds the screen from an
 * Intent whose extras carry the title, description, image and link. It then checks the text views,
 * the visibility of the more-info view and the intents that its buttons start. The helper abrir
 * fills every extra the screen reads, so the tests differ only in the link. With no extras, or
 * with an empty link, the more-info view stays gone and nothing is started.
 */
package plus.genteags.com.jadoremontreal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class avisoTest {

    /**
     * The image extra is always empty, so the link is the only thing that varies between tests;
     * setup() runs create, start and resume before any view is read.
     */
    private aviso abrir(String link) {
        Intent intent = new Intent()
                .putExtra("alertaLink", link)
                .putExtra("alertaimg", "")
                .putExtra("alertadesc", "Tempête de neige ce soir")
                .putExtra("tituloalerta", "Alerte météo");
        return Robolectric.buildActivity(aviso.class, intent).setup().get();
    }

    @Test
    public void muestraElAvisoYAbreSuEnlace() {
        aviso pantalla = abrir("https://meteo.example/alerte");
        assertEquals("Alerte météo", ((TextView) pantalla.findViewById(R.id.tituloalerta)).getText().toString());
        assertEquals("Tempête de neige ce soir", ((TextView) pantalla.findViewById(R.id.textalerta)).getText().toString());
        View masinfo = pantalla.findViewById(R.id.masinfo);
        assertEquals(View.VISIBLE, masinfo.getVisibility());
        // The click must start an ACTION_VIEW intent whose data is exactly the link extra, read
        // back as the next activity recorded by the shadow.
        masinfo.performClick();
        Intent abierto = shadowOf(pantalla).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, abierto.getAction());
        assertEquals("https://meteo.example/alerte", abierto.getDataString());

        // The floating close button ends the screen, which shows as isFinishing right after the
        // click.
        pantalla.findViewById(R.id.floatingclosemenu).performClick();
        assertTrue(pantalla.isFinishing());
    }

    @Test
    public void sinExtrasOSinSusClavesLaPantallaQuedaVacia() {
        // The screen must build first with no Intent extras at all, then with only the title, and
        // in both cases keep more-info hidden.
        aviso pantalla = Robolectric.buildActivity(aviso.class).setup().get();
        assertEquals(View.GONE, pantalla.findViewById(R.id.masinfo).getVisibility());
        pantalla = Robolectric.buildActivity(aviso.class, new Intent().putExtra("tituloalerta", "Alerte météo")).setup().get();
        assertEquals("Alerte météo", ((TextView) pantalla.findViewById(R.id.tituloalerta)).getText().toString());
        assertEquals(View.GONE, pantalla.findViewById(R.id.masinfo).getVisibility());
    }

    @Test
    public void sinEnlaceNoHayMasInfo() {
        aviso pantalla = abrir("");
        assertEquals(View.GONE, pantalla.findViewById(R.id.masinfo).getVisibility());
        assertNull(shadowOf(pantalla).getNextStartedActivity());
    }
}
