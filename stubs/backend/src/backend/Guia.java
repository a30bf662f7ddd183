package backend;

import java.text.Collator;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The guide's lists beside the events (Eventos): the hourly forecast (table "clima": hora 0..23,
 * temperatura, icono = a file under /img/clima/), the categories (table "categorias": id, idioma,
 * nombre, catimg) and the places of the events.
 */
final class Guia {

    private Guia() {
    }

    static void registrar() {
        // One row: c0..c23 = each hour's temperature, ic0..ic23 = its icon's file; "" for an hour
        // that the data lacks.
        Servidor.en("rellenaclima.php", p -> {
            Map<String, Object> r = new LinkedHashMap<>();
            for (String c : new String[] {"temperatura", "icono"}) {
                for (int h = 0; h < 24; h++) {
                    Map<String, Object> f = Servidor.fila("clima", "hora", String.valueOf(h));
                    r.put((c.equals("icono") ? "ic" : "c") + h, f == null ? "" : Servidor.texto(f.get(c)));
                }
            }
            p.studentsinfo(List.of(r));
        });
        // idioma: the categories of that language, numero = how many events each holds.
        Servidor.en("rellenacat.php", p -> {
            List<Map<String, Object>> r = new ArrayList<>();
            for (Map<String, Object> c : Servidor.filas("categorias", "idioma", p.p("idioma"))) {
                Map<String, Object> f = new LinkedHashMap<>(c);
                f.put("numero", Servidor.filas("eventos", "catno", Servidor.texto(c.get("id"))).size());
                r.add(f);
            }
            p.studentsinfo(r, "id", "nombre", "catimg", "numero");
        });
        // The places where the events are held (each event's place and nompla), by name.
        Servidor.en("rellenaplace.php", p -> {
            Map<String, Map<String, Object>> lugares = new LinkedHashMap<>();
            for (Map<String, Object> e : Servidor.tabla("eventos")) {
                lugares.putIfAbsent(Servidor.texto(e.get("place")),
                        Map.of("id", Servidor.texto(e.get("place")), "nombre", Servidor.texto(e.get("nompla"))));
            }
            List<Map<String, Object>> r = new ArrayList<>(lugares.values());
            Collator orden = Collator.getInstance(Locale.FRENCH);
            r.sort((a, b) -> orden.compare(Servidor.texto(a.get("nombre")), Servidor.texto(b.get("nombre"))));
            p.studentsinfo(r, "id", "nombre");
        });
    }
}
