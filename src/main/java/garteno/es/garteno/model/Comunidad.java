package garteno.es.garteno.model;

/**
 * Comunidad autonoma; solo se usa como tipo de la lista AppData.COMUNIDADES.
 */
public class Comunidad {
}
