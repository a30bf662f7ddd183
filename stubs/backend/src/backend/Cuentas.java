package backend;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The staff, sellers, clients and artists' accounts and what they edit: table "cuentas" (id,
 * usuario, pass, tipo 0 staff / 1 seller / 2 client / 50 artist / 60-62 broadcaster, candado,
 * adeudos), "lugares" (a client's place, by the client's id), "categoriaspuntos" (id, idioma,
 * nombre: the categories of points), "famosos" (the artists' records, by the artist's id, which
 * their public pages show too; the editor also keeps contacto, costo, fechav), "catfamosos" (the
 * artists' categories: id, nombre), "productos" (id, idcliente, nomprod, precio, unidades,
 * descrip, img) and "direcciones" (the addresses the geocoder knows: calle, lat, lng). Uploaded
 * photos are kept in target/fotos and served under their new name.
 */
final class Cuentas {

    static final Path FOTOS = Paths.get("target/fotos");
    /** The shared secret of the product deletion's verify (SHA-512 of it). */
    private static final String SECRETO_PRODUCTOS = "YOUR_SHARED_SECRET";
    private static final String[] CAMPOS_LUGAR = {"usuario", "contacto", "empresa", "mail", "telefono", "direccion", "link",
        "descripcion", "slogan", "facebook", "tags", "categoria", "img", "messenger", "pago", "vencimiento", "lat", "lon",
        "obser", "pagado", "vendedor", "idmessface", "correoi", "passwordci"};
    private static final String[] CAMPOS_ARTISTA = {"nomoff", "contacto", "costo", "fechav", "fotop", "fondo1", "fondo2",
        "fondo3", "fondo4", "tag1", "tag2", "tag3", "tag4", "tag5", "tag6", "video", "facebook", "youtube", "twitter",
        "soundcloud", "instagram", "mail", "web", "tel", "mess", "idfan", "desces", "descen", "descfr", "logrof1", "logrof2",
        "logrof3", "logrof4", "logrof5", "logroe1", "logroe2", "logroe3", "logroe4", "logroe5", "logroi1", "logroi2",
        "logroi3", "logroi4", "logroi5"};
    private static int subidas;

    private Cuentas() {
    }

    static void registrar() {
        // POST quien, como: the account; exito "-1" unknown user, "0" wrong password, "1" in.
        Servidor.en("entrar.php", p -> {
            Map<String, Object> c = null;
            for (Map<String, Object> f : Servidor.tabla("cuentas")) {
                if (p.p("quien").equalsIgnoreCase(Servidor.texto(f.get("usuario")))) c = f;
            }
            Map<String, Object> r = new LinkedHashMap<>();
            for (String k : new String[] {"id", "tipo", "candado", "adeudos"}) r.put(k, "");
            if (c == null) {
                r.put("exito", "-1");
            } else if (!p.p("como").equals(Servidor.texto(c.get("pass")))) {
                r.put("exito", "0");
            } else {
                r.putAll(c);
                r.put("exito", "1");
            }
            p.studentsinfo(List.of(r), "id", "tipo", "exito", "candado", "adeudos");
        });

        // GET idioma, ID: the client's place; img as its URL in the clients' folder.
        Servidor.en("inclgr.php", p -> {
            List<Map<String, Object>> r = new ArrayList<>();
            for (Map<String, Object> f : Servidor.filas("lugares", "id", p.p("ID"))) {
                Map<String, Object> l = new LinkedHashMap<>(f);
                l.put("img", "http://www.jadore-montreal.com/imgclient/" + Servidor.texto(f.get("img")));
                r.add(l);
            }
            p.studentsinfo(r, CAMPOS_LUGAR);
        });
        // GET idioma: the categories of points in that language.
        Servidor.en("rellenapuntos.php", p ->
                p.studentsinfo(Servidor.filas("categoriaspuntos", "idioma", p.p("idioma")), "id", "nombre"));
        // POST image=data:image/...;base64,<data>: stores the photo of a place.
        Servidor.en("recevoirlafotoA.php", p -> recibirFoto(p, "imgclient"));
        // POST id, the place's fields, imagen (new or current photo), imagenA (the one before).
        Servidor.en("missajplace.php", p -> {
            Map<String, Object> l = Servidor.fila("lugares", "id", p.p("id"));
            if (l == null) {
                p.texto("Lieu introuvable");
                return;
            }
            String[][] campos = {{"empresa", "empresa"}, {"imagen", "img"}, {"tel", "telefono"}, {"latitud", "lat"},
                {"longitud", "lon"}, {"direccion", "direccion"}, {"descrip", "descripcion"}, {"categoria", "categoria"},
                {"link", "link"}, {"cliente", "contacto"}, {"email", "mail"}, {"tags", "tags"}, {"slog", "slogan"},
                {"pagfan", "facebook"}, {"messface", "messenger"}, {"obserceo", "obser"}, {"pagado", "pagado"},
                {"pago", "pago"}, {"idface", "idmessface"}, {"correoi", "correoi"}, {"passwordci", "passwordci"}};
            for (String[] c : campos) {
                if (p.parametros.containsKey(c[0])) l.put(c[1], p.p(c[0]));
            }
            p.texto("Vos données sont à jour");
        });
        // GET key, location: what the geocoder finds at that address; no location when it knows none.
        Servidor.en("address", Cuentas::geocodificar);

        // GET cat, verify (the date), lang: the artist's record; none for a wrong verify.
        Servidor.en("personnalite.php", p -> p.studentsinfo(Servidor.fechaValida(p.p("verify"))
                ? Servidor.filas("famosos", "id", p.p("cat")) : List.of(), CAMPOS_ARTISTA));
        // GET idioma: the artists' categories (names, as the artists' tags hold them).
        Servidor.en("rellenacatart.php", p -> p.studentsinfo(Servidor.tabla("catfamosos"), "nombre"));
        // POST idartista and the fields of one part of the record (title, categories, contact
        // data, descriptions, achievements): kept in the record; "1", or "0" for an unknown artist.
        Servidor.en("chtit.php", p -> p.texto(cambiarArtista(p, "nvotit", "nomoff") ? "1" : "0"));
        Servidor.en("chcat.php", p -> p.texto(cambiarArtista(p, "nvocat1", "tag1", "nvocat2", "tag2", "nvocat3", "tag3",
                "nvocat4", "tag4", "nvocat5", "tag5", "nvocat6", "tag6") ? "1" : "0"));
        Servidor.en("chdat.php", p -> p.texto(cambiarArtista(p, "video", "video", "facebook", "facebook", "youtube", "youtube",
                "twitter", "twitter", "soundcloud", "soundcloud", "instagram", "instagram", "mail", "mail",
                "telefono", "tel", "web", "web", "messenger", "mess", "clavemess", "idfan") ? "1" : "0"));
        Servidor.en("chdesc.php", p -> p.texto(cambiarArtista(p, "espanol", "desces", "frances", "descfr",
                "ingles", "descen") ? "1" : "0"));
        Servidor.en("chlog.php", p -> {
            List<String> pares = new ArrayList<>();
            for (String l : new String[] {"f", "e", "i"}) {
                for (int i = 1; i <= 5; i++) {
                    pares.add("nvolog" + l + i);
                    pares.add("logro" + l + i);
                }
            }
            p.texto(cambiarArtista(p, pares.toArray(new String[0])) ? "1" : "0");
        });
        // The contract's data (master mode); the screen shows the reply.
        Servidor.en("chdatart.php", p -> p.texto(cambiarArtista(p, "contacto", "contacto", "costo", "costo",
                "vencimiento", "fechav") ? "Contrat mis à jour" : "Artiste introuvable"));
        Servidor.en("recevoirlafotoartista.php", p -> recibirFoto(p, "perfil"));
        Servidor.en("recevoirlafotoartistaf.php", p -> recibirFoto(p, "fondos"));
        // POST idartista, fotonueva, fotovieja: the new profile photo.
        Servidor.en("chfotop.php", p -> p.texto(cambiarArtista(p, "fotonueva", "fotop") ? "1" : "0"));
        // POST idartista, fotonueva, fotovieja: the background whose photo was fotovieja (the first
        // empty one when it was empty) gets the new photo.
        Servidor.en("chfoto.php", p -> {
            Map<String, Object> a = Servidor.fila("famosos", "id", p.p("idartista"));
            for (int i = 1; a != null && i <= 4; i++) {
                if (p.p("fotovieja").equals(Servidor.texto(a.get("fondo" + i)))) {
                    a.put("fondo" + i, p.p("fotonueva"));
                    p.texto("1");
                    return;
                }
            }
            p.texto("0");
        });

        // GET idioma, cat: one product.
        Servidor.en("rellenaarticulo.php", p -> p.studentsinfo(Servidor.filas("productos", "id", p.p("cat")),
                "precio", "unidades", "descrip", "nomprod", "img"));
        // POST idioma, cat, verify: deletes the product.
        Servidor.en("borraarticulo.php", p -> {
            Map<String, Object> f = Servidor.fila("productos", "id", p.p("cat"));
            if (f != null && Servidor.sha512(SECRETO_PRODUCTOS).equals(p.p("verify"))) {
                Servidor.tabla("productos").remove(f);
                p.texto("1");
            } else {
                p.texto("0");
            }
        });
    }

    /**
     * Copies the parameters into the fields of the artist idartista, given as pairs (parameter,
     * field); false when the data has no such artist.
     */
    private static boolean cambiarArtista(Servidor.Peticion p, String... pares) {
        Map<String, Object> a = Servidor.fila("famosos", "id", p.p("idartista"));
        for (int i = 0; a != null && i < pares.length; i += 2) {
            if (p.parametros.containsKey(pares[i])) a.put(pares[i + 1], p.p(pares[i]));
        }
        return a != null;
    }

    /**
     * The upload: image=data:image/...;base64,<data>. Stores the image under a new name in
     * target/fotos/<carpeta>, serves it under that name, and answers {"status":"200","msg":name};
     * no image or no data gives status 400.
     */
    private static void recibirFoto(Servidor.Peticion p, String carpeta) throws IOException {
        String imagen = p.p("image");
        int coma = imagen.indexOf(',');
        byte[] datos = new byte[0];
        if (imagen.startsWith("data:image/") && coma > 0) {
            try {
                datos = Base64.getMimeDecoder().decode(imagen.substring(coma + 1));
            } catch (IllegalArgumentException e) {
                datos = new byte[0];
            }
        }
        if (datos.length == 0) {
            p.texto("{\"status\":\"400\",\"msg\":\"no image\"}");
            return;
        }
        String nombre = carpeta + "-" + System.currentTimeMillis() + "-" + (++subidas) + ".jpg";
        Path archivo = FOTOS.resolve(carpeta).resolve(nombre);
        Files.createDirectories(archivo.getParent());
        Files.write(archivo, datos);
        final byte[] guardada = datos;
        Servidor.en(nombre, q -> q.responder(200, "image/jpeg", guardada));
        p.texto("{\"status\":\"200\",\"msg\":\"" + nombre + "\"}");
    }

    /** The geocoder's answer (its JSON form): the known address found in the location asked for. */
    private static void geocodificar(Servidor.Peticion p) throws IOException {
        String buscada = normalizar(p.p("location"));
        List<Object> ubicaciones = new ArrayList<>();
        for (Map<String, Object> d : Servidor.tabla("direcciones")) {
            if (!buscada.isEmpty() && buscada.contains(normalizar(Servidor.texto(d.get("calle"))))) {
                Map<String, Object> punto = new LinkedHashMap<>();
                punto.put("lat", d.get("lat"));
                punto.put("lng", d.get("lng"));
                ubicaciones.add(Map.of("latLng", punto));
            }
        }
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("results", List.of(Map.of("locations", ubicaciones)));
        p.responder(200, "application/json; charset=UTF-8", Json.escribir(r).getBytes(StandardCharsets.UTF_8));
    }

    /** Lowercase, without accents, words split by single blanks. */
    private static String normalizar(String texto) {
        String s = Normalizer.normalize(texto, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
        return s.toLowerCase().replaceAll("[^a-z0-9]+", " ").trim();
    }
}
