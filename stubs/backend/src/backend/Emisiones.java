package backend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The broadcasters' screens: their programmes (table "programas": id, emisora, idioma, quien,
 * programa, foto, dia, hora, correo, envivo = "1" while on air), the broadcasters ("emisoras": id,
 * nombre, imagen), the programmes' audiences ("audiencias": programa, hace = days ago, android,
 * ios), the banners ("banners": id, emisora, foto, tipo) with their impressions and clicks
 * ("bannervistas": banner, hace, impresiones, clics), and the videos ("videos": emisora, nombre,
 * fecha, link, idvideo, vistas, votos).
 */
final class Emisiones {

    private static final List<String> DIAS =
            Arrays.asList("lundi", "mardi", "mercredi", "jeudi", "vendredi", "samedi", "dimanche");
    /** The periods of the statistics: today, 30, 60, 90 days and all time (days ago below). */
    private static final String[] PERIODOS = {"hoy", "treinta", "sesenta", "noventa", "siempre"};
    private static final long[] HASTA = {1, 30, 60, 90, Long.MAX_VALUE};

    private Emisiones() {
    }

    static void registrar() {
        // idioma: the programmes of that language, by day and time, with their photo and the
        // broadcaster's image as http:// addresses of the host asked.
        Servidor.en("rellenaemision.php", p -> {
            List<Map<String, Object>> r = new ArrayList<>();
            for (Map<String, Object> f : programas(p.p("idioma"))) {
                Map<String, Object> fila = new LinkedHashMap<>(f);
                fila.put("foto", imagen(p, "img/tv/", f.get("foto")));
                Map<String, Object> emisora = Servidor.fila("emisoras", "id", Servidor.texto(f.get("emisora")));
                fila.put("fotoemi", imagen(p, "img/emisoras/", emisora == null ? null : emisora.get("imagen")));
                r.add(fila);
            }
            p.studentsinfo(r, "quien", "programa", "foto", "fotoemi", "hora", "id", "dia", "correo");
        });
        // POST idioma: the title of the programme of that language on air now; empty when none.
        Servidor.en("verifyenvivo.php", p -> {
            for (Map<String, Object> f : programas(p.p("idioma"))) {
                if ("1".equals(Servidor.texto(f.get("envivo")))) {
                    p.texto(Servidor.texto(f.get("programa")));
                    return;
                }
            }
            p.texto("");
        });
        // idioma, emision: that broadcaster's programmes with their audiences per period, in all
        // and from Android ("an") and iOS ("i"); foto is the file name under img/tv/.
        Servidor.en("rellenadatosemision.php", p -> {
            List<Map<String, Object>> r = new ArrayList<>();
            for (Map<String, Object> f : programas(p.p("idioma"))) {
                if (!p.p("emision").equals(Servidor.texto(f.get("emisora")))) continue;
                Map<String, Object> fila = new LinkedHashMap<>(f);
                List<Map<String, Object>> oyentes = Servidor.filas("audiencias", "programa", Servidor.texto(f.get("id")));
                for (int i = 0; i < PERIODOS.length; i++) {
                    long an = suma(oyentes, "android", HASTA[i]);
                    long ios = suma(oyentes, "ios", HASTA[i]);
                    fila.put(PERIODOS[i], an + ios);
                    fila.put(PERIODOS[i] + "an", an);
                    fila.put(PERIODOS[i] + "i", ios);
                }
                r.add(fila);
            }
            List<String> claves = new ArrayList<>(Arrays.asList("quien", "programa", "foto"));
            for (String sufijo : new String[] {"", "an", "i"}) {
                for (String periodo : PERIODOS) claves.add(periodo + sufijo);
            }
            p.studentsinfo(r, claves.toArray(new String[0]));
        });
        // emision: that broadcaster's banners with their impressions and clicks per period.
        Servidor.en("rellenadatosemisionba.php", p -> {
            List<Map<String, Object>> r = new ArrayList<>();
            for (Map<String, Object> f : Servidor.filas("banners", "emisora", p.p("emision"))) {
                Map<String, Object> fila = new LinkedHashMap<>(f);
                List<Map<String, Object>> vistas = Servidor.filas("bannervistas", "banner", Servidor.texto(f.get("id")));
                for (int i = 0; i < PERIODOS.length; i++) {
                    fila.put(PERIODOS[i], suma(vistas, "impresiones", HASTA[i]));
                    fila.put(PERIODOS[i] + "c", suma(vistas, "clics", HASTA[i]));
                }
                r.add(fila);
            }
            p.studentsinfo(r, "foto", "hoy", "treinta", "sesenta", "noventa", "siempre",
                    "hoyc", "treintac", "sesentac", "noventac", "siemprec", "tipo");
        });
        // id: that broadcaster's videos with their views and votes.
        Servidor.en("rellenavideoscvv.php", p ->
                p.studentsinfo(Servidor.filas("videos", "emisora", p.p("id")),
                        "link", "nombre", "fecha", "idvideo", "vistas", "votos"));
        // The page that the calendar screen shows: every programme, by day and time.
        Servidor.en("calendario.php", p -> {
            StringBuilder html = new StringBuilder("<html><body><h1>Calendrier</h1>");
            String dia = null;
            for (Map<String, Object> f : programas(null)) {
                if (!Servidor.texto(f.get("dia")).equals(dia)) {
                    dia = Servidor.texto(f.get("dia"));
                    html.append("<h2>").append(html(dia)).append("</h2>");
                }
                Map<String, Object> emisora = Servidor.fila("emisoras", "id", Servidor.texto(f.get("emisora")));
                html.append("<p>").append(html(Servidor.texto(f.get("hora")))).append(" : <b>")
                        .append(html(Servidor.texto(f.get("programa")))).append("</b>, ")
                        .append(html(Servidor.texto(f.get("quien"))))
                        .append(emisora == null ? "" : " (" + html(Servidor.texto(emisora.get("nombre"))) + ")")
                        .append("</p>");
            }
            p.texto(html.append("</body></html>").toString());
        });
        // The live page that the live screen shows: what is on air now.
        Servidor.en("envivo.php", p -> {
            StringBuilder html = new StringBuilder("<html><body>");
            for (Map<String, Object> f : programas(null)) {
                if (!"1".equals(Servidor.texto(f.get("envivo")))) continue;
                html.append("<h1>").append(html(Servidor.texto(f.get("programa")))).append("</h1><p>")
                        .append(html(Servidor.texto(f.get("quien")))).append("</p>");
            }
            p.texto(html.append("</body></html>").toString());
        });
    }

    /** The programmes of a language (all when null), by day of the week and time. */
    private static List<Map<String, Object>> programas(String idioma) {
        List<Map<String, Object>> r = new ArrayList<>();
        for (Map<String, Object> f : Servidor.tabla("programas")) {
            if (idioma == null || idioma.equals(Servidor.texto(f.get("idioma")))) r.add(f);
        }
        r.sort(Comparator.comparing((Map<String, Object> f) -> DIAS.indexOf(Servidor.texto(f.get("dia"))))
                .thenComparing(f -> Servidor.texto(f.get("hora"))));
        return r;
    }

    /** The sum of a count over the rows of fewer than "hasta" days ago. */
    private static long suma(List<Map<String, Object>> filas, String campo, long hasta) {
        long total = 0;
        for (Map<String, Object> f : filas) {
            if (Long.parseLong(Servidor.texto(f.get("hace"))) < hasta) total += Long.parseLong(Servidor.texto(f.get(campo)));
        }
        return total;
    }

    private static String imagen(Servidor.Peticion p, String carpeta, Object archivo) {
        String nombre = Servidor.texto(archivo);
        return nombre.isEmpty() ? "" : "http://" + p.host + "/" + carpeta + nombre;
    }

    private static String html(String texto) {
        return texto.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
