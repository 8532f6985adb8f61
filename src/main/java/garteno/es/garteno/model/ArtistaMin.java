package garteno.es.garteno.model;

/**
 * Holds only the four artist fields needed for list views. There is no no-arg constructor, so
 * every instance is built with all four values given, though each String may be null.
 */
public class ArtistaMin {
    private int id;
    private String nartista;
    private String fotoperfil;
    private String desc_espectaculo;


    /**
     * Constructor
     */
    public ArtistaMin(int id, String nartista, String fotoperfil, String desc_espectaculo) {
        this.id = id;
        this.nartista = nartista;
        this.fotoperfil = fotoperfil;
        this.desc_espectaculo = desc_espectaculo;

    }

    /**
     * Getter (id)
     * @return int
     */
    public int getId() {
        return id;
    }

    /**
     * Setter (id)
     * @param id
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * Getter (nartista)
     * @return String
     */
    public String getNartista() {
        return nartista;
    }

    /**
     * Setter (nartista)
     * @param nartista
     */
    public void setNartista(String nartista) {
        this.nartista = nartista;
    }

    /**
     * Getter (fotoperfil)
     * @return String
     */
    public String getFotoperfil() {
        return fotoperfil;
    }

    /**
     * Setter (fotoperfil)
     * @param fotoperfil
     */
    public void setFotoperfil(String fotoperfil) {
        this.fotoperfil = fotoperfil;
    }

    /**
     * Getter (desc_espectaculo)
     * @return String
     */
    public String getDesc_espectaculo() {
        return desc_espectaculo;
    }

    /**
     * Setter (desc_espectaculo)
     * @param desc_espectaculo
     */
    public void setDesc_espectaculo(String desc_espectaculo) {
        this.desc_espectaculo = desc_espectaculo;
    }
}
