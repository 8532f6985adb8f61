package garteno.es.garteno.Service;

/**
 * Aviso sin datos de que una operación ha terminado bien.
 */
public interface MyCallBack {

    void callbackCall();
}
