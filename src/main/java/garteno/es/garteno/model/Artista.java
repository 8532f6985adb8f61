package garteno.es.garteno.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A full artist record with personal, profile, social and show data. The User interface methods
 * below have empty bodies here.
 */
public class Artista implements User {
    /**
     * The value 6 matches the six photo slots foto1 to foto6 that fotosToStringArray reads.
     */
    public static final int MAX_FOTOS = 6;
    private String nartista;
    private String pweb;
    private String facebook;
    private String twitter;
    private String instagram;

    private int id;
    private String email;
    private String nombre;
    private String m_pass;
    private String apellidos;
    private String fotoperfil;
    private String foto1;
    private String foto2;
    private String foto3;
    private String foto4;
    private String foto5;
    private String foto6;
    private TipoEvento tipo_espectaculo;
    private Localidad localidad;
    private int integrantes;
    private String desc_espectaculo;
    private boolean destacado;
    private boolean activado;
    private boolean registrado;
    private boolean recursos;
    private String video;
    private boolean premium;
    private float cache;
    private int tipousuario;
    private boolean esFavorito;

    /**
     * Constructor por defecto
     */
    public Artista() {
    }

    /**
     * Constructor
     */
    public Artista(String nartista, String pweb) {
        // These assignments equal Java's defaults for booleans. Every other field stays null or 0,
        // including tipo_espectaculo and localidad.
        this.nartista = nartista;
        this.pweb = pweb;
        this.recursos = false;
        this.destacado = false;
        this.premium = false;
        this.registrado = false;
        this.activado = false;
    }

    /**
     * Constructor con argumentos
     */
    public Artista(int id, String email, String nombre, String m_pass, String apellidos, String fotoperfil, String nartista, String foto1, String foto2, String foto3, String foto4, String foto5, String foto6, String facebook, String twitter, String instagram, TipoEvento tipo_espectaculo, Localidad localidad, int integrantes, String desc_espectaculo, boolean destacado, boolean activado, boolean registrado, boolean recursos, String video, String pweb, boolean premium, float cache, int tipousuario, boolean esFavorito) {
        // The argument order differs from the field declaration order; for example, pweb is the
        // 26th argument. Many arguments share the type String, so two swapped arguments still
        // compile. duplicar passes its values in this order.
        this.id = id;
        this.email = email;
        this.nombre = nombre;
        this.m_pass = m_pass;
        this.apellidos = apellidos;
        this.fotoperfil = fotoperfil;
        this.nartista = nartista;
        this.foto1 = foto1;
        this.foto2 = foto2;
        this.foto3 = foto3;
        this.foto4 = foto4;
        this.foto5 = foto5;
        this.foto6 = foto6;
        this.facebook = facebook;
        this.twitter = twitter;
        this.instagram = instagram;
        this.tipo_espectaculo = tipo_espectaculo;
        this.localidad = localidad;
        this.integrantes = integrantes;
        this.desc_espectaculo = desc_espectaculo;
        this.destacado = destacado;
        this.activado = activado;
        this.registrado = registrado;
        this.recursos = recursos;
        this.video = video;
        this.pweb = pweb;
        this.premium = premium;
        this.cache = cache;
        this.tipousuario = tipousuario;
        this.esFavorito = esFavorito;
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
     * Getter (email)
     * @return String
     */
    public String getEmail() {
        return email;
    }

    /**
     * Setter (email)
     * @param email
     */
    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Getter (nombre)
     * @return String
     */
    public String getNombre() {
        return nombre;
    }

    /**
     * Setter (nombre)
     * @param nombre
     */
    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    /**
     * Getter (m_pass)
     * @return String
     */
    public String getM_pass() {
        return m_pass;
    }

    /**
     * Setter (m_pass)
     * @param m_pass
     */
    public void setM_pass(String m_pass) {
        this.m_pass = m_pass;
    }

    /**
     * Getter (apellidos)
     * @return String
     */
    public String getApellidos() {
        return apellidos;
    }

    /**
     * Setter (apellidos)
     * @param apellidos
     */
    public void setApellidos(String apellidos) {
        this.apellidos = apellidos;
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
     * Getter (foto1)
     * @return String
     */
    public String getFoto1() {
        return foto1;
    }

    /**
     * Setter (foto1)
     * @param foto1
     */
    public void setFoto1(String foto1) {
        this.foto1 = foto1;
    }

    /**
     * Getter (foto2)
     * @return String
     */
    public String getFoto2() {
        return foto2;
    }

    /**
     * Setter (foto2)
     * @param foto2
     */
    public void setFoto2(String foto2) {
        this.foto2 = foto2;
    }

    /**
     * Getter (foto3)
     * @return String
     */
    public String getFoto3() {
        return foto3;
    }

    /**
     * Setter (foto3)
     * @param foto3
     */
    public void setFoto3(String foto3) {
        this.foto3 = foto3;
    }

    /**
     * Getter (foto4)
     * @return String
     */
    public String getFoto4() {
        return foto4;
    }

    /**
     * Setter (foto4)
     * @param foto4
     */
    public void setFoto4(String foto4) {
        this.foto4 = foto4;
    }

    /**
     * Getter (foto5)
     * @return String
     */
    public String getFoto5() {
        return foto5;
    }

    /**
     * Setter (foto5)
     * @param foto5
     */
    public void setFoto5(String foto5) {
        this.foto5 = foto5;
    }

    /**
     * Getter (foto6)
     * @return String
     */
    public String getFoto6() {
        return foto6;
    }

    /**
     * Setter (foto6)
     * @param foto6
     */
    public void setFoto6(String foto6) {
        this.foto6 = foto6;
    }

    /**
     * Getter (tipo_espectaculo)
     * @return TipoEvento
     */
    public TipoEvento getTipo_espectaculo() {
        return tipo_espectaculo;
    }

    /**
     * Setter (tipo_espectaculo)
     * @param tipo_espectaculo
     */
    public void setTipo_espectaculo(TipoEvento tipo_espectaculo) {
        this.tipo_espectaculo = tipo_espectaculo;
    }

    /**
     * Getter (localidad)
     * @return Localidad
     */
    public Localidad getLocalidad() {
        return localidad;
    }

    /**
     * Setter (localidad)
     * @param localidad
     */
    public void setLocalidad(Localidad localidad) {
        this.localidad = localidad;
    }

    /**
     * Getter (integrantes)
     * @return int
     */
    public int getIntegrantes() {
        return integrantes;
    }

    /**
     * Setter (integrantes)
     * @param integrantes
     */
    public void setIntegrantes(int integrantes) {
        this.integrantes = integrantes;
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

    /**
     * Getter (destacado)
     * @return boolean
     */
    public boolean isDestacado() {
        return destacado;
    }

    /**
     * Setter (destacado)
     * @param destacado
     */
    public void setDestacado(boolean destacado) {
        this.destacado = destacado;
    }

    /**
     * Getter (activado)
     * @return boolean
     */
    public boolean isActivado() {
        return activado;
    }

    /**
     * Setter (activado)
     * @param activado
     */
    public void setActivado(boolean activado) {
        this.activado = activado;
    }

    /**
     * Getter (registrado)
     * @return boolean
     */
    public boolean isRegistrado() {
        return registrado;
    }

    /**
     * Setter (registrado)
     * @param registrado
     */
    public void setRegistrado(boolean registrado) {
        this.registrado = registrado;
    }

    /**
     * Getter (recursos)
     * @return boolean
     */
    public boolean isRecursos() {
        return recursos;
    }

    /**
     * Setter (recursos)
     * @param recursos
     */
    public void setRecursos(boolean recursos) {
        this.recursos = recursos;
    }

    /**
     * Getter (video)
     * @return String
     */
    public String getVideo() {
        return video;
    }

    /**
     * Setter (video)
     * @param video
     */
    public void setVideo(String video) {
        this.video = video;
    }

    /**
     * Getter (pweb)
     * @return String
     */
    public String getPweb() {
        return pweb;
    }

    /**
     * Setter (pweb)
     * @param pweb
     */
    public void setPweb(String pweb) {
        this.pweb = pweb;
    }

    /**
     * Getter (premium)
     * @return boolean
     */
    public boolean isPremium() {
        return premium;
    }

    /**
     * Setter (premium)
     * @param premium
     */
    public void setPremium(boolean premium) {
        this.premium = premium;
    }

    /**
     * Getter (cache)
     * @return float
     */
    public float getCache() {
        return cache;
    }

    /**
     * Setter (cache)
     * @param cache
     */
    public void setCache(float cache) {
        this.cache = cache;
    }

    /**
     * Getter (tipousuario)
     * @return int
     */
    public int getTipousuario() {
        return tipousuario;
    }

    /**
     * Setter (tipousuario)
     * @param tipousuario
     */
    public void setTipousuario(int tipousuario) {
        this.tipousuario = tipousuario;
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
     * These overrides do nothing, so calling them on an Artista has no effect.
     */
    @Override
    public void getUserInfo() { }
    @Override
    public void signIn() { }
    @Override
    public void signUp() { }
    @Override
    public void modifyData() { }
    @Override
    public void getEvents(List<FiltroContent.Filtro> filtros) { }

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
     * Getter (facebook)
     * @return String
     */
    public String getFacebook() {
        return facebook;
    }

    /**
     * Setter (facebook)
     * @param facebook
     */
    public void setFacebook(String facebook) {
        this.facebook = facebook;
    }

    /**
     * Getter (twitter)
     * @return String
     */
    public String getTwitter() {
        return twitter;
    }

    /**
     * Setter (twitter)
     * @param twitter
     */
    public void setTwitter(String twitter) {
        this.twitter = twitter;
    }

    /**
     * Getter (instagram)
     * @return String
     */
    public String getInstagram() {
        return instagram;
    }

    /**
     * Setter (instagram)
     * @param instagram
     */
    public void setInstagram(String instagram) {
        this.instagram = instagram;
    }


    /**
     * Collects foto1 to foto6 in slot order, skipping null and "". The list holds 0 to MAX_FOTOS
     * entries, and a list index does not equal the slot number. For example, if only foto2 and
     * foto5 are set, the result is [foto2, foto5], so index 1 holds foto5.
     */
    public List<String> fotosToStringArray() {
        List<String> mFotos = new ArrayList<>();

        if(getFoto1() != null && !getFoto1().equals(""))
            mFotos.add(getFoto1());
        if(getFoto2() != null && !getFoto2().equals(""))
            mFotos.add(getFoto2());
        if(getFoto3() != null && !getFoto3().equals(""))
            mFotos.add(getFoto3());
        if(getFoto4() != null && !getFoto4().equals(""))
            mFotos.add(getFoto4());
        if(getFoto5() != null && !getFoto5().equals(""))
            mFotos.add(getFoto5());
        if(getFoto6() != null && !getFoto6().equals(""))
            mFotos.add(getFoto6());

        return mFotos;
    }

    /**
     * Strings are shared with the copy, while tipo_espectaculo and localidad are copied through
     * their own duplicar. Both must be non-null, or this throws NullPointerException. Objects
     * built with the two shorter constructors have both as null.
     */
    public Artista duplicar() {
        return new Artista(
                this.id,
                this.email,
                this.nombre,
                this.m_pass,
                this.apellidos,
                this.fotoperfil,
                this.nartista,
                this.foto1,
                this.foto2,
                this.foto3,
                this.foto4,
                this.foto5,
                this.foto6,
                this.facebook,
                this.twitter,
                this.instagram,
                this.tipo_espectaculo.duplicar(),
                this.localidad.duplicar(),
                this.integrantes,
                this.desc_espectaculo,
                this.destacado,
                this.activado,
                this.registrado,
                this.recursos,
                this.video,
                this.pweb,
                this.premium,
                this.cache,
                this.tipousuario,
                this.esFavorito
        );
    }
}
