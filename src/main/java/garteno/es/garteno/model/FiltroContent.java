package garteno.es.garteno.model;

import com.orm.SugarRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import garteno.es.garteno.utils.AppData;

/**
 * Static access to the signed-in user's saved filters. The static list is replaced on every
 * getFiltros call.
 */
public class FiltroContent {

    public static List<Filtro> filtros = new ArrayList<Filtro>();

    /**
     * Devuelve los filtros del usuario actual, modificando el cuando con respecto al dia de hoy
     * @return listado de filtros con todos los parametros
     */
    public static List<Filtro> getFiltros(){
        // Loads every stored filter and keeps only those whose iduser matches
        // AppData.CURRENT_USER's mid. The date rewrite happens in memory and is not saved.
        List<Filtro> savedFiltros = Filtro.find(Filtro.class, null);
        filtros = new ArrayList<Filtro>();
        for (Filtro filtro : savedFiltros) {
            if (filtro.getIduser() == AppData.CURRENT_USER.getMid()) {
                filtros.add(filtro.modificarCuando());
            }
        }
        return filtros;
    }

    /**
     * Same result as getFiltros, but leaves the static list untouched.
     */
    public static List<Filtro> startFiltros(){
        List<Filtro> savedFiltros = Filtro.find(Filtro.class, null);
        List<Filtro> mfiltros = new ArrayList<Filtro>();
        for (Filtro filtro : savedFiltros) {
            if (filtro.getIduser() == AppData.CURRENT_USER.getMid()) {
                mfiltros.add(filtro.modificarCuando());
            }
        }
        return mfiltros;
    }

    /**
     * Case-insensitive match on the whole query, compared against queries whose date was already
     * rewritten by modificarCuando.
     */
    public static boolean existsFilter(String mQuery){
        boolean existe = false;
        List<Filtro> mFiltros = getFiltros();
        int id = AppData.CURRENT_USER.getMid();
        for (Filtro filtro : mFiltros) {
            if (filtro.getQuery().toLowerCase().equals(mQuery.toLowerCase()) && filtro.getIduser() == id) {
                existe = true;
                break;
            }
        }
        return existe;
    }

    /**
     * Only the query is compared; name, notifications and the other fields are ignored.
     */
    public static boolean existsFilter(Filtro mFiltro){
        boolean existe = false;
        List<Filtro> mFiltros = getFiltros();
        for (Filtro filtro : mFiltros) {
            if (filtro.getQuery().toLowerCase().equals(mFiltro.getQuery().toLowerCase())) {
                existe = true;
                break;
            }
        }
        return existe;
    }

    // CLASS -------- FILTRO

    public static class Filtro extends SugarRecord {
        int iduser; //id del usuario
        String query;
        String nombre; // Give a name to the filter
        int sumarCuando;//cuantos días sumar al cuando, -1 la fecha no varía
        boolean notificaciones; //Aviso o no
        String quien;
        String ques;
        String precios;
        String cuando;


        public Filtro(int iduser, String query, String nombre, int sumarCuando, boolean notificaciones, String quien, String ques, String precios, String cuando) {
            this.iduser = iduser;
            this.query = query;
            this.nombre = nombre;
            this.sumarCuando = sumarCuando;
            this.notificaciones = notificaciones;
            this.quien = quien;
            this.ques = ques;
            this.precios = precios;
            this.cuando = cuando;
        }

        public Filtro(){}

        public int getIduser() {
            return iduser;
        }

        public void setIduser(int iduser) {
            this.iduser = iduser;
        }

        public String getQuery() {
            return query;
        }

        public void setQuery(String query) {
            this.query = query;
        }

        public String getNombre() {
            return nombre;
        }

        public void setNombre(String nombre) {
            this.nombre = nombre;
        }

        public int getSumarCuando() {
            return sumarCuando;
        }

        public void setSumarCuando(int sumarCuando) {
            this.sumarCuando = sumarCuando;
        }

        public boolean getNotificaciones() {
            return notificaciones;
        }

        public void setNotificaciones(boolean notificaciones) {
            this.notificaciones = notificaciones;
        }

        public String getQuien() {
            return quien;
        }

        public void setQuien(String quien) {
            this.quien = quien;
        }

        public String getQues() {
            return ques;
        }

        public void setQues(String ques) {
            this.ques = ques;
        }

        public String getPrecios() {
            return precios;
        }

        public void setPrecios(String precios) {
            this.precios = precios;
        }

        public String getCuando() {
            return cuando;
        }

        public void setCuando(String cuando) {
            this.cuando = cuando;
        }


        /**
         * Modifica el cuando del de forma que este acorde a la fecha de hoy
         * @return the new Filtro with the new cuando
         */
        public Filtro modificarCuando(){
            // A sumarCuando below 0, e.g. -1, keeps the stored date unchanged.
            if(query.toLowerCase().contains("when") && sumarCuando >= 0) {
                //first we get the date and then send it through
                String[] splitedString = query.toLowerCase().split("when=");
                // Requires exactly one "when=" segment. With none or several, the query is left as
                // it is.
                if(splitedString.length == 2){
                    String fecha = splitedString[1].split(";;")[0];
                    String nuevaFecha = AppData.sumarDiasAFechaBBDD(null, sumarCuando);
                    // The whole query is lowercased and split once, at "when=" plus the literal
                    // fecha. Example: "x;;when=D;;y" becomes "x;;when=N;;y", and "x;;when=D"
                    // becomes "x;;when=N", where N is the value of sumarDiasAFechaBBDD.
                    String[] nSplited = query.toLowerCase().split("when=" + Pattern.quote(fecha), 2);
                    String nuevaQuery = nSplited[0]+"when="+nuevaFecha+nSplited[1];
                    setQuery(nuevaQuery);
                    setCuando(nuevaFecha);
                }
            }
            // Returns this same instance, already modified, not a copy.
            return this;
        }
    }
}
