package backend;

import java.io.IOException;
import java.math.BigInteger;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The events of the guide (table "eventos": id, nombre, hora, fecha yyyy-MM-dd, catno = the
 * category's id, cat = its name, catimg, place = the place's id, nompla, dirpla, telpla, lat, lon,
 * obser, link, nfree and npremium "0"/"1", alertaImg, alertaLink, alertaTitulo, alertaDesc), the
 * reminders that the users ask for (table "recordatorios": evento, token, fecha) and the reports
 * of events (table "denuncias": evento, mas, usuario, master, quedice, fecha).
 */
final class Eventos {

    /** What an event's detail answers: its fields, then siremin for the asking token. */
    private static final String[] DETALLE = {"id", "nombre", "hora", "fecha", "nompla", "dirpla", "catimg",
            "telpla", "cat", "catno", "obser", "link", "siremin", "nfree", "alertaImg", "alertaLink",
            "alertaTitulo", "alertaDesc"};

    /** The salt that each host's screen adds to the user's name in a report's "verify". */
    private static final Map<String, String> SAL = Map.of(
            "www.eventguide.example", "SALT_PLACEHOLDER",
            "www.event-guide.example", "YOUR_SALT_HERE");

    private Eventos() {
    }

    static void registrar() {
        Servidor.en("rellenaguia.php", Eventos::rellenaguia);
        // idioma, cat = a category's id: one row with the first five events of the category by
        // date (id1..5, nombre1..5, imagen1..5, lat1..5, lon1..5, free1..5), "" in the slots
        // left over.
        Servidor.en("rellenarecomienda27.php", p -> {
            List<Map<String, Object>> de = porFecha(Servidor.filas("eventos", "catno", p.p("cat")));
            Map<String, Object> r = new LinkedHashMap<>();
            for (int n = 1; n <= 5; n++) {
                Map<String, Object> e = n <= de.size() ? de.get(n - 1) : Map.of();
                r.put("id" + n, Servidor.texto(e.get("id")));
                r.put("nombre" + n, Servidor.texto(e.get("nombre")));
                r.put("imagen" + n, Servidor.texto(e.get("catimg")));
                r.put("lat" + n, Servidor.texto(e.get("lat")));
                r.put("lon" + n, Servidor.texto(e.get("lon")));
                r.put("free" + n, Servidor.texto(e.get("nfree")));
            }
            p.studentsinfo(List.of(r));
        });
        // idioma, cat = a category's name: the events of that category by date.
        Servidor.en("rellenarecomienda.php", p ->
                p.studentsinfo(porFecha(Servidor.filas("eventos", "cat", p.p("cat"))),
                        "id", "nombre", "hora", "fecha", "catimg", "cat", "lat", "lon", "nfree"));
        // ID, token: records the reminder of that event for that token (once); {respuesta} says
        // so. An id that the data lacks gives an empty list.
        Servidor.en("reminder.php", p -> {
            Map<String, Object> e = Servidor.fila("eventos", "id", p.p("ID"));
            List<Map<String, Object>> r = new ArrayList<>();
            if (e != null) {
                String respuesta = "Ce rappel était déjà enregistré.";
                if (recordado(p.p("ID"), p.p("token")) == 0) {
                    Map<String, Object> f = new LinkedHashMap<>();
                    f.put("evento", p.p("ID"));
                    f.put("token", p.p("token"));
                    f.put("fecha", LocalDateTime.now().withNano(0).toString());
                    Servidor.tabla("recordatorios").add(f);
                    respuesta = "Rappel enregistré : " + e.get("nombre") + ", le " + e.get("fecha") + " à " + e.get("hora") + ".";
                }
                r.add(Map.of("respuesta", respuesta));
            }
            p.studentsinfo(r);
        });
        // txtid, mas, usuario, master, quedice, verify = the screen's hash of usuario + its host's
        // salt: records the report of the event; {respuesta} says so. A wrong verify or an id
        // that the data lacks gives an empty list.
        Servidor.en("denuncia.php", p -> {
            String sal = SAL.get(p.host);
            List<Map<String, Object>> r = new ArrayList<>();
            if (sal != null && verify(p.p("usuario") + sal).equals(p.p("verify"))
                    && Servidor.fila("eventos", "id", p.p("txtid")) != null) {
                Map<String, Object> f = new LinkedHashMap<>();
                for (String c : new String[] {"mas", "usuario", "master", "quedice"}) f.put(c, p.p(c));
                f.put("evento", p.p("txtid"));
                f.put("fecha", LocalDateTime.now().withNano(0).toString());
                Servidor.tabla("denuncias").add(f);
                r.add(Map.of("respuesta", "Merci " + p.p("usuario") + ", votre signalement a été reçu."));
            }
            p.studentsinfo(r);
        });
    }

    /**
     * ID (token, idioma): that event's details, siremin "1" when the token has its reminder. An id
     * that the data lacks gives one row of empty fields (siremin "0"), which the screens take for
     * "no event". Without ID: the list of {@link #lista}.
     */
    private static void rellenaguia(Servidor.Peticion p) throws IOException {
        if (!p.parametros.containsKey("ID")) {
            lista(p);
            return;
        }
        Map<String, Object> e = Servidor.fila("eventos", "id", p.p("ID"));
        Map<String, Object> r = new LinkedHashMap<>();
        for (String c : DETALLE) r.put(c, e == null ? "" : Servidor.texto(e.get(c)));
        r.put("siremin", e == null ? "0" : String.valueOf(recordado(p.p("ID"), p.p("token"))));
        p.studentsinfo(List.of(r));
    }

    /**
     * idioma, and any of cat = a category's id, txtcherc = a text in the name (any case), fechan =
     * a date yyyy/M/d, place = a place's id: by date, the events whose category the language has
     * (table "categorias": id, idioma, nombre) and that match each filter sent; ncat is the
     * category's name in that language. A date that can't be read matches no event.
     */
    private static void lista(Servidor.Peticion p) throws IOException {
        String texto = p.p("txtcherc").toLowerCase(Locale.ROOT);
        List<Map<String, Object>> r = new ArrayList<>();
        for (Map<String, Object> e : porFecha(new ArrayList<>(Servidor.tabla("eventos")))) {
            Map<String, Object> categoria = null;
            for (Map<String, Object> c : Servidor.filas("categorias", "id", Servidor.texto(e.get("catno")))) {
                if (p.p("idioma").equals(Servidor.texto(c.get("idioma")))) categoria = c;
            }
            if (categoria == null
                    || p.parametros.containsKey("cat") && !p.p("cat").equals(Servidor.texto(e.get("catno")))
                    || p.parametros.containsKey("place") && !p.p("place").equals(Servidor.texto(e.get("place")))
                    || !Servidor.texto(e.get("nombre")).toLowerCase(Locale.ROOT).contains(texto)
                    || p.parametros.containsKey("fechan") && !Servidor.texto(e.get("fecha")).equals(fecha(p.p("fechan")))) {
                continue;
            }
            Map<String, Object> f = new LinkedHashMap<>(e);
            f.put("ncat", categoria.get("nombre"));
            r.add(f);
        }
        p.studentsinfo(r, "id", "nombre", "hora", "fecha", "cat", "ncat", "lat", "lon", "catimg", "nfree", "npremium");
    }

    /** The app's date yyyy/M/d as the data's yyyy-MM-dd, or null when it can't be read. */
    private static String fecha(String fechan) {
        try {
            return LocalDate.parse(fechan, DateTimeFormatter.ofPattern("uuuu/M/d")).toString();
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    /** 1 when the token has the event's reminder, else 0. */
    private static int recordado(String evento, String token) {
        for (Map<String, Object> f : Servidor.filas("recordatorios", "evento", evento)) {
            if (token.equals(Servidor.texto(f.get("token")))) return 1;
        }
        return 0;
    }

    private static List<Map<String, Object>> porFecha(List<Map<String, Object>> eventos) {
        eventos.sort(Comparator.comparing((Map<String, Object> e) -> Servidor.texto(e.get("fecha")))
                .thenComparing(e -> Servidor.texto(e.get("id"))));
        return eventos;
    }

    /** The screens' "verify": SHA-512 as a BigInteger in hex (leading zeros dropped), padded to 32. */
    private static String verify(String texto) {
        String sb = new BigInteger(Servidor.sha512(texto), 16).toString(16);
        while (sb.length() < 32) sb = "0" + sb;
        return sb;
    }
}
