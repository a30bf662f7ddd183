package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Reads the seed data files and writes the replies: plain JSON, JDK only. */
public final class Json {

    private final String s;
    private int i;

    private Json(String s) {
        this.s = s;
    }

    public static Object leer(String texto) {
        Json j = new Json(texto);
        Object valor = j.valor();
        j.blancos();
        if (j.i != texto.length()) throw j.error();
        return valor;
    }

    private Object valor() {
        blancos();
        if (i >= s.length()) throw error();
        char c = s.charAt(i);
        if (c == '{') {
            Map<String, Object> objeto = new LinkedHashMap<>();
            i++;
            blancos();
            if (s.charAt(i) == '}') { i++; return objeto; }
            while (true) {
                blancos();
                String clave = cadena();
                blancos();
                esperar(':');
                objeto.put(clave, valor());
                blancos();
                if (s.charAt(i++) == '}') return objeto;
                if (s.charAt(i - 1) != ',') throw error();
            }
        }
        if (c == '[') {
            List<Object> lista = new ArrayList<>();
            i++;
            blancos();
            if (s.charAt(i) == ']') { i++; return lista; }
            while (true) {
                lista.add(valor());
                blancos();
                if (s.charAt(i++) == ']') return lista;
                if (s.charAt(i - 1) != ',') throw error();
            }
        }
        if (c == '"') return cadena();
        if (s.startsWith("true", i)) { i += 4; return Boolean.TRUE; }
        if (s.startsWith("false", i)) { i += 5; return Boolean.FALSE; }
        if (s.startsWith("null", i)) { i += 4; return null; }
        int inicio = i;
        while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
        if (inicio == i) throw error();
        String numero = s.substring(inicio, i);
        if (numero.matches("-?\\d+")) return Long.parseLong(numero);
        return Double.parseDouble(numero);
    }

    private String cadena() {
        esperar('"');
        StringBuilder sb = new StringBuilder();
        while (true) {
            char c = s.charAt(i++);
            if (c == '"') return sb.toString();
            if (c != '\\') { sb.append(c); continue; }
            char e = s.charAt(i++);
            switch (e) {
                case 'n': sb.append('\n'); break;
                case 't': sb.append('\t'); break;
                case 'r': sb.append('\r'); break;
                case 'b': sb.append('\b'); break;
                case 'f': sb.append('\f'); break;
                case 'u': sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
                default: sb.append(e);
            }
        }
    }

    private void esperar(char c) {
        if (i >= s.length() || s.charAt(i) != c) throw error();
        i++;
    }

    private void blancos() {
        while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
    }

    private IllegalArgumentException error() {
        return new IllegalArgumentException("bad JSON at " + i);
    }

    /** Writes maps, lists, strings, numbers, booleans and null as JSON. */
    public static String escribir(Object valor) {
        StringBuilder sb = new StringBuilder();
        escribir(valor, sb);
        return sb.toString();
    }

    private static void escribir(Object valor, StringBuilder sb) {
        if (valor instanceof Map) {
            sb.append('{');
            boolean primero = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) valor).entrySet()) {
                if (!primero) sb.append(',');
                primero = false;
                escribir(String.valueOf(e.getKey()), sb);
                sb.append(':');
                escribir(e.getValue(), sb);
            }
            sb.append('}');
        } else if (valor instanceof List) {
            sb.append('[');
            boolean primero = true;
            for (Object v : (List<?>) valor) {
                if (!primero) sb.append(',');
                primero = false;
                escribir(v, sb);
            }
            sb.append(']');
        } else if (valor instanceof String) {
            sb.append('"');
            for (char c : ((String) valor).toCharArray()) {
                if (c == '"' || c == '\\') sb.append('\\').append(c);
                else if (c == '\n') sb.append("\\n");
                else if (c == '\r') sb.append("\\r");
                else if (c == '\t') sb.append("\\t");
                else if (c < ' ') sb.append(String.format("\\u%04x", (int) c));
                else sb.append(c);
            }
            sb.append('"');
        } else {
            sb.append(valor);
        }
    }
}
