package garteno.es.garteno.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A full venue record: contact, location, links, photos and the user's favourite flag.
 */
public class Local {
    private int id;
    private String nlocal;
    private String descripcion;
    private String direccion;
    private Localidad localidad;
    private String telf;
    private double latitud;
    private double longitud;
    private String web;
    private String facebook;
    private String twitter;
    private String instagram;
    private String foto1;
    private String foto2;
    private String foto3;
    private String foto4;
    private boolean esFavorito;

    /**
     * Getter (id)
     * @return int
     */
    public int getId() {
        return id;
    }

    /**
     * Getter (nlocal)
     * @return String
     */
    public String getNlocal() {
        return nlocal;
    }

    /**
     * Getter (descripcion)
     * @return String
     */
    public String getDescripcion() {
        return descripcion;
    }

    /**
     * Getter (direccion)
     * @return String
     */
    public String getDireccion() {
        return direccion;
    }

    /**
     * Getter (localidad)
     * @return Localidad
     */
    public Localidad getLocalidad() {
        return localidad;
    }

    /**
     * Getter (telf)
     * @return String
     */
    public String getTelf() {
        return telf;
    }

    /**
     * Getter (latitud)
     * @return double
     */
    public double getLatitud() {
        return latitud;
    }

    /**
     * Getter (longitud)
     * @return double
     */
    public double getLongitud() {
        return longitud;
    }

    /**
     * Getter (web)
     * @return String
     */
    public String getWeb() {
        return web;
    }

    /**
     * Getter (facebook)
     * @return String
     */
    public String getFacebook() {
        return facebook;
    }

    /**
     * Getter (twitter)
     * @return String
     */
    public String getTwitter() {
        return twitter;
    }

    /**
     * Getter (instagram)
     * @return String
     */
    public String getInstagram() {
        return instagram;
    }

    /**
     * Getter (esFavorito)
     * @return boolean
     */
    public boolean getEsFavorito() {
        return esFavorito;
    }

    /**
     * Setter (esFavorito)
     * @param esFavorito
     */
    public void setEsFavorito(boolean esFavorito) {
        this.esFavorito = esFavorito;
    }

    /**
     * Collects foto1 to foto4 in slot order, skipping null and "", as Artista does.
     */
    public List<String> fotosToStringArray() {
        List<String> mFotos = new ArrayList<>();

        if(foto1 != null && !foto1.equals(""))
            mFotos.add(foto1);
        if(foto2 != null && !foto2.equals(""))
            mFotos.add(foto2);
        if(foto3 != null && !foto3.equals(""))
            mFotos.add(foto3);
        if(foto4 != null && !foto4.equals(""))
            mFotos.add(foto4);

        return mFotos;
    }
}
