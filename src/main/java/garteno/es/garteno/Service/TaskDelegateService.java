package garteno.es.garteno.Service;

import android.graphics.Bitmap;

import org.json.JSONObject;

/**
 * Recibe en el hilo principal la respuesta de GetAsync (taskServiceCompleted) o de PostAsync y
 * PostAsyncWithFiles (taskServicePost); la respuesta es null si la petición ha fallado.
 */
public interface TaskDelegateService {

    void taskServiceCompleted(JSONObject result);

    boolean taskServicePost(JSONObject result);

    void taskGetImage(Bitmap bmp);
}
