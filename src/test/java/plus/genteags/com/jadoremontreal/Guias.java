package plus.genteags.com.jadoremontreal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** What the guide's lists' tests share: the guide opened as the user opens it, its menu, the rows. */
final class Guias {

    private Guias() {
    }

    /** Opens the guide from its entry in MainActivity and waits for its list and forecast. */
    static guia abrirGuia() {
        // The mail is stored before MainActivity starts, and inicio later expects this same mail
        // as the "tocel" extra. commit writes it before the activity is built.
        RuntimeEnvironment.getApplication().getSharedPreferences("datos", Context.MODE_PRIVATE).edit()
                .putString("mail", "guide@exemple.ca").commit();
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        m.findViewById(R.id.btguia).performClick();
        // The cast holds only if the btguia click started guia.
        return (guia) siguienteLista(m, R.id.listguia);
    }

    /** Launches the screen that {@code desde} started last and waits for its list. */
    static Activity siguienteLista(Activity desde, int lista) {
        Activity pantalla = Anfitrion.siguiente(desde);
        esperarLista(pantalla, lista);
        return pantalla;
    }

    /** Waits until the screen's list is loaded (the loader goes when it is) and returns it. */
    static ListView esperarLista(final Activity pantalla, int lista) {
        final ListView lv = pantalla.findViewById(lista);
        // A hidden loader is not enough on its own. The adapter must also be set and, unless it is
        // empty, rows must be laid out, so callers can use getChildAt.
        Anfitrion.esperar(() -> pantalla.findViewById(R.id.loader).getVisibility() == View.GONE
                && lv.getAdapter() != null && (lv.getAdapter().isEmpty() || lv.getChildCount() > 0));
        return lv;
    }

    /** The list's rows' values of one key, in order. */
    @SuppressWarnings("unchecked")
    static List<String> columna(ListAdapter filas, String clave) {
        List<String> r = new ArrayList<>();
        for (int i = 0; i < filas.getCount(); i++) {
            // Each row is a Map of String to String. A row without the key adds null rather than
            // failing.
            r.add(((Map<String, String>) filas.getItem(i)).get(clave));
        }
        return r;
    }

    /** The guide's search: the menu's search panel, the typed text, then the search screen. */
    static guiacherch buscar(String palabra) {
        guia g = abrirGuia();
        g.findViewById(R.id.buttonop1).performClick();
        // Opening the search panel also hides the side menu.
        assertEquals(View.VISIBLE, g.findViewById(R.id.layoutchercher).getVisibility());
        assertEquals(View.GONE, g.findViewById(R.id.menulat).getVisibility());
        ((TextView) g.findViewById(R.id.motpourcherch)).setText(palabra);
        g.findViewById(R.id.cherchaller).performClick();
        return (guiacherch) siguienteLista(g, R.id.listguiach);
    }

    /** The guide's date: the menu's date panel, the day chosen, then the date screen. */
    static guiadate porFecha(int anio, int mes, int dia) {
        guia g = abrirGuia();
        g.findViewById(R.id.buttonop2).performClick();
        assertEquals(View.VISIBLE, g.findViewById(R.id.layoutdate).getVisibility());
        ((DatePicker) g.findViewById(R.id.datePickerch)).updateDate(anio, mes - 1, dia);
        g.findViewById(R.id.btnchdate).performClick();
        return (guiadate) siguienteLista(g, R.id.listguiada);
    }

    /** Taps the list's row and checks that it opens resguia with the row's event and place. */
    static void abreElEvento(Activity pantalla, ListView lv, int fila, String id, String lat, String lon) {
        shadowOf(lv).performItemClick(fila);
        // getNextStartedActivity takes the intent off the queue, so each check reads only what the
        // tap started.
        Intent abierto = shadowOf(pantalla).getNextStartedActivity();
        assertEquals(resguia.class.getName(), abierto.getComponent().getClassName());
        assertEquals(id, abierto.getStringExtra("newid"));
        assertEquals(lat, abierto.getStringExtra("lat"));
        assertEquals(lon, abierto.getStringExtra("lon"));
    }

    /** The screen's ad opens its click counter; home goes to MainActivity with the mail. */
    static void publicidadEInicio(Activity pantalla, int anuncio, String contador, int inicio) {
        // The click is checked only after the ad image has loaded.
        Emisoras.esperarImagen(pantalla.findViewById(anuncio));
        pantalla.findViewById(anuncio).performClick();
        assertEquals(contador, shadowOf(pantalla).getNextStartedActivity().getDataString());
        inicio(pantalla, inicio);
    }

    /** The home button goes to MainActivity with the mail. */
    static void inicio(Activity pantalla, int inicio) {
        pantalla.findViewById(inicio).performClick();
        Intent abierto = shadowOf(pantalla).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), abierto.getComponent().getClassName());
        assertEquals("guide@exemple.ca", abierto.getStringExtra("tocel"));
    }

    /** After what runs the ad request again, the list comes back with the same rows, once each. */
    static void sinDuplicar(final ListView lv, Runnable accion) {
        // The reload is detected by a new adapter instance, not by its content, so the old one is
        // kept to compare.
        final ListAdapter antes = lv.getAdapter();
        List<String> ids = columna(antes, "id");
        accion.run();
        Anfitrion.esperar(() -> lv.getAdapter() != antes);
        // Same ids in the same order. A reload that appended rows would list each id twice and
        // fail here.
        assertEquals(ids, columna(lv.getAdapter(), "id"));
    }

    /** The back button opens the screen before it. */
    static void atras(Activity pantalla, Class<?> anterior) {
        pantalla.findViewById(R.id.floatingback).performClick();
        assertEquals(anterior.getName(), shadowOf(pantalla).getNextStartedActivity().getComponent().getClassName());
    }
}
