package backend;

import java.util.List;
import java.util.Map;

/**
 * The ads that every screen shows (table "publicidad": id, identifica = the screen's placement,
 * idioma, imagen, link, clics) and their click counter.
 */
final class Publicidad {

    private Publicidad() {
    }

    static void registrar() {
        // POST idioma, email, apa, identifica: one line "<image URL> <ad id>"; the screens split
        // it at its last blank. An ad of the placement, else one for any placement (identifica "").
        Servidor.en("publicidad.php", p -> {
            Map<String, Object> ad = null;
            for (String identifica : new String[] {p.p("identifica"), ""}) {
                for (Map<String, Object> f : Servidor.filas("publicidad", "identifica", identifica)) {
                    if (ad == null && p.p("idioma").equals(Servidor.texto(f.get("idioma")))) ad = f;
                }
            }
            if (ad == null) {
                List<Map<String, Object>> todas = Servidor.filas("publicidad", "identifica", "");
                ad = todas.get(0);
            }
            p.texto(Servidor.texto(ad.get("imagen")) + " " + Servidor.texto(ad.get("id")));
        });
        // GET noreg=<ad id>&apareil=<n>: counts the click and sends the browser to the ad's link.
        Servidor.en("contadorclick.php", p -> {
            Map<String, Object> ad = Servidor.fila("publicidad", "id", p.p("noreg"));
            if (ad == null) {
                p.responder(404, "text/plain", new byte[0]);
                return;
            }
            ad.put("clics", Long.parseLong(Servidor.texto(ad.get("clics"))) + 1);
            p.redirigir(Servidor.texto(ad.get("link")));
        });
    }
}
