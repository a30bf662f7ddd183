package plus.genteags.com.jadoremontreal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class emiestadisticaTest {

    @Before
    public void preparar() {
        Anfitrion.preparar();
    }

    private static String texto(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static emiestadistica esperarLista(final emiestadistica pantalla) {
        final ListView lv = pantalla.findViewById(R.id.listvideos);
        Anfitrion.esperar(() -> lv.getAdapter() != null && lv.getChildCount() > 0);
        return pantalla;
    }

    private static emiestadistica desdeProgramatv() {
        Programatv emisora = ProgramatvTest.abrir("3259000");
        emisora.getSharedPreferences("datos", 0).edit().putString("mail", "ana@exemple.ca").commit();
        emisora.findViewById(R.id.floatingback5).performClick();
        return esperarLista((emiestadistica) Anfitrion.siguiente(emisora));
    }

    @Test
    public void listaSusVideosYGuardaElToken() {
        emiestadistica pantalla = desdeProgramatv();
        assertEquals(FirebaseInstanceId.getInstance().getToken(),
                pantalla.getSharedPreferences("datos", 0).getString("mail", ""));
        ListView lv = pantalla.findViewById(R.id.listvideos);
        assertEquals(2, lv.getAdapter().getCount());
        View fila = lv.getChildAt(0);
        assertEquals("Entrevue avec Julie Tremblay", texto(fila, R.id.nombre));
        assertEquals("2024-05-14", texto(fila, R.id.fecha));
        assertEquals("https://www.youtube.com/watch?v=cjmrEntr01a", texto(fila, R.id.link));
        assertEquals("1520", texto(fila, R.id.vistas));
        assertEquals("87", texto(fila, R.id.votos));
        assertEquals(View.GONE, fila.findViewById(R.id.titular).getVisibility());
        final ImageView miniatura = fila.findViewById(R.id.preview);
        Anfitrion.esperar(() -> miniatura.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void elMismoTokenNoTocaElCorreo() {
        SharedPreferences datos = RuntimeEnvironment.getApplication().getSharedPreferences("datos", 0);
        datos.edit().putString("tokenavant", FirebaseInstanceId.getInstance().getToken())
                .putString("mail", "ana@exemple.ca").commit();
        Intent intent = new Intent().putExtra("iduser", "3259000");
        Robolectric.buildActivity(emiestadistica.class, intent).setup();
        assertEquals("ana@exemple.ca", datos.getString("mail", ""));
    }

    @Test
    public void laEmisora16MuestraSusTitulares() {
        Intent intent = new Intent().putExtra("iduser", "16");
        emiestadistica pantalla = esperarLista(Robolectric.buildActivity(emiestadistica.class, intent).setup().get());
        ListView lv = pantalla.findViewById(R.id.listvideos);
        View titular = lv.getChildAt(0);
        assertEquals("Saison 2024", texto(titular, R.id.titular));
        assertEquals(View.VISIBLE, titular.findViewById(R.id.titular).getVisibility());
        assertEquals(View.GONE, titular.findViewById(R.id.nombre).getVisibility());
        assertEquals(View.GONE, titular.findViewById(R.id.fecha).getVisibility());
        View video = lv.getChildAt(1);
        assertEquals(View.GONE, video.findViewById(R.id.titular).getVisibility());
        assertEquals(View.VISIBLE, video.findViewById(R.id.nombre).getVisibility());
    }

    @Test
    public void laPublicidadYSusBotones() {
        emiestadistica pantalla = desdeProgramatv();
        final ImageView anuncio = pantalla.findViewById(R.id.imageViewgo);
        Anfitrion.esperar(() -> anuncio.getDrawable() instanceof BitmapDrawable);
        anuncio.performClick();
        Intent abierto = shadowOf(pantalla).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, abierto.getAction());
        assertEquals("http://www.app-server.example/contadorclick.php?noreg=623&apareil=1", abierto.getDataString());

        pantalla.findViewById(R.id.floatinginicio).performClick();
        abierto = shadowOf(pantalla).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), abierto.getComponent().getClassName());
        assertEquals(FirebaseInstanceId.getInstance().getToken(), abierto.getStringExtra("tocel"));

        pantalla.findViewById(R.id.floatingregresar).performClick();
        assertTrue(pantalla.isFinishing());
    }
}
