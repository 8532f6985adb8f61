package garteno.es.garteno.model;

/**
 * Localidad de un artista o de un local.
 */
public class Localidad {
    private String descripcion;

    /**
     * Constructor
     */
    public Localidad(String descripcion) {
        this.descripcion = descripcion;
    }

    /**
     * Getter (descripcion)
     * @return String
     */
    public String getDescripcion() {
        return descripcion;
    }

    public Localidad duplicar() {
        return new Localidad(this.descripcion);
    }
}
