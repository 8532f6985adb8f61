package garteno.es.garteno;

import android.os.Looper;

import com.google.gson.Gson;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.concurrent.Callable;

import garteno.es.garteno.model.CurrentUser;
import garteno.es.garteno.utils.AppData;

import stubserver.RestServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: starts the REST stand-in once on this machine and points the app at it, and lets
 * the paused main looper deliver what the app's background tasks post.
 */
public class AppRun {

    public static void server() throws Exception {
        if (System.getProperty("garteno.server.uri") == null) {
            System.setProperty("garteno.server.uri", RestServer.start(0).getBaseUri());
        }
    }

    /** POSTs a form to the REST stand-in and returns its JSON answer. */
    public static JSONObject post(String path, String... keyValues) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < keyValues.length; i += 2) {
            if (form.length() > 0) form.append('&');
            form.append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(AppData.REST_BASE_URI + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes("UTF-8"));
        }
        try (InputStream in = c.getInputStream(); Scanner sc = new Scanner(in, "UTF-8")) {
            return new JSONObject(sc.useDelimiter("\\A").next());
        }
    }

    /**
     * Signs a new e-mail user up and in on the stand-in and stores it as the app's user, as a
     * finished e-mail sign-in leaves it.
     */
    public static CurrentUser signedInUser(String email) throws Exception {
        server();
        post("user/signup", "email", email, "password", "clave1", "nombre", "Ana", "apellidos", "Ruiz");
        JSONObject data = post("user/signin", "email", email, "password", "clave1").getJSONObject("DATA");
        CurrentUser cu = new Gson().fromJson(data.getJSONObject("usuario").toString(), CurrentUser.class);
        cu.setToken(data.getString("token"));
        cu.setProcedencia(30);
        CurrentUser.deleteAll(CurrentUser.class);
        cu.save();
        AppData.CURRENT_USER = cu;
        return cu;
    }

    /** Idles the main looper until the condition holds; false when it never does in 10 s. */
    public static boolean until(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return true;
            Thread.sleep(50);
        }
        return false;
    }

    public static void idle(long millis) throws Exception {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
