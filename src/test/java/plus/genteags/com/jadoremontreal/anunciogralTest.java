package plus.genteags.com.jadoremontreal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class anunciogralTest {

    @Before
    public void preparar() {
        Anfitrion.preparar();
    }

    private static anunciogral abrir() {
        MainActivity inicio = Robolectric.buildActivity(MainActivity.class).setup().get();
        inicio.findViewById(R.id.btanunciogral).performClick();
        final anunciogral aviso = (anunciogral) Anfitrion.siguiente(inicio);
        final TextView titulo = aviso.findViewById(R.id.titalertgo);
        Anfitrion.esperar(() -> titulo.getText().length() > 0);
        return aviso;
    }

    @Test
    public void muestraElAvisoCuentaYDejaCerrar() {
        anunciogral aviso = abrir();
        assertEquals("Igloofest : billets en vente", ((TextView) aviso.findViewById(R.id.titalertgo)).getText().toString());
        View cerrar = aviso.findViewById(R.id.btnclose);
        TextView cuenta = aviso.findViewById(R.id.textView10);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("5", cuenta.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("2", cuenta.getText().toString());
        assertEquals(View.GONE, cerrar.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("1", cuenta.getText().toString());
        assertEquals(View.VISIBLE, cerrar.getVisibility());
        final ImageView imagen = aviso.findViewById(R.id.imageView14);
        Pantallas.hasta(() -> imagen.getDrawable() instanceof BitmapDrawable);

        cerrar.performClick();
        assertTrue(aviso.isFinishing());
    }

    @Test
    public void suBotonAbreElEnlace() {
        anunciogral aviso = abrir();
        aviso.findViewById(R.id.button2).performClick();
        Intent abierto = shadowOf(aviso).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, abierto.getAction());
        assertEquals("https://www.jadore-montreal.com/igloofest", abierto.getDataString());
    }
}
