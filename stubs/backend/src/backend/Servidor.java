package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's web backend (the PHP endpoints on the host names that the code names),
 * which can't be had here. One process answers every host name: plain HTTP on 127.0.0.1:80 and
 * HTTPS on 127.0.0.1:443. It reads the seed data in stubs/backend/datos (each *.json file holds
 * tables of rows), answers each endpoint from the data and the request's parameters, in the form
 * that the app parses, and keeps what the POSTs change until it stops. Any image path gets a plain
 * placeholder image.
 *
 * Usage: java -cp target/backend-classes backend.Servidor
 */
public final class Servidor {

    /** An endpoint: answers one request. */
    public interface Punto {
        void atender(Peticion p) throws Exception;
    }

    private static final Map<String, Punto> PUNTOS = new HashMap<>();
    private static final Map<String, List<Map<String, Object>>> TABLAS = new HashMap<>();

    private Servidor() {
    }

    public static void main(String[] args) throws Exception {
        char[] clave = "changeit".toCharArray();
        cargar(Paths.get("stubs/backend/datos"));
        Publicidad.registrar();
        Horoscopo.registrar();
        Usuarios.registrar();
        Comunidad.registrar();
        Emisiones.registrar();
        Eventos.registrar();
        Artistas.registrar();
        Cuentas.registrar();
        Avisos.registrar();
        Guia.registrar();
        Negocios.registrar();
        Puntos.registrar();

        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        http.createContext("/", Servidor::atender);
        http.start();

        KeyStore ks = KeyStore.getInstance("JKS");
        try (FileInputStream in = new FileInputStream("target/backend.jks")) {
            ks.load(in, clave);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, clave);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", Servidor::atender);
        https.start();
        System.out.println("backend listo");
    }

    @SuppressWarnings("unchecked")
    private static void cargar(Path carpeta) throws IOException {
        List<Path> archivos;
        try (Stream<Path> s = Files.list(carpeta)) {
            archivos = s.filter(f -> f.toString().endsWith(".json")).sorted().collect(Collectors.toList());
        }
        for (Path f : archivos) {
            Map<String, Object> tablas = (Map<String, Object>) Json.leer(Files.readString(f));
            for (Map.Entry<String, Object> t : tablas.entrySet()) {
                for (Object fila : (List<Object>) t.getValue()) {
                    tabla(t.getKey()).add((Map<String, Object>) fila);
                }
            }
        }
    }

    /** Registers the endpoint for a script name, e.g. "rellenaguia.php", on every host and folder. */
    public static void en(String script, Punto punto) {
        PUNTOS.put(script, punto);
    }

    /** The rows of a table of the data, as they stand now (changes are kept). */
    public static List<Map<String, Object>> tabla(String nombre) {
        return TABLAS.computeIfAbsent(nombre, k -> new ArrayList<>());
    }

    /** The rows of a table whose field equals the value (compared as text). */
    public static List<Map<String, Object>> filas(String tabla, String campo, String valor) {
        List<Map<String, Object>> r = new ArrayList<>();
        for (Map<String, Object> f : tabla(tabla)) {
            if (valor.equals(texto(f.get(campo)))) r.add(f);
        }
        return r;
    }

    /** The first row whose field equals the value, or null. */
    public static Map<String, Object> fila(String tabla, String campo, String valor) {
        List<Map<String, Object>> r = filas(tabla, campo, valor);
        return r.isEmpty() ? null : r.get(0);
    }

    public static String texto(Object valor) {
        if (valor == null) return "";
        if (valor instanceof Double && (Double) valor == Math.rint((Double) valor)) {
            return String.valueOf(((Double) valor).longValue());
        }
        return String.valueOf(valor);
    }

    /** Lowercase hex SHA-512 of the text, as the app computes its "verify" values. */
    public static String sha512(String texto) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-512").digest(texto.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The app's date "verify": SHA-512 of the device's date yyyy-MM-dd (a day either side for time zones). */
    public static boolean fechaValida(String verify) {
        LocalDate hoy = LocalDate.now();
        for (int d = -1; d <= 1; d++) {
            if (sha512(hoy.plusDays(d).toString()).equals(verify)) return true;
        }
        return false;
    }

    private static void atender(HttpExchange ex) throws IOException {
        try {
            Peticion p = new Peticion(ex);
            String ruta = ex.getRequestURI().getPath();
            String script = ruta.substring(ruta.lastIndexOf('/') + 1);
            System.out.println(ex.getRequestMethod() + " " + p.host + ex.getRequestURI() + " " + p.parametros);
            synchronized (Servidor.class) {
                Punto punto = PUNTOS.get(script);
                if (punto != null) {
                    punto.atender(p);
                } else if (script.matches("(?i).+\\.(jpe?g|png|gif|webp)")) {
                    p.imagen(ruta);
                } else {
                    p.responder(404, "text/plain", new byte[0]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace(System.out);
            byte[] b = ("error: " + e).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(500, b.length);
            ex.getResponseBody().write(b);
        } finally {
            ex.close();
        }
    }

    /** One request: its parameters (query string and form body) and the ways to answer it. */
    public static final class Peticion {
        public final HttpExchange ex;
        public final String host;
        public final Map<String, String> parametros = new LinkedHashMap<>();
        public final byte[] cuerpo;

        Peticion(HttpExchange ex) throws IOException {
            this.ex = ex;
            String h = ex.getRequestHeaders().getFirst("Host");
            this.host = h == null ? "" : h.replaceAll(":\\d+$", "");
            // The raw query's characters are the request's bytes (ISO-8859-1): read them as UTF-8.
            String consulta = ex.getRequestURI().getRawQuery();
            leerParametros(consulta == null ? null
                    : new String(consulta.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            this.cuerpo = ex.getRequestBody().readAllBytes();
            String tipo = ex.getRequestHeaders().getFirst("Content-Type");
            if (tipo == null || tipo.startsWith("application/x-www-form-urlencoded")) {
                leerParametros(new String(cuerpo, StandardCharsets.UTF_8));
            }
        }

        private void leerParametros(String texto) {
            if (texto == null || texto.isEmpty()) return;
            for (String par : texto.split("&")) {
                if (par.isEmpty()) continue;
                int igual = par.indexOf('=');
                String k = igual < 0 ? par : par.substring(0, igual);
                String v = igual < 0 ? "" : par.substring(igual + 1);
                try {
                    parametros.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
                } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
                    parametros.put(k, v);
                }
            }
        }

        /** A parameter's value, or "" when it was not sent. */
        public String p(String nombre) {
            String v = parametros.get(nombre);
            return v == null ? "" : v;
        }

        public void texto(String texto) throws IOException {
            responder(200, "text/html; charset=UTF-8", texto.getBytes(StandardCharsets.UTF_8));
        }

        /** Answers {"studentsinfo":[...]} with the given keys of each row (every key when none is given). */
        public void studentsinfo(List<Map<String, Object>> filas, String... claves) throws IOException {
            List<Map<String, Object>> salida = new ArrayList<>();
            for (Map<String, Object> f : filas) {
                if (claves.length == 0) {
                    salida.add(f);
                    continue;
                }
                Map<String, Object> fila = new LinkedHashMap<>();
                for (String c : claves) fila.put(c, Servidor.texto(f.get(c)));
                salida.add(fila);
            }
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("studentsinfo", salida);
            responder(200, "application/json; charset=UTF-8", Json.escribir(r).getBytes(StandardCharsets.UTF_8));
        }

        public void redirigir(String destino) throws IOException {
            ex.getResponseHeaders().set("Location", destino);
            responder(302, "text/plain", new byte[0]);
        }

        /** A plain placeholder image: one solid colour, which the path chooses. */
        public void imagen(String ruta) throws IOException {
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            Color color = Color.getHSBColor((ruta.hashCode() & 0xff) / 255f, 0.55f, 0.8f);
            for (int x = 0; x < 64; x++) {
                for (int y = 0; y < 64; y++) img.setRGB(x, y, color.getRGB());
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            responder(200, "image/png", out.toByteArray());
        }

        public void responder(int estado, String tipo, byte[] datos) throws IOException {
            ex.getResponseHeaders().set("Content-Type", tipo);
            ex.sendResponseHeaders(estado, datos.length == 0 ? -1 : datos.length);
            if (datos.length > 0) {
                try (OutputStream os = ex.getResponseBody()) {
                    os.write(datos);
                }
            }
        }
    }
}
