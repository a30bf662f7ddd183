/*
 * Robolectric tests for the date screen that Guias.porFecha opens. The tests check the date
 * header, the day's events and the event a tapped row opens. They also check the advert, home and
 * back buttons, and how the advert reply handler leaves the screen.
 */
package plus.genteags.com.jadoremontreal;

import static org.junit.Assert.assertEquals;
import static plus.genteags.com.jadoremontreal.Anfitrion.texto;

import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class guiadateTest {

    @Before
    public void preparar() {
        Anfitrion.preparar();
    }

    @After
    public void terminar() {
        Anfitrion.esperarTareas();
    }

    @Test
    public void losEventosDelDiaYUnoAbreElSuyo() {
        // The header shows year/month/day without zero padding, so (2026, 7, 8) reads "2026/7/8".
        guiadate d = Guias.porFecha(2026, 7, 8);
        assertEquals("2026/7/8", texto(d.getWindow().getDecorView(), R.id.textView));
        ListView lv = d.findViewById(R.id.listguiada);
        // Only event 511 falls on that day, and row 0 shows its name in ruta.
        assertEquals(Arrays.asList("511"), Guias.columna(lv.getAdapter(), "id"));
        assertEquals("Molière au parc", texto(lv.getChildAt(0), R.id.ruta));
        Guias.abreElEvento(d, lv, 0, "511", "45.5270", "-73.5690");
    }

    @Test
    public void laPublicidadElInicioYElRegreso() {
        // The advert tests use the 3rd of the month and never look at its list.
        guiadate d = Guias.porFecha(2026, 7, 3);
        Guias.publicidadEInicio(d, R.id.imageViewda,
                "https://www.guideserver.example/contadorclick.php?noreg=564&apareil=1", R.id.floatinginicio);
        Guias.atras(d, guia.class);
    }

    @Test
    public void losAnunciosVacioSinBlancoHttpsOFallidoDejanLaFecha() {
        guiadate d = Guias.porFecha(2026, 7, 3);
        guiaTest.anuncios(d.findViewById(R.id.listguiada), d.findViewById(R.id.imageViewda),
                r -> d.new SendPostRequest().onPostExecute(r), "https://www.guideserver.example/img/pub/date-fr.jpg 564", () -> d.nointernet = 1);
    }
}
