package garteno.es.garteno;

/**
 * Permission name constants for use from code.
 */
public final class Manifest {
  public static final class permission {
    /**
     * Permission required to receive Google Cloud Messaging message 
     */
    public static final String C2D_MESSAGE="garteno.es.garteno.permission.C2D_MESSAGE";
  }
}
