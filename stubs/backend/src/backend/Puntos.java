package backend;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * What is near a point: the events (table "eventos", see Eventos) and the places (table
 * "lugares", see Negocios) within a distance of it, nearest first; and the search by text over
 * the events, the places and the clients' offers (table "ofertas", see Negocios).
 */
final class Puntos {

    /** What the near-you list reads in imgrp as "this row is an event". */
    private static final String EVENTO = "evento3259000";

    private Puntos() {
    }

    static void registrar() {
        // lat, lon, dis = a distance in km: the events and the places within dis of lat/lon, by
        // distance (an event before its place): id, nombre, lat, lon, imgrp = the place's photo or
        // EVENTO. A point or distance that can't be read ("null") gives an empty list.
        Servidor.en("pressdemoiv1.php", p -> {
            List<Map<String, Object>> r = new ArrayList<>();
            double lat, lon, dis;
            try {
                lat = Double.parseDouble(p.p("lat"));
                lon = Double.parseDouble(p.p("lon"));
                dis = Double.parseDouble(p.p("dis"));
            } catch (NumberFormatException e) {
                p.studentsinfo(r);
                return;
            }
            for (Map<String, Object> e : Servidor.tabla("eventos")) {
                r.add(cerca(fila(e, "nombre", EVENTO), lat, lon));
            }
            for (Map<String, Object> l : Servidor.tabla("lugares")) {
                r.add(cerca(fila(l, "empresa", Negocios.imagen(l)), lat, lon));
            }
            r.removeIf(f -> (double) f.get("km") > dis);
            r.sort(Comparator.comparingDouble(f -> (double) f.get("km")));
            p.studentsinfo(r, "id", "nombre", "lat", "lon", "imgrp");
        });
        // dis = a text, lang: what holds the text in its name (any case), the events first, then
        // the places, then the offers, each in the data's order. idcat tells the kind: "0" an event
        // (imgrp EVENTO, cat = its category in lang; only the events whose category lang has),
        // "1" a place (imgrp = its photo, cat = its category in lang, else as the place names it),
        // "2" a client's offer (lat, lon = its client's place, cat = that place's name, imgrp = the
        // offer's image); the free offers have no place and are not searched.
        Servidor.en("rellenabusqueda.php", p -> {
            String texto = p.p("dis").toLowerCase(Locale.ROOT);
            List<Map<String, Object>> r = new ArrayList<>();
            for (Map<String, Object> e : Servidor.tabla("eventos")) {
                Object cat = nombreEn("categorias", Servidor.texto(e.get("catno")), p.p("lang"));
                if (cat != null) r.add(hallado(fila(e, "nombre", EVENTO), "0", cat));
            }
            for (Map<String, Object> l : Servidor.tabla("lugares")) {
                Map<String, Object> c = Servidor.fila("categoriaspuntos", "nombre", Servidor.texto(l.get("categoria")));
                Object cat = c == null ? null : nombreEn("categoriaspuntos", Servidor.texto(c.get("id")), p.p("lang"));
                r.add(hallado(fila(l, "empresa", Negocios.imagen(l)), "1", cat == null ? l.get("categoria") : cat));
            }
            for (Map<String, Object> o : Servidor.tabla("ofertas")) {
                Map<String, Object> l = Servidor.fila("lugares", "id", Servidor.texto(o.get("idcliente")));
                if (!"0".equals(Servidor.texto(o.get("tipo"))) || l == null) continue;
                Map<String, Object> f = hallado(fila(o, "titulo", Servidor.texto(o.get("imagen"))), "2", l.get("empresa"));
                f.put("lat", l.get("lat"));
                f.put("lon", l.get("lon"));
                r.add(f);
            }
            r.removeIf(f -> !Servidor.texto(f.get("nombre")).toLowerCase(Locale.ROOT).contains(texto));
            p.studentsinfo(r, "id", "nombre", "lat", "lon", "imgrp", "cat", "idcat");
        });
    }

    /** A row of the search, with its category and kind. */
    private static Map<String, Object> hallado(Map<String, Object> f, String idcat, Object cat) {
        f.put("cat", cat);
        f.put("idcat", idcat);
        return f;
    }

    /** The name in that language of a category (a table of id, idioma, nombre), or null. */
    private static Object nombreEn(String tabla, String id, String idioma) {
        for (Map<String, Object> c : Servidor.filas(tabla, "id", id)) {
            if (idioma.equals(Servidor.texto(c.get("idioma")))) return c.get("nombre");
        }
        return null;
    }

    /** The row of an event, place or offer: id, nombre, lat, lon, imgrp. */
    private static Map<String, Object> fila(Map<String, Object> de, String nombre, String imgrp) {
        Map<String, Object> f = new LinkedHashMap<>();
        f.put("id", de.get("id"));
        f.put("nombre", de.get(nombre));
        f.put("lat", de.get("lat"));
        f.put("lon", de.get("lon"));
        f.put("imgrp", imgrp);
        return f;
    }

    /** The row with its distance from lat/lon in km. */
    private static Map<String, Object> cerca(Map<String, Object> f, double lat, double lon) {
        double la = Double.parseDouble(Servidor.texto(f.get("lat")));
        double lo = Double.parseDouble(Servidor.texto(f.get("lon")));
        f.put("km", Negocios.distancia(lat, lon, la, lo));
        return f;
    }
}
