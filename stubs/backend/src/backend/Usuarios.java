package backend;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

/**
 * The free members' accounts (table "usuarios": usuario, mail, pass, sexo, idioma, basura = the
 * device's token, invitado = the invitation code given at sign-up, codigo = the activation code,
 * activo "0"/"1", invita = the member's own invitation code) and the screen's "how it's done"
 * video (table "comosehace": identifica, ahora). What the real server sends by mail goes to the
 * outbox file target/buzon.txt, one line per mail.
 */
final class Usuarios {

    static final Path BUZON = Paths.get("target/buzon.txt");
    private static final Random AZAR = new Random();

    private Usuarios() {
    }

    static void registrar() {
        // GET identifca: the "how it's done" rows of that placement.
        Servidor.en("pedircmosehace.php", p ->
                p.studentsinfo(Servidor.filas("comosehace", "identifica", p.p("identifca")), "ahora"));
        // POST usuario, mailadd, pass1, sexo, idioma, basura, invita, verify = sha512(usuario + "mafer"):
        // "1" mail already used, "3" name taken, "4" unknown invitation code, "2" created and
        // the activation code mailed.
        Servidor.en("addusuariogratuit.php", p -> {
            if (!Servidor.sha512(p.p("usuario") + "mafer").equals(p.p("verify"))) {
                p.texto("");
            } else if (buscar("mail", p.p("mailadd")) != null) {
                p.texto("1");
            } else if (buscar("usuario", p.p("usuario")) != null) {
                p.texto("3");
            } else if (!p.p("invita").isEmpty() && buscar("invita", p.p("invita")) == null) {
                p.texto("4");
            } else {
                Map<String, Object> u = new LinkedHashMap<>();
                u.put("usuario", p.p("usuario"));
                u.put("mail", p.p("mailadd"));
                u.put("pass", p.p("pass1"));
                u.put("sexo", p.p("sexo"));
                u.put("idioma", p.p("idioma"));
                u.put("basura", p.p("basura"));
                u.put("invitado", p.p("invita"));
                u.put("codigo", String.valueOf(100000 + AZAR.nextInt(900000)));
                u.put("activo", "0");
                String invita;
                do {
                    StringBuilder c = new StringBuilder();
                    for (int i = 0; i < 8; i++) c.append("ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(AZAR.nextInt(32)));
                    invita = c.toString();
                } while (buscar("invita", invita) != null);
                u.put("invita", invita);
                Servidor.tabla("usuarios").add(u);
                enviar(p.p("mailadd"), "Votre code d'activation",
                        "Bonjour " + p.p("usuario") + ", votre code d'activation est " + u.get("codigo") + ".");
                p.texto("2");
            }
        });
        // POST mail, pass, codigo: "0" unknown mail, "1" wrong password, "2" the account is not
        // active and the code is missing or wrong, "3" activated now with the code, "4" already active.
        Servidor.en("entrargratuit.php", p -> {
            Map<String, Object> u = buscar("mail", p.p("mail"));
            if (u == null) {
                p.texto("0");
            } else if (!p.p("pass").equals(Servidor.texto(u.get("pass")))) {
                p.texto("1");
            } else if ("1".equals(Servidor.texto(u.get("activo")))) {
                p.texto("4");
            } else if (p.p("codigo").equals(Servidor.texto(u.get("codigo")))) {
                u.put("activo", "1");
                p.texto("3");
            } else {
                p.texto("2");
            }
        });
        // POST mail: the member's user name ("" for an unknown mail).
        Servidor.en("pedirgratuit.php", p -> p.texto(campo(p.p("mail"), "usuario")));
        // POST mail: the member's own invitation code ("" for an unknown mail).
        Servidor.en("pedirin.php", p -> p.texto(campo(p.p("mail"), "invita")));
        // POST mails, pass = sha512(mails + "mafer"): "0" unknown mail, "1" the password mailed.
        Servidor.en("sendusuariogratuit.php", p -> {
            Map<String, Object> u = buscar("mail", p.p("mails"));
            if (!Servidor.sha512(p.p("mails") + "mafer").equals(p.p("pass"))) {
                p.texto("");
            } else if (u == null) {
                p.texto("0");
            } else {
                enviar(Servidor.texto(u.get("mail")), "Votre mot de passe",
                        "Bonjour " + Servidor.texto(u.get("usuario")) + ", votre mot de passe est " + Servidor.texto(u.get("pass")) + ".");
                p.texto("1");
            }
        });
    }

    /** The member whose field equals the value, case aside, or null. */
    static Map<String, Object> buscar(String campo, String valor) {
        for (Map<String, Object> u : Servidor.tabla("usuarios")) {
            if (valor.equalsIgnoreCase(Servidor.texto(u.get(campo)))) return u;
        }
        return null;
    }

    private static String campo(String mail, String campo) {
        Map<String, Object> u = buscar("mail", mail);
        return u == null ? "" : Servidor.texto(u.get(campo));
    }

    /** Appends a mail to the outbox: "date | À : mail | Objet : subject | text". */
    static void enviar(String a, String objet, String texto) throws IOException {
        Files.createDirectories(BUZON.getParent());
        String linea = LocalDateTime.now().withNano(0) + " | À : " + a + " | Objet : " + objet + " | " + texto + "\n";
        Files.write(BUZON, linea.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }
}
