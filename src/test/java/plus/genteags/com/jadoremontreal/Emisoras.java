package plus.genteags.com.jadoremontreal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.robolectric.shadows.ShadowDialog;

/** What the broadcaster screens' tests share. */
final class Emisoras {

    private Emisoras() {
    }

    /** Waits until the list shows its rows. */
    static ListView esperarLista(Activity pantalla, int lista) {
        final ListView lv = pantalla.findViewById(lista);
        // The child count is checked too: an adapter alone does not mean the ListView has laid out
        // its rows.
        Anfitrion.esperar(() -> lv.getAdapter() != null && lv.getChildCount() > 0);
        return lv;
    }

    static void esperarImagen(final ImageView imagen) {
        Anfitrion.esperar(() -> imagen.getDrawable() instanceof BitmapDrawable);
    }

    /** The list's progress dialog says that the data are loading. */
    static void dialogoDeCarga() {
        // Compared in French, so this holds only when the screens run with the French strings.
        assertEquals("Chargement des données…",
                shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
    }

    /** The screen's ad opens its click counter, and the home button goes back with the mail. */
    static void publicidadEInicio(Activity pantalla, int anuncio, String contador) {
        ImageView imagen = pantalla.findViewById(anuncio);
        esperarImagen(imagen);
        imagen.performClick();
        // Clicking the ad must open its counter address as an ACTION_VIEW.
        Intent abierto = shadowOf(pantalla).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, abierto.getAction());
        assertEquals(contador, abierto.getDataString());

        // commit rather than apply, so the mail is stored before the home button reads it.
        pantalla.getSharedPreferences("datos", Context.MODE_PRIVATE).edit().putString("mail", "ana@exemple.ca").commit();
        pantalla.findViewById(R.id.floatinginicio).performClick();
        abierto = shadowOf(pantalla).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), abierto.getComponent().getClassName());
        // The home button passes the stored mail as "tocel".
        assertEquals("ana@exemple.ca", abierto.getStringExtra("tocel"));
    }
}
