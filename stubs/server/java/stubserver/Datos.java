/*
 * A plain stand-in for the app's REST server: its state and queries (see RestServer). Users,
 * tokens, uploaded photos, favourites and attendance live in memory; event types, venues, artists
 * and events come from seed.json, whose keys are the app's model keys. In the seed, an event's day
 * is "dias" (days from today), its venue, artists and types are ids, an artist's type is an id,
 * and photos are paths on this server ("img/...").
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.ToDoubleFunction;

/**
 * Holds all server state in memory and builds each JSON answer. The constructor loads the seed
 * tables once. Most query and update methods are synchronized on the instance: they read or change
 * the maps and wrap the result with ok, lista or error. Users are found by e-mail and addressed by
 * mid, and usuarioDeToken turns a token back into that mid for the other calls. The marcas map is
 * changed by marcar and read by the model builders to add counts and the caller's own flags. After
 * loading, builders work on deep copies or new objects, so the seed objects keep their ids.
 */
class Datos {

    /**
     * Used only to serialise Usuario; Gson skips transient fields by default, so password and fnac
     * never reach a response.
     */
    private static final Gson GSON = new Gson();

    /**
     * A user as CurrentUser reads it (DATA.usuario); password and birth date are not sent.
     */
    private static class Usuario {
        int mid;
        int tipousuario;
        String nombre;
        String apellidos;
        String email;
        String fotoperfil;
        /**
         * Every user is sent as activated and registered; no method here changes either value.
         */
        int activado = 1;
        int registrado = 1;
        transient String password;
        transient String fnac;
    }

    /**
     * mid is size() + 1 and no user is ever removed, so ids run 1, 2, 3… in insertion order and
     * stay unique.
     */
    private final Map<Integer, Usuario> usuarios = new LinkedHashMap<>();
    /**
     * Each sign-in adds a new token and none is removed, so one user can hold many valid tokens at
     * once.
     */
    private final Map<String, Integer> tokens = new HashMap<>();
    /**
     * Keyed by the file name kept in a user's fotoperfil.
     */
    private final Map<String, byte[]> fotos = new HashMap<>();
    /** "favorito/evento/5" → ids of the users who marked it. */
    private final Map<String, Set<Integer>> marcas = new HashMap<>();

    /**
     * Keyed by each seed item's "id". Insertion order is seed order, which is the order of every
     * list answer that is not sorted.
     */
    private final Map<Integer, JsonObject> tipos = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> locales = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> artistas = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> eventos = new LinkedHashMap<>();

    /**
     * baseUri is joined to each "img/..." path with no separator added, so it must end where
     * "img/" should follow.
     */
    Datos(String baseUri) {
        JsonObject seed;
        // A missing seed.json gives a null stream, and the InputStreamReader constructor then
        // throws NullPointerException.
        try (InputStream in = Datos.class.getResourceAsStream("/seed.json")) {
            seed = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // aUrls changes objects in place and returns the same object, so the cast holds.
        seed = (JsonObject) aUrls(seed, baseUri);
        cargar(seed, "tipos", tipos);
        cargar(seed, "locales", locales);
        cargar(seed, "artistas", artistas);
        cargar(seed, "eventos", eventos);
        for (JsonObject e : eventos.values()) {
            // "dias" is replaced once, at start, by an ISO date such as yyyy-MM-dd, which later
            // code compares as text; for example, -2 gives the day two days before the server
            // started. hoy() is read on every call.
            e.addProperty("dia", LocalDate.now().plusDays(e.remove("dias").getAsInt()).toString());
        }
    }

    /**
     * Each element needs an integer "id"; a repeated id keeps the later element. The seed's own
     * objects are stored, not copies.
     */
    private static void cargar(JsonObject seed, String clave, Map<Integer, JsonObject> destino) {
        for (JsonElement e : seed.getAsJsonArray(clave)) {
            destino.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
        }
    }

    /**
     * Seed photo paths ("img/...") become URLs on this server.
     */
    private static JsonElement aUrls(JsonElement e, String baseUri) {
        // Object values are replaced through their entries and array items by index; keys are
        // never touched. Only strings starting with "img/" change: "img/a.png" becomes baseUri +
        // "img/a.png", and every other value comes back as is.
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) {
                m.setValue(aUrls(m.getValue(), baseUri));
            }
        } else if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) {
                a.set(i, aUrls(a.get(i), baseUri));
            }
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().startsWith("img/")) {
            return new JsonPrimitive(baseUri + e.getAsString());
        }
        return e;
    }

    // RESPUESTAS

    static JsonObject ok(JsonElement data) {
        JsonObject r = new JsonObject();
        r.addProperty("STATUS", "OK");
        // With null data the answer carries no DATA; signup answers this way, and marcar does too,
        // with COUNT added.
        if (data != null) {
            r.add("DATA", data);
        }
        return r;
    }

    static JsonObject lista(JsonArray data) {
        JsonObject r = ok(data);
        // COUNT is the number of elements in DATA.
        r.addProperty("COUNT", data.size());
        return r;
    }

    static JsonObject error(String texto) {
        JsonObject r = new JsonObject();
        r.addProperty("STATUS", "ERROR");
        r.addProperty("ERROR", texto);
        return r;
    }

    // USUARIOS, TOKENS Y FOTOS

    private Usuario buscarEmail(String email) {
        // Linear scan that ignores case but does not trim; the first match in mid order wins.
        for (Usuario u : usuarios.values()) {
            if (u.email != null && u.email.equalsIgnoreCase(email)) {
                return u;
            }
        }
        return null;
    }

    private Usuario nuevoUsuario(String email) {
        Usuario u = new Usuario();
        // Only mid and email are set. A user made here by signinup keeps a null password, so
        // signin and modify always refuse that user.
        u.mid = usuarios.size() + 1;
        u.email = email;
        usuarios.put(u.mid, u);
        return u;
    }

    private String nuevoToken(Usuario u) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, u.mid);
        return token;
    }

    /**
     * A null or unknown token gives null.
     */
    synchronized Integer usuarioDeToken(String token) {
        return token == null ? null : tokens.get(token);
    }

    /** Uploads so far: each photo is stored under a name of its own, so its URL changes with it. */
    private int subidas;

    /**
     * Stores an uploaded photo as usuario{mid}_{upload}.{extension}, the name fotoany/usuario/
     * serves.
     */
    private void guardarFoto(Usuario u, String fichero, byte[] foto) {
        // With no photo, fotoperfil and the stored bytes are left as they were.
        if (foto == null) {
            return;
        }
        // The extension runs from the last dot, dot included, and is lower-cased: "Yo.PNG" gives
        // ".png". A null name, or one with no dot, gives ".jpg".
        String ext = fichero != null && fichero.lastIndexOf('.') >= 0 ? fichero.substring(fichero.lastIndexOf('.')).toLowerCase() : ".jpg";
        // Drops the previous upload so only the latest one is kept. "nouser.png" is never in
        // fotos, so removing it does nothing.
        fotos.remove(u.fotoperfil);
        u.fotoperfil = "usuario" + u.mid + "_" + (++subidas) + ext;
        fotos.put(u.fotoperfil, foto);
    }

    synchronized byte[] foto(String nombre) {
        byte[] f = fotos.get(nombre);
        // Uploads come first; otherwise the bundled image of the same name is used.
        return f != null ? f : imagen(nombre);
    }

    byte[] imagen(String nombre) {
        // Names holding "/" or ".." give null, as do names with no bundled image or a failed read.
        // Touches no shared state, so it takes no lock.
        if (nombre.contains("/") || nombre.contains("..")) {
            return null;
        }
        InputStream in = Datos.class.getResourceAsStream("/img/" + nombre);
        try {
            return in == null ? null : RestServer.leer(in);
        } catch (IOException e) {
            return null;
        }
    }

    private static boolean vacio(String s) {
        return s == null || s.trim().isEmpty();
    }

    synchronized JsonObject signup(Map<String, String> campos, String fichero, byte[] foto) {
        String email = campos.get("email");
        // Email and password are required; the other fields may be absent and are stored as null.
        if (vacio(email) || vacio(campos.get("password"))) {
            return error("Faltan el email o la contraseña");
        }
        if (buscarEmail(email) != null) {
            return error("El email " + email + " ya está registrado");
        }
        Usuario u = nuevoUsuario(email.trim());
        u.password = campos.get("password");
        u.nombre = campos.get("nombre");
        u.apellidos = campos.get("apellidos");
        u.fnac = campos.get("fnac");
        // Starts with the bundled default photo, replaced only when an upload comes with the
        // request.
        u.fotoperfil = "nouser.png";
        guardarFoto(u, fichero, foto);
        return ok(null);
    }

    synchronized JsonObject signin(String email, String password) {
        // The e-mail is trimmed and matched ignoring case; the password must match exactly.
        Usuario u = vacio(email) ? null : buscarEmail(email.trim());
        if (u == null || u.password == null || !u.password.equals(password)) {
            return error("Email o contraseña incorrectos");
        }
        JsonObject data = new JsonObject();
        data.add("usuario", GSON.toJsonTree(u));
        // Each success issues a new token and returns it with the user.
        data.addProperty("token", nuevoToken(u));
        return ok(data);
    }

    /**
     * Google and Facebook accounts: only the e-mail comes; a new one becomes a user.
     */
    synchronized JsonObject signinup(String email) {
        // Unlike signin, only a token comes back. An existing user is reused as found, password
        // included.
        if (vacio(email)) {
            return error("Falta el email");
        }
        Usuario u = buscarEmail(email.trim());
        if (u == null) {
            u = nuevoUsuario(email.trim());
        }
        JsonObject data = new JsonObject();
        data.addProperty("token", nuevoToken(u));
        return ok(data);
    }

    synchronized JsonObject modify(int usuario, Map<String, String> campos, String fichero, byte[] foto) {
        // usuario must be a known mid; an unknown one leaves u null and throws
        // NullPointerException.
        Usuario u = usuarios.get(usuario);
        // Every error return comes before any field changes, so a refused request leaves the user
        // untouched.
        if (u.password == null || !u.password.equals(campos.get("oldpassword"))) {
            return error("La contraseña actual no es correcta");
        }
        String email = campos.get("email");
        if (!vacio(email)) {
            Usuario otro = buscarEmail(email.trim());
            // A user may keep or re-send their own e-mail; only one held by another user is
            // refused.
            if (otro != null && otro != u) {
                return error("El email " + email + " ya está registrado");
            }
            u.email = email.trim();
        }
        // Blank or absent fields keep the current value.
        if (!vacio(campos.get("nombre"))) {
            u.nombre = campos.get("nombre");
        }
        if (!vacio(campos.get("apellidos"))) {
            u.apellidos = campos.get("apellidos");
        }
        if (!vacio(campos.get("password"))) {
            u.password = campos.get("password");
        }
        if (!vacio(campos.get("fnac"))) {
            u.fnac = campos.get("fnac");
        }
        // The photo is stored last, so the returned user already carries the new fotoperfil.
        guardarFoto(u, fichero, foto);
        JsonObject data = new JsonObject();
        data.add("usuario", GSON.toJsonTree(u));
        return ok(data);
    }

    // FAVORITOS Y ASISTENCIA

    private Set<Integer> marcas(String clave, int id) {
        // Reading creates an empty set under a key such as "favorito/evento/5", so lookups also
        // add keys.
        return marcas.computeIfAbsent(clave + "/" + id, k -> new HashSet<>());
    }

    /**
     * clave is "favorito/evento", "favorito/artista", "favorito/local" or "asistencia/evento";
     * COUNT is the new total.
     */
    synchronized JsonObject marcar(int usuario, String clave, int id, boolean hacer) {
        // tipo is whatever follows the first "/", so "asistencia/evento" gives "evento"; any tipo
        // other than "evento" or "artista" looks in locales.
        String tipo = clave.substring(clave.indexOf('/') + 1);
        Map<Integer, JsonObject> tabla = tipo.equals("evento") ? eventos : tipo.equals("artista") ? artistas : locales;
        // An unknown id is refused before any set is created or changed.
        if (!tabla.containsKey(id)) {
            return error("No existe " + tipo + " " + id);
        }
        Set<Integer> s = marcas(clave, id);
        // Sets make repeats harmless: two marks by the same user count once, and removing a mark
        // that is not there changes nothing.
        if (hacer) {
            s.add(usuario);
        } else {
            s.remove(usuario);
        }
        JsonObject r = ok(null);
        r.addProperty("COUNT", s.size());
        return r;
    }

    // MODELOS, con las claves de garteno.es.garteno.model

    private JsonObject tipoEvento(int id) {
        // Copied so callers cannot change the seed; an unknown id throws NullPointerException.
        return tipos.get(id).deepCopy();
    }

    private JsonObject local(int usuario, JsonObject l) {
        JsonObject r = l.deepCopy();
        r.addProperty("esFavorito", marcas("favorito/local", l.get("id").getAsInt()).contains(usuario));
        return r;
    }

    private JsonObject localMin(JsonObject l) {
        JsonObject r = new JsonObject();
        r.add("id", l.get("id"));
        r.add("nlocal", l.get("nlocal"));
        // The venue's "foto1" is sent under the name fotoperfil.
        r.add("fotoperfil", l.get("foto1"));
        r.add("descripcion", l.get("descripcion"));
        return r;
    }

    private JsonObject artista(int usuario, JsonObject a) {
        JsonObject r = a.deepCopy();
        // The type id is replaced by the full type object.
        r.add("tipo_espectaculo", tipoEvento(a.get("tipo_espectaculo").getAsInt()));
        r.addProperty("esFavorito", marcas("favorito/artista", a.get("id").getAsInt()).contains(usuario));
        return r;
    }

    private JsonObject artistaMin(JsonObject a) {
        JsonObject r = new JsonObject();
        r.add("id", a.get("id"));
        r.add("nartista", a.get("nartista"));
        r.add("fotoperfil", a.get("fotoperfil"));
        r.add("desc_espectaculo", a.get("desc_espectaculo"));
        return r;
    }

    private JsonObject evento(int usuario, JsonObject e) {
        int id = e.get("id").getAsInt();
        // Works on a copy, so the seed keeps its ids while local, artistas and tipo are replaced
        // by full objects here.
        JsonObject r = e.deepCopy();
        r.add("local", local(usuario, locales.get(e.get("local").getAsInt())));
        JsonArray as = new JsonArray();
        for (JsonElement a : e.getAsJsonArray("artistas")) {
            as.add(artista(usuario, artistas.get(a.getAsInt())));
        }
        r.add("artistas", as);
        JsonArray ts = new JsonArray();
        for (JsonElement t : e.getAsJsonArray("tipo")) {
            ts.add(tipoEvento(t.getAsInt()));
        }
        r.add("tipo", ts);
        // "destacado" is left out, and per-user flags and counts are added in its place.
        r.remove("destacado");
        r.addProperty("asistentes", marcas("asistencia/evento", id).size());
        r.addProperty("asistira", marcas("asistencia/evento", id).contains(usuario));
        r.addProperty("numFavoritos", marcas("favorito/evento", id).size());
        r.addProperty("esFavorito", marcas("favorito/evento", id).contains(usuario));
        return r;
    }

    private JsonObject eventoMin(int usuario, JsonObject e) {
        int id = e.get("id").getAsInt();
        JsonObject l = locales.get(e.get("local").getAsInt());
        JsonObject r = new JsonObject();
        // A key missing from the seed is added by Gson as JSON null.
        for (String k : Arrays.asList("id", "nombre", "descripcion", "foto", "dia", "precio", "tickets")) {
            r.add(k, e.get(k));
        }
        // Venue fields are flattened under other names, with telf sent as telefono.
        r.add("local", l.get("nlocal"));
        r.add("telefono", l.get("telf"));
        r.add("latitud", l.get("latitud"));
        r.add("longitud", l.get("longitud"));
        JsonArray as = new JsonArray();
        for (JsonElement a : e.getAsJsonArray("artistas")) {
            as.add(artistas.get(a.getAsInt()).get("nartista"));
        }
        r.add("artistas", as);
        // Only the first type id is sent, as a bare number; an event with an empty tipo array
        // throws IndexOutOfBoundsException.
        r.add("tipoevento", e.getAsJsonArray("tipo").get(0));
        r.addProperty("numFavoritos", marcas("favorito/evento", id).size());
        r.addProperty("esFavorito", marcas("favorito/evento", id).contains(usuario));
        return r;
    }

    // CONSULTAS

    synchronized JsonObject tipos(boolean musica) {
        JsonArray r = new JsonArray();
        for (JsonObject t : tipos.values()) {
            // Ids above 100 count as music: 101 is listed when musica is true, and 100 when it is
            // false.
            if ((t.get("id").getAsInt() > 100) == musica) {
                r.add(t.deepCopy());
            }
        }
        return lista(r);
    }

    synchronized JsonObject artista(int usuario, int id) {
        if (!artistas.containsKey(id)) {
            return error("No existe el artista " + id);
        }
        JsonArray r = new JsonArray();
        // Even a single item goes out as a list, with COUNT 1.
        r.add(artista(usuario, artistas.get(id)));
        return lista(r);
    }

    synchronized JsonObject local(int usuario, int id) {
        if (!locales.containsKey(id)) {
            return error("No existe el local " + id);
        }
        JsonArray r = new JsonArray();
        r.add(local(usuario, locales.get(id)));
        return lista(r);
    }

    synchronized JsonObject evento(int usuario, int id) {
        if (!eventos.containsKey(id)) {
            return error("No existe el evento " + id);
        }
        JsonArray r = new JsonArray();
        r.add(evento(usuario, eventos.get(id)));
        return lista(r);
    }

    synchronized JsonObject artistasPremium(int usuario) {
        JsonArray r = new JsonArray();
        for (JsonObject a : artistas.values()) {
            // Each artist needs a boolean "premium" in the seed.
            if (a.get("premium").getAsBoolean()) {
                r.add(artista(usuario, a));
            }
        }
        return lista(r);
    }

    synchronized JsonObject artistasMin() {
        JsonArray r = new JsonArray();
        for (JsonObject a : artistas.values()) {
            r.add(artistaMin(a));
        }
        return lista(r);
    }

    synchronized JsonObject artistasFavoritos(int usuario) {
        JsonArray r = new JsonArray();
        for (JsonObject a : artistas.values()) {
            if (marcas("favorito/artista", a.get("id").getAsInt()).contains(usuario)) {
                r.add(artistaMin(a));
            }
        }
        return lista(r);
    }

    synchronized JsonObject localesFavoritos(int usuario) {
        JsonArray r = new JsonArray();
        for (JsonObject l : locales.values()) {
            if (marcas("favorito/local", l.get("id").getAsInt()).contains(usuario)) {
                r.add(localMin(l));
            }
        }
        return lista(r);
    }

    private static String hoy() {
        // ISO text such as yyyy-MM-dd, so String.compareTo orders the days as dates.
        return LocalDate.now().toString();
    }

    private static String dia(JsonObject e) {
        return e.get("dia").getAsString();
    }

    /**
     * Upcoming events (from today) by date, past ones latest first; neither flag: all, by date.
     */
    private JsonObject listaMin(int usuario, List<JsonObject> lista, boolean proximos, boolean anteriores) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject e : lista) {
            // Today's events count as upcoming. With both flags true, no event can be both past
            // and not past, so the list is empty.
            boolean pasado = dia(e).compareTo(hoy()) < 0;
            if ((!proximos || !pasado) && (!anteriores || pasado)) {
                l.add(e);
            }
        }
        // The key is the day text followed by the hora text, so hora must also sort as text:
        // "09:00" comes before "21:00", but "9:00" would come after it.
        Comparator<JsonObject> porDia = Comparator.comparing(e -> dia(e) + e.get("hora").getAsString());
        l.sort(anteriores ? porDia.reversed() : porDia);
        JsonArray r = new JsonArray();
        for (JsonObject e : l) {
            r.add(eventoMin(usuario, e));
        }
        return lista(r);
    }

    synchronized JsonObject eventosFavoritos(int usuario, boolean proximos, boolean anteriores) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject e : eventos.values()) {
            if (marcas("favorito/evento", e.get("id").getAsInt()).contains(usuario)) {
                l.add(e);
            }
        }
        return listaMin(usuario, l, proximos, anteriores);
    }

    /**
     * Events of an artist (campo "artistas") or of a venue (campo "local").
     */
    synchronized JsonObject eventosDe(int usuario, String campo, int id, boolean proximos, boolean anteriores) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject e : eventos.values()) {
            JsonElement v = e.get(campo);
            // An array field matches when it holds the id; a number field must equal it. A missing
            // field gives null here and throws NullPointerException.
            if (v.isJsonArray() ? v.getAsJsonArray().contains(new JsonPrimitive(id)) : v.getAsInt() == id) {
                l.add(e);
            }
        }
        return listaMin(usuario, l, proximos, anteriores);
    }

    synchronized JsonObject eventosDestacados(int usuario) {
        JsonArray r = new JsonArray();
        for (JsonObject e : eventos.values()) {
            // Full models from today on, in seed order, unsorted.
            if (e.get("destacado").getAsBoolean() && dia(e).compareTo(hoy()) >= 0) {
                r.add(evento(usuario, e));
            }
        }
        return lista(r);
    }

    /**
     * evento/getfiltered: who (artist id), what (type ids joined by ";;"), when ("date;;0" from
     * today to date, "date;;1" that day; without it, from today on), precio (band 0, 5, 10, 15,
     * 20), lat/long (for the distance), orden (precio, distancia, dia, numUserFabOfEvent) and
     * torden (ASC, DESC).
     */
    synchronized JsonObject filtrar(int usuario, Map<String, String> q) {
        String desde = hoy();
        String hasta = "9999-12-31";
        String when = q.get("when");
        if (!vacio(when)) {
            // "X;;0" keeps today to X and "X;;1" keeps only X; an X before today with ";;0" leaves
            // nothing. Anything else after ";;" behaves like 0.
            String[] w = when.split(";;");
            hasta = w[0];
            if (w.length > 1 && w[1].equals("1")) {
                desde = w[0];
            }
        }
        Set<Integer> que = new HashSet<>();
        if (!vacio(q.get("what"))) {
            for (String t : q.get("what").split(";;")) {
                // Empty pieces are skipped; a piece that is not a number throws
                // NumberFormatException.
                if (!t.isEmpty()) {
                    que.add(Integer.parseInt(t.trim()));
                }
            }
        }
        // -1 means no price band.
        int precio = vacio(q.get("precio")) ? -1 : Integer.parseInt(q.get("precio"));

        List<JsonObject> l = new ArrayList<>();
        for (JsonObject e : eventos.values()) {
            int p = e.get("precio").getAsInt();
            boolean ok = dia(e).compareTo(desde) >= 0 && dia(e).compareTo(hasta) <= 0;
            if (!vacio(q.get("who"))) {
                // who is parsed again for each event; a value that is not a number throws
                // NumberFormatException.
                ok &= e.getAsJsonArray("artistas").contains(new JsonPrimitive(Integer.parseInt(q.get("who"))));
            }
            if (!que.isEmpty()) {
                boolean alguno = false;
                for (JsonElement t : e.getAsJsonArray("tipo")) {
                    alguno |= que.contains(t.getAsInt());
                }
                ok &= alguno;
            }
            // 0 keeps free events; 5 keeps p ≤ 5, free ones included; 10 keeps 5 < p ≤ 10; 15
            // keeps 10 < p ≤ 15; 20 or more keeps p > 15. A value such as 7 gives 2 < p ≤ 7, while
            // 1 to 4 or a negative value applies no band.
            if (precio == 0) {
                ok &= p == 0;
            } else if (precio == 5) {
                ok &= p <= 5;
            } else if (precio > 5 && precio < 20) {
                ok &= p > precio - 5 && p <= precio;
            } else if (precio >= 20) {
                ok &= p > 15;
            }
            if (ok) {
                l.add(e);
            }
        }

        Comparator<JsonObject> porDia = Comparator.comparing(e -> dia(e) + e.get("hora").getAsString());
        Comparator<JsonObject> orden = porDia;
        // Unknown values, or distancia without both lat and long, fall back to ordering by day.
        String o = q.getOrDefault("orden", "dia");
        if (o.equals("precio")) {
            orden = Comparator.comparingInt(e -> e.get("precio").getAsInt());
        } else if (o.equals("numUserFabOfEvent")) {
            orden = Comparator.comparingInt(e -> marcas("favorito/evento", e.get("id").getAsInt()).size());
        } else if (o.equals("distancia") && !vacio(q.get("lat")) && !vacio(q.get("long"))) {
            double lat = Double.parseDouble(q.get("lat"));
            double lon = Double.parseDouble(q.get("long"));
            orden = Comparator.comparingDouble((ToDoubleFunction<JsonObject>) e -> {
                JsonObject lo = locales.get(e.get("local").getAsInt());
                return distancia(lat, lon, lo.get("latitud").getAsDouble(), lo.get("longitud").getAsDouble());
            });
        }
        // DESC reverses only the chosen key; ties are then broken by day and hour, still
        // ascending.
        if ("DESC".equalsIgnoreCase(q.get("torden"))) {
            orden = orden.reversed();
        }
        l.sort(orden.thenComparing(porDia));
        JsonArray r = new JsonArray();
        for (JsonObject e : l) {
            r.add(eventoMin(usuario, e));
        }
        return lista(r);
    }

    /**
     * Haversine distance in metres, as AppData.getDistancia.
     */
    private static double distancia(double lat1, double long1, double lat2, double long2) {
        double dlat = Math.toRadians(lat2 - lat1);
        double dlong = Math.toRadians(long2 - long1);
        double a = Math.pow(Math.sin(dlat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dlong / 2), 2);
        // min(1, …) keeps asin inside its domain when rounding pushes the root just past 1. Points
        // one degree of latitude apart give a ≈ 7.615e-5 and about 111195 m.
        return 6371000 * 2 * Math.asin(Math.min(1, Math.sqrt(a)));
    }
}
