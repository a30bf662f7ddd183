package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The horoscope (table "signos": id, idioma, signo, de, hasta, foto, desc). */
final class Horoscopo {

    private Horoscopo() {
    }

    static void registrar() {
        // idioma: the signs of that language.
        Servidor.en("rellenahoroscopo.php", p ->
                p.studentsinfo(Servidor.filas("signos", "idioma", p.p("idioma")), "signo", "de", "hasta", "foto", "id"));
        // idioma, id: that sign's text; an id that the data lacks gives an empty list.
        Servidor.en("rellenahoroscopores.php", p -> {
            List<Map<String, Object>> r = new ArrayList<>();
            for (Map<String, Object> f : Servidor.filas("signos", "id", p.p("id"))) {
                if (p.p("idioma").equals(Servidor.texto(f.get("idioma")))) r.add(f);
            }
            p.studentsinfo(r, "signo", "de", "hasta", "foto", "desc", "id");
        });
    }
}
