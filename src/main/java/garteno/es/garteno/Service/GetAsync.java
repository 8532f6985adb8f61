package garteno.es.garteno.Service;

import android.os.AsyncTask;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import garteno.es.garteno.utils.AppData;

/**
 * GET a AppData.REST_BASE_URI + ruta (execute(ruta)); el token, si lo hay, va en la cabecera
 * Authorization. El JSON de la respuesta, o null si algo falla, llega a taskServiceCompleted.
 */
public class GetAsync extends AsyncTask<String, Void, JSONObject> {

    private TaskDelegateService delegate;
    private String token;

    public GetAsync(TaskDelegateService delegate) {
        this(delegate, null);
    }

    public GetAsync(TaskDelegateService delegate, String token) {
        this.delegate = delegate;
        this.token = token;
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        try {
            HttpURLConnection con = (HttpURLConnection) new URL(AppData.REST_BASE_URI + params[0]).openConnection();
            if (token != null)
                con.setRequestProperty("Authorization", token);
            return leerRespuesta(con);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        delegate.taskServiceCompleted(result);
    }

    /**
     * Lee el cuerpo de la respuesta (también el de un código de error) como un objeto JSON.
     */
    static JSONObject leerRespuesta(HttpURLConnection con) throws Exception {
        InputStream in = con.getResponseCode() < 400 ? con.getInputStream() : con.getErrorStream();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        StringBuilder sb = new StringBuilder();
        String linea;
        while ((linea = reader.readLine()) != null)
            sb.append(linea).append('\n');
        reader.close();
        con.disconnect();
        return new JSONObject(sb.toString());
    }
}
