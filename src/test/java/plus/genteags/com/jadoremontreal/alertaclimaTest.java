package plus.genteags.com.jadoremontreal;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class alertaclimaTest {

    @Before
    public void preparar() {
        Anfitrion.preparar();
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
        Anfitrion.esperar(() -> lv.getAdapter() != null && lv.getChildCount() > 0);
        assertEquals(2, lv.getAdapter().getCount());
        assertEquals("Avertissement de froid extrême",
                ((TextView) lv.getChildAt(0).findViewById(R.id.nombrep)).getText().toString());
    }

    @Test
    public void publicidadEInicio() {
        alertaclima alertas = abrir();
        Pantallas.publicidad(alertas, R.id.imageViewgp, "https://www.city-guide.example/contadorclick.php?noreg=638&apareil=1");
        Pantallas.inicio(alertas, R.id.floatinginicio);
    }
}
