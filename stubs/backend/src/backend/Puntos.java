package backend;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What is near a point: the events (table "eventos", see Eventos) and the places (table
 * "lugares", see Negocios) within a distance of it, nearest first.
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
                r.add(fila(e, "nombre", EVENTO, lat, lon));
            }
            for (Map<String, Object> l : Servidor.tabla("lugares")) {
                r.add(fila(l, "empresa", Negocios.imagen(l), lat, lon));
            }
            r.removeIf(f -> (double) f.get("km") > dis);
            r.sort(Comparator.comparingDouble(f -> (double) f.get("km")));
            p.studentsinfo(r, "id", "nombre", "lat", "lon", "imgrp");
        });
    }

    /** The row of an event or place, with its distance from lat/lon in km. */
    private static Map<String, Object> fila(Map<String, Object> de, String nombre, String imgrp, double lat, double lon) {
        Map<String, Object> f = new LinkedHashMap<>();
        f.put("id", de.get("id"));
        f.put("nombre", de.get(nombre));
        f.put("lat", de.get("lat"));
        f.put("lon", de.get("lon"));
        f.put("imgrp", imgrp);
        double la = Double.parseDouble(Servidor.texto(de.get("lat")));
        double lo = Double.parseDouble(Servidor.texto(de.get("lon")));
        f.put("km", Negocios.distancia(lat, lon, la, lo));
        return f;
    }
}
