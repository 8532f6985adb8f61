/*
 * In-memory user model implementing User, with constructor-set fields and accessors; unlike
 * CurrentUser it is not a database record, and its three flags are Boolean objects that may be
 * null.
 */
package garteno.es.garteno.model;

import java.util.Date;
import java.util.List;

import org.apache.http.impl.client.DefaultHttpClient;

public class Usuario implements User {

    private int id;
    private String email;
    private String nombre;
    private String apellidos;
    private String m_pass;
    /**
     * Date is mutable and is stored and returned by reference, so a caller that changes the Date
     * it passed in or got back also changes this field.
     */
    private Date fnac;
    private String foto;
    /**
     * registrado, premium and activado are boxed, so they can hold null; unboxing a null one, as
     * in if (getPremium()), throws NullPointerException.
     */
    private Boolean registrado;
    private Boolean premium;
    private Boolean activado;

    /**
     * Stores each argument as given with no checks, so any reference argument may be null.
     */
    public Usuario(int id, String email, String nombre, String apellidos,
                   String m_pass, Date fnac, String foto, Boolean registrado,
                                Boolean premium, Boolean activado) {
        this.id = id;
        this.email = email;
        this.nombre = nombre;
        this.apellidos = apellidos;
        this.m_pass = m_pass;
        this.fnac = fnac;
        this.foto = foto;
        this.registrado = registrado;
        this.premium = premium;
        this.activado = activado;
    }

    /**
     * Leaves id at 0 and every reference field null.
     */
    public Usuario(){}

    @Override
    public void signIn() {

    }

    @Override
    public void signUp() {

    }

    @Override
    public void getEvents(List<FiltroContent.Filtro> myListaFiltros) {

    }

    @Override
    public void modifyData() {

    }

    @Override
    public void getUserInfo() {
        new DefaultHttpClient();

    }



    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getApellidos() {
        return apellidos;
    }

    public void setApellidos(String apellidos) {
        this.apellidos = apellidos;
    }

    public String getM_pass() {
        return m_pass;
    }

    public void setM_pass(String m_pass) {
        this.m_pass = m_pass;
    }

    public Date getFnac() {
        return fnac;
    }

    public void setFnac(Date fnac) {
        this.fnac = fnac;
    }

    public String getFoto() {
        return foto;
    }

    public void setFoto(String foto) {
        this.foto = foto;
    }

    public Boolean getRegistrado() {
        return registrado;
    }

    public void setRegistrado(Boolean registrado) {
        this.registrado = registrado;
    }

    public Boolean getPremium() {
        return premium;
    }

    public void setPremium(Boolean premium) {
        this.premium = premium;
    }

    public Boolean getActivado() {
        return activado;
    }

    public void setActivado(Boolean activado) {
        this.activado = activado;
    }

}
