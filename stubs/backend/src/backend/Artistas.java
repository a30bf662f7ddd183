package backend;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The artists' public pages. Table "famosos": one artist per row (id, nomoff = the stage name,
 * fotop and fondo1..fondo4 = file names of the profile photo and the four background photos,
 * tag1..tag6 = the artist's categories by name, video = a YouTube id, facebook, youtube, twitter,
 * soundcloud, instagram, mail, web, tel, mess, idfan, the descriptions descfr/descen/desces, the
 * achievements logrof1..5 (French), logroi1..5 (English), logroe1..5 (Spanish), visitas). Table
 * "catfamosos": the categories (id, nombre); an artist is in a category when one of its tags is
 * the category's name. Table "votosfamosos": one vote per member and artist (idart, mail = the
 * free member's mail, voto 1-5).
 */
final class Artistas {

    private static final Votos VOTOS = new Votos("votosfamosos", "idart", "famosos");

    private Artistas() {
    }

    static void registrar() {
        // GET idioma, cat = a category id: the artists of that category (idart, nomart, imgart),
        // by name; a category that the data lacks gives an empty list.
        Servidor.en("rellenacatartres.php", p -> {
            List<Map<String, Object>> r = new ArrayList<>();
            Map<String, Object> cat = Servidor.fila("catfamosos", "id", p.p("cat"));
            if (cat != null) {
                String nombre = Servidor.texto(cat.get("nombre")).trim();
                for (Map<String, Object> a : Servidor.tabla("famosos")) {
                    if (!enCategoria(a, nombre)) continue;
                    Map<String, Object> f = new LinkedHashMap<>();
                    f.put("idart", a.get("id"));
                    f.put("nomart", a.get("nomoff"));
                    f.put("imgart", a.get("fotop"));
                    r.add(f);
                }
                r.sort(Comparator.comparing(f -> Servidor.texto(f.get("nomart")).toLowerCase()));
            }
            p.studentsinfo(r, "idart", "nomart", "imgart");
        });
        // GET idioma, cat = the artist's id, verify = the date hash, send = the member's mail
        // (prefs "666", "" when not registered): the artist's page in that language, its visits
        // counted with this one, its average vote, and that member's own vote (idusuario = the
        // member's mail, which the app sends back to califica.php). A wrong verify or an artist
        // that the data lacks gives an empty list.
        Servidor.en("rellenaartista.php", p -> {
            Map<String, Object> a = Servidor.fila("famosos", "id", p.p("cat"));
            List<Map<String, Object>> r = new ArrayList<>();
            if (a != null && Servidor.fechaValida(p.p("verify"))) {
                a.put("visitas", Long.parseLong(Servidor.texto(a.get("visitas"))) + 1);
                String idioma = p.p("idioma");
                String sufijo = idioma.equals("en") ? "i" : idioma.equals("es") ? "e" : "f";
                Map<String, Object> miembro = miembro(p.p("send"));
                Map<String, Object> suyo = miembro == null ? null : VOTOS.de(p.p("cat"), Servidor.texto(miembro.get("mail")));
                Map<String, Object> f = new LinkedHashMap<>(a);
                f.put("desc", a.get("desc" + (idioma.equals("en") ? "en" : idioma.equals("es") ? "es" : "fr")));
                for (int i = 1; i <= 5; i++) f.put("logro" + i, a.get("logro" + sufijo + i));
                f.put("rating", VOTOS.promedio(p.p("cat")));
                f.put("sivoto", suyo == null ? "0" : "1");
                f.put("suvoto", suyo == null ? "0" : Servidor.texto(suyo.get("voto")));
                f.put("idusuario", miembro == null ? "" : miembro.get("mail"));
                r.add(f);
            }
            p.studentsinfo(r, "fondo1", "fondo2", "fondo3", "fondo4", "fotop", "desc", "video", "facebook", "idfan",
                    "twitter", "instagram", "youtube", "soundcloud", "web", "tel", "mess", "mail", "tag1", "tag2",
                    "tag3", "tag4", "tag5", "tag6", "nomoff", "logro1", "logro2", "logro3", "logro4", "logro5",
                    "visitas", "rating", "sivoto", "suvoto", "idusuario");
        });
        // POST mail, verify, idart = the artist, nvovoto: the member's vote and the new average.
        Servidor.en("califica.php", VOTOS::calificar);
    }

    private static boolean enCategoria(Map<String, Object> artista, String categoria) {
        for (int i = 1; i <= 6; i++) {
            if (!categoria.isEmpty() && categoria.equalsIgnoreCase(Servidor.texto(artista.get("tag" + i)).trim())) {
                return true;
            }
        }
        return false;
    }

    /** The free member (table "usuarios") with that mail, case aside, or null. */
    private static Map<String, Object> miembro(String mail) {
        if (mail.isEmpty()) return null;
        for (Map<String, Object> u : Servidor.tabla("usuarios")) {
            if (mail.equalsIgnoreCase(Servidor.texto(u.get("mail")))) return u;
        }
        return null;
    }
}
