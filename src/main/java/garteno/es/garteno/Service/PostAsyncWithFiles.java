/*
 * Writes a multipart/form-data body by hand, straight into the connection, on a background thread:
 * one text part per postData entry, then an optional JPEG part, then the closing boundary. The
 * reply is read by GetAsync.leerRespuesta. The result, or null after any exception, reaches the
 * delegate's taskServicePost on the main thread.
 */
package garteno.es.garteno.Service;

import android.os.AsyncTask;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import garteno.es.garteno.utils.AppData;

/**
 * POST multipart/form-data de postData a AppData.REST_BASE_URI + ruta; execute(ruta, rutaFichero)
 * añade el fichero en el campo "foto" cuando rutaFichero no está vacía. El JSON de la respuesta,
 * o null si algo falla, llega a taskServicePost.
 */
public class PostAsyncWithFiles extends AsyncTask<String, Void, JSONObject> {

    /**
     * Every part starts with "--" plus this string, and the body ends with it followed by "--";
     * the Content-Type header announces the same value.
     */
    private static final String BOUNDARY = "----GarteNoBoundary7MA4YWxkTrZu0gW";
    private static final String FIN = "\r\n";

    private TaskDelegateService delegate;
    private Map<String, String> postData;

    public PostAsyncWithFiles(TaskDelegateService delegate, Map<String, String> postData) {
        this.delegate = delegate;
        this.postData = postData;
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        try {
            HttpURLConnection con = (HttpURLConnection) new URL(AppData.REST_BASE_URI + params[0]).openConnection();
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            OutputStream out = con.getOutputStream();
            // Each field becomes a boundary line, a Content-Disposition header, a blank line, and
            // then the value plus CRLF; a null value is sent as empty.
            for (Map.Entry<String, String> campo : postData.entrySet()) {
                out.write(("--" + BOUNDARY + FIN
                        + "Content-Disposition: form-data; name=\"" + campo.getKey() + "\"" + FIN + FIN
                        + (campo.getValue() == null ? "" : campo.getValue()) + FIN).getBytes("UTF-8"));
            }
            // The file part is skipped when there is no second argument or when it is null or "".
            if (params.length > 1 && params[1] != null && !params[1].equals("")) {
                File fichero = new File(params[1]);
                out.write(("--" + BOUNDARY + FIN
                        + "Content-Disposition: form-data; name=\"foto\"; filename=\"" + fichero.getName() + "\"" + FIN
                        + "Content-Type: image/jpeg" + FIN + FIN).getBytes("UTF-8"));
                InputStream in = new FileInputStream(fichero);
                // The file is copied in 8192-byte chunks, so only one buffer of it is in memory at
                // a time.
                byte[] buffer = new byte[8192];
                int leidos;
                while ((leidos = in.read(buffer)) != -1)
                    out.write(buffer, 0, leidos);
                in.close();
                // CRLF ends the file data before the closing boundary line.
                out.write(FIN.getBytes("UTF-8"));
            }
            out.write(("--" + BOUNDARY + "--" + FIN).getBytes("UTF-8"));
            out.close();
            return GetAsync.leerRespuesta(con);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        delegate.taskServicePost(result);
    }
}
