package garteno.es.garteno.model;

/**
 * Tipo de evento o de espectaculo (genero o musica en directo). Los ids mayores de 100 son
 * musica en directo.
 */
public class TipoEvento {
    private int id;
    private String descripcion;

    /**
     * Constructor
     */
    public TipoEvento(int id, String descripcion) {
        this.id = id;
        this.descripcion = descripcion;
    }

    /**
     * Getter (id)
     * @return int
     */
    public int getId() {
        return id;
    }

    /**
     * Getter (descripcion)
     * @return String
     */
    public String getDescripcion() {
        return descripcion;
    }

    public TipoEvento duplicar() {
        return new TipoEvento(this.id, this.descripcion);
    }
}
