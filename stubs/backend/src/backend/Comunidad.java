package backend;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The community and the jobs: workshops (table "talleres": id, idioma, img, titulo, descripcion,
 * ponente, puesto = the speaker's position, fecha, visitas, t1..t6) with the members' ratings
 * (table "votostaller": taller, mail, voto 1-5), the members' classified ads (table
 * "anunciosusuario": usuario, estado 0, 1 or 2), job offers (table "empleos": id, idioma, nombre,
 * img, imagen, horas, horario, sueldo, empresa, telefono, direccion, descripcion, lun..dom 0/1)
 * and the notification settings of each device token (table "notificaciones": tocel and the flags
 * noti, guia, oferta, noticia, video, empleo as "0"/"1"; a token seen for the first time gets
 * every flag on).
 */
final class Comunidad {

    /** The request's flag names and the reply's keys that hold them, in the same order. */
    private static final String[] BANDERAS = {"envio", "guias", "ofertas", "noticias", "video", "empleo"};
    private static final String[] CLAVES = {"noti", "guia", "oferta", "noticia", "video", "empleo"};
    private static final Votos VOTOS = new Votos("votostaller", "taller", "talleres");

    private Comunidad() {
    }

    static void registrar() {
        // GET idioma: the workshops of that language by date; "especial" is the speaker's position.
        Servidor.en("rellenataller.php", p -> {
            List<Map<String, Object>> r = new ArrayList<>();
            for (Map<String, Object> t : Servidor.filas("talleres", "idioma", p.p("idioma"))) {
                Map<String, Object> f = new LinkedHashMap<>(t);
                f.put("especial", t.get("puesto"));
                r.add(f);
            }
            r.sort(Comparator.comparing(f -> Servidor.texto(f.get("fecha"))));
            p.studentsinfo(r, "id", "img", "titulo", "descripcion", "ponente", "especial",
                    "t1", "t2", "t3", "t4", "t5", "t6", "fecha");
        });
        // GET idioma, taller, verify (date), send = the member's mail: the workshop, its visit
        // counted, its rounded average rating, whether and how that member voted, and idusuario =
        // the member's mail ("" for no member). A bad verify or an unknown workshop: empty list.
        Servidor.en("rellenatallerid.php", p -> {
            List<Map<String, Object>> r = new ArrayList<>();
            Map<String, Object> t = taller(p.p("taller"), p.p("idioma"));
            if (Servidor.fechaValida(p.p("verify")) && t != null) {
                t.put("visitas", Long.parseLong(Servidor.texto(t.get("visitas"))) + 1);
                Map<String, Object> f = new LinkedHashMap<>(t);
                Map<String, Object> voto = VOTOS.de(p.p("taller"), p.p("send"));
                boolean miembro = Servidor.fila("usuarios", "mail", p.p("send")) != null;
                f.put("rating", VOTOS.promedio(p.p("taller")));
                f.put("sivoto", voto == null ? "0" : "1");
                f.put("suvoto", voto == null ? "0" : Servidor.texto(voto.get("voto")));
                f.put("idusuario", miembro ? p.p("send") : "");
                r.add(f);
            }
            p.studentsinfo(r, "id", "img", "titulo", "descripcion", "ponente", "puesto", "fecha", "visitas",
                    "rating", "sivoto", "suvoto", "t1", "t2", "t3", "t4", "t5", "t6", "idusuario");
        });
        // The members' votes on the workshops (Votos.calificar).
        Servidor.en("calificata.php", VOTOS::calificar);
        // GET idioma = the member's user name: how many classified ads the member has, and the
        // state of the last one ("0" when none).
        Servidor.en("getusuarioanuncio.php", p -> {
            List<Map<String, Object>> anuncios = Servidor.filas("anunciosusuario", "usuario", p.p("idioma"));
            Map<String, Object> f = new LinkedHashMap<>();
            f.put("hayoferta", String.valueOf(anuncios.size()));
            f.put("estado", anuncios.isEmpty() ? "0" : Servidor.texto(anuncios.get(anuncios.size() - 1).get("estado")));
            p.studentsinfo(List.of(f));
        });
        // GET idioma: the job offers of that language.
        Servidor.en("rellenaempleos.php", p ->
                p.studentsinfo(Servidor.filas("empleos", "idioma", p.p("idioma")), "id", "nombre", "img", "horas"));
        // GET idioma, id: that offer; an id that the data lacks gives an empty list.
        Servidor.en("rellenaempleosel.php", p -> {
            List<Map<String, Object>> r = new ArrayList<>();
            for (Map<String, Object> f : Servidor.filas("empleos", "id", p.p("id"))) {
                if (p.p("idioma").equals(Servidor.texto(f.get("idioma")))) r.add(f);
            }
            p.studentsinfo(r, "id", "nombre", "img", "horas", "horario", "sueldo", "empresa", "telefono",
                    "direccion", "descripcion", "imagen", "lun", "mar", "mie", "jue", "vie", "sab", "dom");
        });
        // GET tocel, and at most one of envio, guias, ofertas, noticias, video, empleo = 1|0: sets
        // that flag of the token and answers the token's settings.
        Servidor.en("setnotificacion.php", p -> {
            Map<String, Object> n = Servidor.fila("notificaciones", "tocel", p.p("tocel"));
            if (n == null) {
                n = new LinkedHashMap<>();
                n.put("tocel", p.p("tocel"));
                for (String c : CLAVES) n.put(c, "1");
                Servidor.tabla("notificaciones").add(n);
            }
            for (int i = 0; i < BANDERAS.length; i++) {
                String v = p.p(BANDERAS[i]);
                if (v.equals("0") || v.equals("1")) n.put(CLAVES[i], v);
            }
            p.studentsinfo(List.of(n), CLAVES);
        });
    }

    private static Map<String, Object> taller(String id, String idioma) {
        for (Map<String, Object> t : Servidor.filas("talleres", "id", id)) {
            if (idioma.equals(Servidor.texto(t.get("idioma")))) return t;
        }
        return null;
    }
}
