package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * What's new, the team, the weather alerts and the sponsored alert: the what's-new videos (table
 * "videos": idvideo, titulo), the festival teams (table "staff": id, quien = the team's id,
 * idioma, img, nombre, cargo), the weather alerts for Montreal (table "meteo": idioma, nombre)
 * and the sponsored alert (table "alertas": idioma, alertaTitulo, alertaImg, alertaLink).
 */
final class Avisos {

    private Avisos() {
    }

    static void registrar() {
        // GET idvideo: the page that the what's-new screen shows in its WebView, with the video.
        Servidor.en("repeticion.php", p -> {
            Map<String, Object> v = Servidor.fila("videos", "idvideo", p.p("idvideo"));
            if (v == null) {
                p.responder(404, "text/plain", new byte[0]);
                return;
            }
            p.texto("<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=device-width\">"
                    + "<title>" + Servidor.texto(v.get("titulo")) + "</title></head><body style=\"margin:0\">"
                    + "<iframe width=\"100%\" height=\"200\" frameborder=\"0\" allowfullscreen"
                    + " src=\"https://www.youtube.com/embed/" + Servidor.texto(v.get("idvideo")) + "\"></iframe>"
                    + "</body></html>");
        });
        // GET idioma, quien: the members of that team in that language.
        Servidor.en("rellenastaff.php", p ->
                p.studentsinfo(deIdioma(Servidor.filas("staff", "quien", p.p("quien")), p.p("idioma")),
                        "id", "img", "nombre", "cargo"));
        // GET idioma: the weather alerts in force, in that language.
        Servidor.en("pedirmeteo.php", p ->
                p.studentsinfo(Servidor.filas("meteo", "idioma", p.p("idioma")), "nombre"));
        // GET verify = sha512(device's date), idioma: the sponsored alert; a wrong date gives none.
        Servidor.en("rellenalaerta.php", p -> {
            List<Map<String, Object>> r = new ArrayList<>();
            if (Servidor.fechaValida(p.p("verify"))) r = Servidor.filas("alertas", "idioma", p.p("idioma"));
            p.studentsinfo(r, "alertaTitulo", "alertaImg", "alertaLink");
        });
    }

    private static List<Map<String, Object>> deIdioma(List<Map<String, Object>> filas, String idioma) {
        List<Map<String, Object>> r = new ArrayList<>();
        for (Map<String, Object> f : filas) {
            if (idioma.equals(Servidor.texto(f.get("idioma")))) r.add(f);
        }
        return r;
    }
}
