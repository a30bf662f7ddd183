package backend;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The places: table "lugares" (the clients' places that Cuentas edits, by the client's id, and
 * the points of interest, whose ids are the events' place ids), with tipo "1" for a client's
 * business (its page is negocio; idcliente = its id) or "0" for a point of interest, visitas,
 * categoria = a category's name (table "categoriaspuntos"), img = a file in the places' photo
 * folder. The members' votes on places: table "votoslugares" (lugar, mail = the free member's
 * mail, voto 1-5).
 */
final class Negocios {

    private Negocios() {
    }

    static void registrar() {
        Servidor.en("rellenapuntosr.php", p -> {
            if (p.parametros.containsKey("IDR")) {
                lugar(p);
            } else {
                categoria(p);
            }
        });
    }

    /**
     * IDR = the place's id, idioma, verify = the date hash, send = the member's mail (prefs "666",
     * "" when not registered): the place, its visits counted with this one, its products', offers'
     * and events' numbers, its average vote, and that member's own vote (idusuario = the member's
     * mail, which the app sends back to calificalugar.php). A wrong verify or a place that the data
     * lacks gives one row of empty fields and zeros, which the screens take for no place.
     */
    private static void lugar(Servidor.Peticion p) throws java.io.IOException {
        Map<String, Object> l = Servidor.fila("lugares", "id", p.p("IDR"));
        Map<String, Object> f = new LinkedHashMap<>();
        for (String c : new String[] {"numeroprod", "noeventos", "nooferta", "rating", "sivoto", "suvoto"}) f.put(c, "0");
        if (l != null && Servidor.fechaValida(p.p("verify"))) {
            l.put("visitas", Long.parseLong(Servidor.texto(l.get("visitas"))) + 1);
            String id = Servidor.texto(l.get("id"));
            String idcliente = idcliente(l);
            Map<String, Object> miembro = p.p("send").isEmpty() ? null : Usuarios.buscar("mail", p.p("send"));
            Map<String, Object> suyo = miembro == null ? null : voto(id, Servidor.texto(miembro.get("mail")));
            f.putAll(l);
            f.put("nombre", l.get("empresa"));
            f.put("telefonos", l.get("telefono"));
            f.put("imgrp", imagen(l));
            f.put("idcliente", idcliente);
            f.put("numeroprod", Servidor.filas("productos", "idcliente", idcliente).size());
            f.put("noeventos", Servidor.filas("eventos", "place", id).size());
            f.put("nooferta", ofertasDe(idcliente).size());
            f.put("rating", promedio(id));
            f.put("sivoto", suyo == null ? "0" : "1");
            f.put("suvoto", suyo == null ? "0" : Servidor.texto(suyo.get("voto")));
            f.put("idusuario", miembro == null ? "" : miembro.get("mail"));
        }
        p.studentsinfo(List.of(f), "numeroprod", "direccion", "nombre", "descripcion", "imgrp", "categoria", "telefonos",
                "link", "facebook", "slogan", "messenger", "noeventos", "nooferta", "idcliente", "visitas", "rating",
                "sivoto", "suvoto", "idusuario", "alertaImg", "alertaLink", "alertaTitulo", "alertaDesc");
    }

    /**
     * id = a category's id, verify = the date hash: the places of that category (its name in any
     * language), by name; with how=1, by distance from lat, lon. tipo "1" marks a client's
     * business. A wrong verify or a category that the data lacks gives an empty list.
     */
    private static void categoria(Servidor.Peticion p) throws java.io.IOException {
        List<Map<String, Object>> r = new ArrayList<>();
        List<Map<String, Object>> nombres = Servidor.filas("categoriaspuntos", "id", p.p("id"));
        if (Servidor.fechaValida(p.p("verify"))) {
            for (Map<String, Object> l : Servidor.tabla("lugares")) {
                for (Map<String, Object> c : nombres) {
                    if (Servidor.texto(c.get("nombre")).equalsIgnoreCase(Servidor.texto(l.get("categoria")))) {
                        Map<String, Object> f = new LinkedHashMap<>(l);
                        f.put("nombre", l.get("empresa"));
                        f.put("imgrp", imagen(l));
                        r.add(f);
                        break;
                    }
                }
            }
        }
        if (p.p("how").equals("1")) {
            double lat = Double.parseDouble(p.p("lat"));
            double lon = Double.parseDouble(p.p("lon"));
            r.sort(Comparator.comparingDouble(f -> distancia(lat, lon,
                    Double.parseDouble(Servidor.texto(f.get("lat"))), Double.parseDouble(Servidor.texto(f.get("lon"))))));
        } else {
            r.sort(Comparator.comparing(f -> Servidor.texto(f.get("nombre")).toLowerCase()));
        }
        p.studentsinfo(r, "id", "nombre", "lat", "lon", "tipo", "imgrp");
    }

    /** The client whose business the place is ("0" for a point of interest). */
    static String idcliente(Map<String, Object> lugar) {
        return "1".equals(Servidor.texto(lugar.get("tipo"))) ? Servidor.texto(lugar.get("id")) : "0";
    }

    /** The place's photo, in the clients' photo folder (as inclgr.php gives it). */
    static String imagen(Map<String, Object> lugar) {
        return "http://www.jadore-montreal.com/imgclient/" + Servidor.texto(lugar.get("img"));
    }

    /** The offers of that client (tipo "0"). */
    static List<Map<String, Object>> ofertasDe(String idcliente) {
        List<Map<String, Object>> r = new ArrayList<>();
        for (Map<String, Object> o : Servidor.filas("ofertas", "idcliente", idcliente)) {
            if ("0".equals(Servidor.texto(o.get("tipo")))) r.add(o);
        }
        return r;
    }

    private static Map<String, Object> voto(String lugar, String mail) {
        for (Map<String, Object> v : Servidor.filas("votoslugares", "lugar", lugar)) {
            if (mail.equalsIgnoreCase(Servidor.texto(v.get("mail")))) return v;
        }
        return null;
    }

    /** The place's average vote, rounded to an integer ("0" with no votes). */
    private static String promedio(String lugar) {
        List<Map<String, Object>> votos = Servidor.filas("votoslugares", "lugar", lugar);
        if (votos.isEmpty()) return "0";
        double suma = 0;
        for (Map<String, Object> v : votos) suma += Double.parseDouble(Servidor.texto(v.get("voto")));
        return String.valueOf(Math.round(suma / votos.size()));
    }

    /** Great-circle distance in km. */
    private static double distancia(double lat1, double lon1, double lat2, double lon2) {
        double dlat = Math.toRadians(lat2 - lat1);
        double dlon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dlat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dlon / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
