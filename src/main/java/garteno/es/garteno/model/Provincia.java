package garteno.es.garteno.model;

/**
 * Provincia; solo se usa como tipo de la lista AppData.PROVINCIAS.
 */
public class Provincia {
}
