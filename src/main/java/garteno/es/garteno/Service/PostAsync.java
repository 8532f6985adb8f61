/*
 * Encodes postData as a URL-encoded form body and POSTs it, on a background thread, to
 * AppData.REST_BASE_URI plus the path given to execute. GetAsync.leerRespuesta reads the reply as
 * JSON, including the body sent with an error status. The result, or null after any exception,
 * goes to the delegate's taskServicePost on the main thread.
 */
package garteno.es.garteno.Service;

import android.os.AsyncTask;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import garteno.es.garteno.utils.AppData;

/**
 * POST de postData como formulario (application/x-www-form-urlencoded) a
 * AppData.REST_BASE_URI + ruta (execute(ruta)). El JSON de la respuesta, o null si algo falla,
 * llega a taskServicePost.
 */
public class PostAsync extends AsyncTask<String, Void, JSONObject> {

    private TaskDelegateService delegate;
    private Map<String, String> postData;

    public PostAsync(TaskDelegateService delegate, Map<String, String> postData) {
        this.delegate = delegate;
        this.postData = postData;
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        try {
            StringBuilder form = new StringBuilder();
            // Keys and values are UTF-8 URL-encoded and pairs are joined by '&' in the map's
            // iteration order, e.g. q="a b" and c=null give "q=a+b&c=".
            for (Map.Entry<String, String> campo : postData.entrySet()) {
                if (form.length() > 0)
                    form.append('&');
                form.append(URLEncoder.encode(campo.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(campo.getValue() == null ? "" : campo.getValue(), "UTF-8"));
            }
            HttpURLConnection con = (HttpURLConnection) new URL(AppData.REST_BASE_URI + params[0]).openConnection();
            con.setRequestMethod("POST");
            // Must be set before getOutputStream, which otherwise throws.
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = con.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            return GetAsync.leerRespuesta(con);
        } catch (Exception e) {
            // Bad URL, I/O, encoding and JSON errors all end here.
            return null;
        }
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        delegate.taskServicePost(result);
    }
}
