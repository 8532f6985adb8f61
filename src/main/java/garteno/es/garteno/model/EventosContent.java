/*
 * Models events as the server sends them. Evento is the full record, with its venue as a Local and
 * typed lists of artists and event types. EventoMin is a flat list row with the venue's name,
 * phone and coordinates. Both derive display pieces from the stored yyyy-MM-dd day through the
 * shared formatearDia, so an unparseable day gives empty strings rather than an exception.
 * Attendance and favourite fields are the only ones with setters; the rest can only be read.
 */
package garteno.es.garteno.model;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

import garteno.es.garteno.utils.AppData;

/**
 * Eventos tal como los manda el servidor: Evento con todos sus datos (evento/{id},
 * evento/destacados) y EventoMin para los listados.
 */
public class EventosContent {

    /**
     * Formats the event day, as the server sends it (yyyy-MM-dd), with the device's locale. An
     * unparseable day gives "".
     */
    private static String formatearDia(String dia, String formato, Context context) {
        // The input pattern is fixed, while the output uses the locale from the context's
        // configuration, so month names follow the device language. Default parsing is lenient and
        // stops at the first unmatched character, so 2027-13-07 rolls over to 2028-01-07 and any
        // trailing time text is ignored.
        try {
            return new SimpleDateFormat(formato, context.getResources().getConfiguration().locale)
                    .format(new SimpleDateFormat("yyyy-MM-dd").parse(dia));
        } catch (ParseException e) {
            // Returning "" instead of null keeps getMonth's replace and toUpperCase from failing
            // on an unparseable day.
            return "";
        }
    }

    // CLASS -------- EVENTO

    public static class Evento {
        private int id;
        private String nombre;
        private String descripcion;
        private String foto;
        private String dia;
        private String hora;
        private int precio;
        private String ofertas;
        private String tickets;
        /**
         * A full Local here, while EventoMin stores only the venue's name as a String.
         */
        private Local local;
        private List<Artista> artistas;
        private List<TipoEvento> tipo;
        private int asistentes;
        private boolean asistira;
        private int numFavoritos;
        private boolean esFavorito;

        public int getId() {
            return id;
        }

        public String getNombre() {
            return nombre;
        }

        public String getDescripcion() {
            return descripcion;
        }

        public String getFoto() {
            return foto;
        }

        public String getDia() {
            return dia;
        }

        public String getHora() {
            return hora;
        }

        public int getPrecio() {
            return precio;
        }

        public String getOfertas() {
            return ofertas;
        }

        public String getTickets() {
            return tickets;
        }

        public Local getLocal() {
            return local;
        }

        public List<Artista> getArtistas() {
            return artistas;
        }

        public List<TipoEvento> getTipo() {
            return tipo;
        }

        public int getAsistentes() {
            return asistentes;
        }

        public void setAsistentes(int asistentes) {
            this.asistentes = asistentes;
        }

        public boolean getAsistira() {
            return asistira;
        }

        public void setAsistira(boolean asistira) {
            this.asistira = asistira;
        }

        public int getNumFavoritos() {
            return numFavoritos;
        }

        public void setNumFavoritos(int numFavoritos) {
            this.numFavoritos = numFavoritos;
        }

        public boolean getEsFavorito() {
            return esFavorito;
        }

        public void setEsFavorito(boolean esFavorito) {
            this.esFavorito = esFavorito;
        }

        /**
         * Day of the month, e.g. "07" for 2027-03-07.
         */
        public String getDay(Context context) {
            return formatearDia(dia, "dd", context);
        }

        /**
         * Short month name in capitals without its dot, e.g. "MAR" for 2027-03-07.
         */
        public String getMonth(Context context) {
            // toUpperCase uses the default locale rather than the context's, which matters only
            // where the two differ.
            return formatearDia(dia, "MMM", context).replace(".", "").toUpperCase();
        }

        /**
         * The day in user form, dd-MM-yyyy ("NO DATE" if unparseable).
         */
        public String getFullDate(Context context) {
            // With zero days added this only reformats the day, e.g. 2027-03-07 becomes
            // 07-03-2027.
            return AppData.sumarDiasAFechaUser(dia, 0);
        }
    }

    // CLASS -------- EVENTO MIN

    public static class EventoMin {
        private int id;
        private String nombre;
        private String descripcion;
        private String foto;
        /**
         * Kept as the server's yyyy-MM-dd text; getDay and getMonth convert it on each call.
         */
        private String dia;
        private int precio;
        private String tickets;
        private String local;
        private String telefono;
        private double latitud;
        private double longitud;
        private List<String> artistas;
        /**
         * Boxed, unlike the other numeric fields, so it can hold null; unboxing it into an int
         * without a check would throw.
         */
        private Integer tipoevento;
        private int numFavoritos;
        private boolean esFavorito;

        public int getId() {
            return id;
        }

        public String getNombre() {
            return nombre;
        }

        public String getDescripcion() {
            return descripcion;
        }

        public String getFoto() {
            return foto;
        }

        public String getDia() {
            return dia;
        }

        public int getPrecio() {
            return precio;
        }

        public String getTickets() {
            return tickets;
        }

        /**
         * Getter (local): the venue's name
         * @return String
         */
        public String getLocal() {
            return local;
        }

        public String getTelefono() {
            return telefono;
        }

        public double getLatitud() {
            return latitud;
        }

        public double getLongitud() {
            return longitud;
        }

        /**
         * Getter (artistas): the artists' names
         * @return List
         */
        public List<String> getArtistas() {
            return artistas;
        }

        public Integer getTipoevento() {
            return tipoevento;
        }

        public int getNumFavoritos() {
            return numFavoritos;
        }

        public boolean getEsFavorito() {
            return esFavorito;
        }

        /**
         * EventoMin offers only the day and month pieces, computed exactly as in Evento from the
         * same stored day.
         */
        public String getDay(Context context) {
            return formatearDia(dia, "dd", context);
        }

        public String getMonth(Context context) {
            return formatearDia(dia, "MMM", context).replace(".", "").toUpperCase();
        }
    }
}
