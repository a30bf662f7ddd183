package backend;

import java.io.IOException;
import java.time.LocalDateTime;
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
 * mail, voto 1-5). The offers: table "ofertas" (id, tipo "0" a client's offer: idcliente, titulo,
 * oferta = its text, imagen, twitter; tipo "1" a free offer: nempresa = who offers it, titulo,
 * oferta, imagen, color) and their reports (table "denunciasofertas").
 */
final class Negocios {

    private static final Votos VOTOS = new Votos("votoslugares", "lugar", "lugares");

    private Negocios() {
    }

    static void registrar() {
        // A place's page (IDR=) or a category's places (id=).
        Servidor.en("rellenapuntosr.php", p -> {
            if (p.parametros.containsKey("IDR")) {
                lugar(p);
            } else {
                categoria(p);
            }
        });
        // POST mail, verify, idart = the place, nvovoto: the member's vote and the new average.
        Servidor.en("calificalugar.php", VOTOS::calificar);
        // GET id: the place's Facebook page (its name and the link to its page); a place that the
        // data lacks, or has no page, gives an empty page.
        Servidor.en("facebookCli.php", p -> {
            Map<String, Object> l = Servidor.fila("lugares", "id", p.p("id"));
            String pagina = "";
            if (l != null && !Servidor.texto(l.get("facebook")).isEmpty()) {
                String enlace = "https://www.facebook.com/" + Servidor.texto(l.get("facebook"));
                pagina = "<h1>" + Servidor.texto(l.get("empresa")) + "</h1><p><a href=\"" + enlace + "\">" + enlace + "</a></p>";
            }
            p.texto("<html><body>" + pagina + "</body></html>");
        });

        // GET idioma, numcliente (optional): the offers of that client, else every offer, the
        // clients' (tipo "0", nempresa = the client's place) and the free ones (tipo "1"), by id.
        Servidor.en("rellenaofertas.php", p -> {
            List<Map<String, Object>> r = new ArrayList<>();
            for (Map<String, Object> o : p.p("numcliente").isEmpty() ? Servidor.tabla("ofertas") : ofertasDe(p.p("numcliente"))) {
                Map<String, Object> f = oferta(o);
                f.put("desc", o.get("oferta"));
                r.add(f);
            }
            r.sort(Comparator.comparingInt(f -> Integer.parseInt(Servidor.texto(f.get("id")))));
            p.studentsinfo(r, "id", "nempresa", "titulo", "desc", "imagen", "tipo");
        });
        // GET ID, idioma: a client's offer with its client's place (web, facebook, tel, lat, lon,
        // img = the place's photo). An id that the data lacks, or a free offer's, gives one row of
        // empty fields with idcliente "0", which the screen takes for no client.
        Servidor.en("rellenaofertasres.php", p -> {
            Map<String, Object> o = Servidor.fila("ofertas", "id", p.p("ID"));
            Map<String, Object> f = new LinkedHashMap<>();
            f.put("idcliente", "0");
            if (o != null && "0".equals(Servidor.texto(o.get("tipo")))) {
                Map<String, Object> l = Servidor.fila("lugares", "id", Servidor.texto(o.get("idcliente")));
                f = oferta(o);
                if (l != null) {
                    f.put("web", l.get("link"));
                    f.put("facebook", l.get("facebook"));
                    f.put("tel", l.get("telefono"));
                    f.put("lat", l.get("lat"));
                    f.put("lon", l.get("lon"));
                    f.put("img", imagen(l));
                }
            }
            p.studentsinfo(List.of(f), "id", "nempresa", "titulo", "oferta", "web", "facebook", "twitter", "tel",
                    "idcliente", "imagen", "lat", "lon", "img");
        });
        // GET idioma, sys: a free offer (tipo "1"): img, descripfr = its text, color "1" for
        // black text, "0" for white. An id that the data lacks gives an empty list.
        Servidor.en("getanunciofree.php", p -> {
            List<Map<String, Object>> r = new ArrayList<>();
            Map<String, Object> o = Servidor.fila("ofertas", "id", p.p("sys"));
            if (o != null && "1".equals(Servidor.texto(o.get("tipo")))) {
                Map<String, Object> f = new LinkedHashMap<>(o);
                f.put("img", o.get("imagen"));
                f.put("descripfr", o.get("oferta"));
                r.add(f);
            }
            p.studentsinfo(r, "img", "descripfr", "color");
        });
        // POST correo, idoferta, opcion = the reason 1-3: records the report (table
        // "denunciasofertas": idoferta, correo, opcion, fecha) and mails its receipt to the
        // reporter; "1", or "0" with no mail, an offer that the data lacks or another reason.
        Servidor.en("envoyermaildenuncia.php", p -> {
            Map<String, Object> o = Servidor.fila("ofertas", "id", p.p("idoferta"));
            if (o == null || p.p("correo").isEmpty() || !p.p("opcion").matches("[123]")) {
                p.texto("0");
                return;
            }
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("idoferta", p.p("idoferta"));
            d.put("correo", p.p("correo"));
            d.put("opcion", p.p("opcion"));
            d.put("fecha", LocalDateTime.now().withNano(0).toString());
            Servidor.tabla("denunciasofertas").add(d);
            Usuarios.enviar(p.p("correo"), "Votre signalement", "Nous avons reçu votre signalement de l'offre « "
                    + Servidor.texto(o.get("titulo")) + " » (motif " + p.p("opcion") + ") et allons l'examiner.");
            p.texto("1");
        });
    }

    /**
     * IDR = the place's id, idioma, verify = the date hash, send = the member's mail (prefs "666",
     * "" when not registered): the place, its visits counted with this one, its products', offers'
     * and events' numbers, its average vote, and that member's own vote (idusuario = the member's
     * mail, which the app sends back to calificalugar.php). A wrong verify or a place that the data
     * lacks gives one row of empty fields and zeros, which the screens take for no place.
     */
    private static void lugar(Servidor.Peticion p) throws IOException {
        Map<String, Object> l = Servidor.fila("lugares", "id", p.p("IDR"));
        Map<String, Object> f = new LinkedHashMap<>();
        for (String c : new String[] {"numeroprod", "noeventos", "nooferta", "rating", "sivoto", "suvoto"}) f.put(c, "0");
        if (l != null && Servidor.fechaValida(p.p("verify"))) {
            l.put("visitas", Long.parseLong(Servidor.texto(l.get("visitas"))) + 1);
            String id = Servidor.texto(l.get("id"));
            String idcliente = idcliente(l);
            Map<String, Object> miembro = p.p("send").isEmpty() ? null : Usuarios.buscar("mail", p.p("send"));
            Map<String, Object> suyo = miembro == null ? null : VOTOS.de(id, Servidor.texto(miembro.get("mail")));
            f.putAll(l);
            f.put("nombre", l.get("empresa"));
            f.put("telefonos", l.get("telefono"));
            f.put("imgrp", imagen(l));
            f.put("idcliente", idcliente);
            f.put("numeroprod", Servidor.filas("productos", "idcliente", idcliente).size());
            f.put("noeventos", Servidor.filas("eventos", "place", id).size());
            f.put("nooferta", ofertasDe(idcliente).size());
            f.put("rating", VOTOS.promedio(id));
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
    private static void categoria(Servidor.Peticion p) throws IOException {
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

    /** An offer's row with nempresa: the client's place's name for a client's offer. */
    private static Map<String, Object> oferta(Map<String, Object> o) {
        Map<String, Object> f = new LinkedHashMap<>(o);
        Map<String, Object> l = Servidor.fila("lugares", "id", Servidor.texto(o.get("idcliente")));
        if ("0".equals(Servidor.texto(o.get("tipo"))) && l != null) f.put("nempresa", l.get("empresa"));
        return f;
    }

    /** The client whose business the place is ("0" for a point of interest). */
    private static String idcliente(Map<String, Object> lugar) {
        return "1".equals(Servidor.texto(lugar.get("tipo"))) ? Servidor.texto(lugar.get("id")) : "0";
    }

    /** The place's photo, in the clients' photo folder (as inclgr.php gives it); for every list of places. */
    static String imagen(Map<String, Object> lugar) {
        return "http://www.jadore-montreal.com/imgclient/" + Servidor.texto(lugar.get("img"));
    }

    /** The offers of that client (tipo "0"). */
    private static List<Map<String, Object>> ofertasDe(String idcliente) {
        List<Map<String, Object>> r = new ArrayList<>();
        for (Map<String, Object> o : Servidor.filas("ofertas", "idcliente", idcliente)) {
            if ("0".equals(Servidor.texto(o.get("tipo")))) r.add(o);
        }
        return r;
    }

    /** Great-circle distance in km. */
    static double distancia(double lat1, double lon1, double lat2, double lon2) {
        double dlat = Math.toRadians(lat2 - lat1);
        double dlon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dlat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dlon / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
