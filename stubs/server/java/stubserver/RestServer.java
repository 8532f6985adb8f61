/*
 * A plain stand-in for the app's REST server (AppData.SERVER_BASE_URI + "restapi/v1/"): a small
 * working replacement written from the app's callers. It keeps users, tokens, uploaded photos,
 * favourites and attendance in memory and answers from the seed data in seed.json. This file holds
 * the HTTP layer (routing, form and multipart parsing, images); Datos holds the state and queries.
 * Start: java -cp <classes>:<gson jar>:stubs/server/resources stubserver.RestServer [port]
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RestServer {

    private static final String API = "/restapi/v1/";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer server;
    private final ExecutorService hilos;
    private final Datos datos;

    private RestServer(HttpServer server, ExecutorService hilos) {
        this.server = server;
        this.hilos = hilos;
        this.datos = new Datos("http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    /**
     * Starts the server on 127.0.0.1; port 0 takes any free port.
     */
    public static RestServer start(int port) {
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            ExecutorService hilos = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stubserver");
                t.setDaemon(true);
                return t;
            });
            RestServer rs = new RestServer(server, hilos);
            server.createContext("/", rs::atender);
            server.setExecutor(hilos);
            server.start();
            return rs;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseUri() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        hilos.shutdownNow();
    }

    public static void main(String[] args) {
        RestServer rs = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(rs.getBaseUri());
    }

    private void atender(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/img/")) {
                imagen(ex, path.substring(5), datos.imagen(path.substring(5)));
                return;
            }
            if (!path.startsWith(API)) {
                enviar(ex, 404, "text/plain", "no encontrado".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String ruta = path.substring(API.length());
            if (ruta.startsWith("fotoany/usuario/")) {
                String nombre = ruta.substring("fotoany/usuario/".length());
                imagen(ex, nombre, datos.foto(nombre));
                return;
            }

            Map<String, String> campos = new HashMap<>();
            decodificar(ex.getRequestURI().getRawQuery(), campos);
            Fichero foto = new Fichero();
            if (ex.getRequestMethod().equals("POST")) {
                byte[] cuerpo = leer(ex.getRequestBody());
                String tipo = ex.getRequestHeaders().getFirst("Content-Type");
                if (tipo != null && tipo.toLowerCase().startsWith("multipart/form-data")) {
                    multipart(cuerpo, atributo(tipo, "boundary"), campos, foto);
                } else {
                    decodificar(new String(cuerpo, StandardCharsets.UTF_8), campos);
                }
            }
            String token = campos.get("token");
            String cabecera = ex.getRequestHeaders().getFirst("Authorization");
            if (token == null && cabecera != null) {
                token = cabecera.startsWith("Bearer ") ? cabecera.substring(7) : cabecera;
            }
            JsonObject respuesta = responder(ruta, campos, foto, token);
            enviar(ex, 200, "application/json; charset=utf-8", GSON.toJson(respuesta).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            enviar(ex, 500, "application/json; charset=utf-8",
                    GSON.toJson(Datos.error(String.valueOf(e))).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonObject responder(String ruta, Map<String, String> campos, Fichero foto, String token) {
        switch (ruta) {
            case "user/signup":
                return datos.signup(campos, foto.nombre, foto.datos);
            case "user/signin":
                return datos.signin(campos.get("email"), campos.get("password"));
            case "signinup":
                return datos.signinup(campos.get("email"));
            case "validuser":
                return datos.usuarioDeToken(token) != null ? Datos.ok(null) : Datos.error("Token no válido");
            case "tipoeventogenero":
                return datos.tipos(false);
            case "tipoeventomusica":
                return datos.tipos(true);
        }

        Integer usuario = datos.usuarioDeToken(token);
        if (usuario == null) {
            return Datos.error("Token no válido");
        }
        String[] p = ruta.split("/");
        int id = p.length > 0 && p[p.length - 1].matches("\\d+") ? Integer.parseInt(p[p.length - 1]) : -1;
        String base = id >= 0 ? ruta.substring(0, ruta.lastIndexOf('/')) : ruta;
        boolean proximos = "1".equals(campos.get("proximos"));
        boolean anteriores = "1".equals(campos.get("anteriores"));
        boolean hacer = "1".equals(campos.get("hacer"));

        if (id >= 0) {
            switch (base) {
                case "artista":
                    return datos.artista(usuario, id);
                case "evento":
                    return datos.evento(usuario, id);
                case "local":
                    return datos.local(usuario, id);
                case "evento/artista":
                    return datos.eventosDe(usuario, "artistas", id, proximos, anteriores);
                case "evento/local":
                    return datos.eventosDe(usuario, "local", id, proximos, anteriores);
                case "favorito/usuario/evento":
                    return datos.marcar(usuario, "favorito/evento", id, hacer);
                case "favorito/usuario/artista":
                    return datos.marcar(usuario, "favorito/artista", id, hacer);
                case "favorito/usuario/local":
                    return datos.marcar(usuario, "favorito/local", id, hacer);
                case "asistencia/usuario/evento":
                    return datos.marcar(usuario, "asistencia/evento", id, hacer);
            }
        } else {
            switch (ruta) {
                case "user/modify":
                    return datos.modify(usuario, campos, foto.nombre, foto.datos);
                case "artista/destacados":
                    return datos.artistasPremium(usuario);
                case "artista/allmin":
                    return datos.artistasMin();
                case "evento/destacados":
                    return datos.eventosDestacados(usuario);
                case "evento/getfiltered":
                    return datos.filtrar(usuario, campos);
                case "favorito/usuario/artistas":
                    return datos.artistasFavoritos(usuario);
                case "favorito/usuario/locales":
                    return datos.localesFavoritos(usuario);
                case "favorito/usuario/evento":
                    return datos.eventosFavoritos(usuario, proximos, anteriores);
            }
        }
        return Datos.error("Ruta desconocida: " + ruta);
    }

    private void imagen(HttpExchange ex, String nombre, byte[] datos) throws IOException {
        if (datos == null) {
            enviar(ex, 404, "text/plain", "no encontrada".getBytes(StandardCharsets.UTF_8));
        } else {
            enviar(ex, 200, nombre.toLowerCase().endsWith(".png") ? "image/png" : "image/jpeg", datos);
        }
    }

    private static void enviar(HttpExchange ex, int codigo, String tipo, byte[] cuerpo) throws IOException {
        ex.getResponseHeaders().set("Content-Type", tipo);
        ex.sendResponseHeaders(codigo, cuerpo.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(cuerpo);
        }
    }

    static byte[] leer(InputStream in) throws IOException {
        try (InputStream is = in) {
            return is.readAllBytes();
        }
    }

    private static void decodificar(String texto, Map<String, String> campos) throws IOException {
        if (texto == null || texto.isEmpty()) {
            return;
        }
        for (String par : texto.split("&")) {
            int i = par.indexOf('=');
            if (i > 0) {
                campos.put(URLDecoder.decode(par.substring(0, i), "UTF-8"), URLDecoder.decode(par.substring(i + 1), "UTF-8"));
            }
        }
    }

    private static String atributo(String texto, String nombre) {
        Matcher m = Pattern.compile("\\b" + nombre + "=\"?([^\";]*)\"?").matcher(texto);
        return m.find() ? m.group(1) : null;
    }

    /**
     * An uploaded file: its name and bytes, both null when none came.
     */
    private static class Fichero {
        String nombre;
        byte[] datos;
    }

    /**
     * Text parts go into campos; the first non-empty file part (whatever its field name) into foto.
     */
    private static void multipart(byte[] cuerpo, String boundary, Map<String, String> campos, Fichero foto) {
        String s = new String(cuerpo, StandardCharsets.ISO_8859_1);
        String separador = "--" + boundary;
        int i = s.indexOf(separador);
        while (i >= 0 && !s.startsWith("--", i + separador.length())) {
            int inicio = s.indexOf("\r\n", i) + 2;
            int fin = s.indexOf("\r\n" + separador, inicio);
            int cuerpoParte = s.indexOf("\r\n\r\n", inicio);
            if (fin < 0 || cuerpoParte < 0 || cuerpoParte > fin) {
                break;
            }
            String cabeceras = s.substring(inicio, cuerpoParte);
            byte[] contenido = Arrays.copyOfRange(cuerpo, cuerpoParte + 4, fin);
            String fichero = atributo(cabeceras, "filename");
            if (fichero == null) {
                campos.put(atributo(cabeceras, "name"), new String(contenido, StandardCharsets.UTF_8));
            } else if (contenido.length > 0 && foto.datos == null) {
                foto.nombre = fichero;
                foto.datos = contenido;
            }
            i = fin + 2;
        }
    }
}
