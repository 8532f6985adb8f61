package garteno.es.garteno.model;

/**
 * Holds only the four venue fields needed for list views.
 */
public class LocalMin {
    private int id;
    private String nlocal;
    private String fotoperfil;
    private String descripcion;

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
     * Getter (fotoperfil)
     * @return String
     */
    public String getFotoperfil() {
        return fotoperfil;
    }

    /**
     * Getter (descripcion)
     * @return String
     */
    public String getDescripcion() {
        return descripcion;
    }
}
