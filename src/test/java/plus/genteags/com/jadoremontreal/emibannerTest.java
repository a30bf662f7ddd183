package plus.genteags.com.jadoremontreal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class emibannerTest {

    @Before
    public void preparar() {
        Anfitrion.preparar();
    }

    private static String texto(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static emibanner esperarLista(final emibanner pantalla) {
        final ListView lv = pantalla.findViewById(R.id.listatels);
        Anfitrion.esperar(() -> lv.getAdapter() != null && lv.getChildCount() > 0);
        return pantalla;
    }

    private static emibanner desdeProgramatv() {
        Programatv emisora = ProgramatvTest.abrir("3259000");
        emisora.findViewById(R.id.floatingback2).performClick();
        return esperarLista((emibanner) Anfitrion.siguiente(emisora));
    }

    @Test
    public void listaSusBannersYVuelveASuEmisora() {
        emibanner pantalla = desdeProgramatv();
        assertEquals("Chargement des données…",
                shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        ListView lv = pantalla.findViewById(R.id.listatels);
        assertEquals(2, lv.getAdapter().getCount());
        View fila = lv.getChildAt(0);
        assertEquals("cjmr-matinale", texto(fila, R.id.imagen));
        int[] ids = {R.id.hoy, R.id.treinta, R.id.sesenta, R.id.noventa, R.id.siempre,
                R.id.hoyc, R.id.treintac, R.id.sesentac, R.id.noventac, R.id.siemprec};
        String[] cifras = {"340", "2440", "2440", "3940", "3940", "12", "76", "76", "106", "106"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(cifras[i], texto(fila, ids[i]));
        }
        final ImageView foto = fila.findViewById(R.id.foto);
        Anfitrion.esperar(() -> foto.getDrawable() instanceof BitmapDrawable);

        View volver = pantalla.findViewById(R.id.floatingback2);
        assertEquals(View.VISIBLE, volver.getVisibility());
        volver.performClick();
        Programatv emisora = (Programatv) Anfitrion.siguiente(pantalla);
        assertEquals("3259000", emisora.getIntent().getStringExtra("iduser"));
    }

    @Test
    public void conBannersDeTipo62NoVuelve() {
        Intent intent = new Intent().putExtra("iduser", "4100");
        emibanner pantalla = esperarLista(Robolectric.buildActivity(emibanner.class, intent).setup().get());
        assertEquals("450", texto(((ListView) pantalla.findViewById(R.id.listatels)).getChildAt(0), R.id.treinta));
        assertEquals(View.GONE, pantalla.findViewById(R.id.floatingback2).getVisibility());
    }

    @Test
    public void laPublicidadYElBotonDeInicio() {
        emibanner pantalla = desdeProgramatv();
        final ImageView anuncio = pantalla.findViewById(R.id.imageViewmain);
        Anfitrion.esperar(() -> anuncio.getDrawable() instanceof BitmapDrawable);
        anuncio.performClick();
        Intent abierto = shadowOf(pantalla).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, abierto.getAction());
        assertEquals("https://www.portal.example/contadorclick.php?noreg=622&apareil=1", abierto.getDataString());

        pantalla.getSharedPreferences("datos", 0).edit().putString("mail", "ana@exemple.ca").commit();
        pantalla.findViewById(R.id.floatinginicio).performClick();
        abierto = shadowOf(pantalla).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), abierto.getComponent().getClassName());
        assertEquals("ana@exemple.ca", abierto.getStringExtra("tocel"));
    }
}
