package backend;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The free members' votes on the pages that they rate (an artist's, a place's, a workshop): one table per
 * kind of page, one vote per member and page (the page's id in its own field, mail = the
 * member's mail, voto 1-5).
 */
final class Votos {

    private final String tabla;
    private final String campo;
    private final String paginas;

    /** The votes in table {@code tabla}, whose field {@code campo} holds the id of a row of {@code paginas}. */
    Votos(String tabla, String campo, String paginas) {
        this.tabla = tabla;
        this.campo = campo;
        this.paginas = paginas;
    }

    /** That member's vote on the page (the mail compared case aside), or null. */
    Map<String, Object> de(String id, String mail) {
        for (Map<String, Object> v : Servidor.filas(tabla, campo, id)) {
            if (mail.equalsIgnoreCase(Servidor.texto(v.get("mail")))) return v;
        }
        return null;
    }

    /** The page's average vote, rounded to an integer ("0" with no votes). */
    String promedio(String id) {
        List<Map<String, Object>> votos = Servidor.filas(tabla, campo, id);
        if (votos.isEmpty()) return "0";
        double suma = 0;
        for (Map<String, Object> v : votos) suma += Double.parseDouble(Servidor.texto(v.get("voto")));
        return String.valueOf(Math.round(suma / votos.size()));
    }

    /**
     * POST mail = a free member's mail, verify = the date hash, idart = the page, nvovoto = 1-5:
     * records the member's vote (a second vote replaces the first) and answers the page's new
     * average as an integer; "" for a wrong verify, an unknown member or page, or a vote out of
     * range.
     */
    void calificar(Servidor.Peticion p) throws IOException {
        int voto;
        try {
            voto = Integer.parseInt(p.p("nvovoto"));
        } catch (NumberFormatException e) {
            voto = 0;
        }
        Map<String, Object> miembro = p.p("mail").isEmpty() ? null : Usuarios.buscar("mail", p.p("mail"));
        if (!Servidor.fechaValida(p.p("verify")) || miembro == null
                || Servidor.fila(paginas, "id", p.p("idart")) == null || voto < 1 || voto > 5) {
            p.texto("");
            return;
        }
        String mail = Servidor.texto(miembro.get("mail"));
        Map<String, Object> v = de(p.p("idart"), mail);
        if (v == null) {
            v = new LinkedHashMap<>();
            v.put(campo, p.p("idart"));
            v.put("mail", mail);
            Servidor.tabla(tabla).add(v);
        }
        v.put("voto", String.valueOf(voto));
        p.texto(promedio(p.p("idart")));
    }
}
