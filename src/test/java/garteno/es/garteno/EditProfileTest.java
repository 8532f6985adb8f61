/*
 * Exercises the profile-edit screen: entering it from the drawer, its field checks, the server's
 * answer to an update, and a new profile photo from the camera. Each test signs a new e-mail user
 * in through AppRun, fills fields with SignUpTest.fill, submits with clic and polls until the
 * progress bar hides. It then checks both the stored CurrentUser and what user/signin on the
 * server now returns. Native graphics mode gives Bitmaps real pixel data, which the photo tests
 * compress, decode and read back.
 */
package garteno.es.garteno;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import garteno.es.garteno.model.CurrentUser;
import garteno.es.garteno.utils.AppData;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static garteno.es.garteno.SignUpTest.error;
import static garteno.es.garteno.SignUpTest.fill;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Edit profile from the drawer, its checks, the server's ERROR and the new photo. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditProfileTest {

    /** The drawer row (RecyclerView item) holding a text. */
    private static View fila(View v, String texto) {
        // Matches the whole text exactly, depth-first, and returns the first match found.
        if (v instanceof TextView && texto.equals(((TextView) v).getText().toString())) {
            while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = fila(((ViewGroup) v).getChildAt(i), texto);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** ButterKnife ignores a click until the looper has run since the last one: idle after each. */
    private static void clic(View v) {
        v.performClick();
        // Without this idle, a second clic in the same test would be dropped, and the checks after
        // it would see the previous state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static JSONObject signin(String email, String password) throws Exception {
        return AppRun.post("user/signin", "email", email, "password", password);
    }

    // From the drawer: only e-mail users get in; OK updates the server and the stored user.
    @Test
    public void editFromDrawerUpdatesStoredUser() throws Exception {
        CurrentUser cu = AppRun.signedInUser("perfil1@garteno.es");
        final MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The drawer is built only after start-up finishes, so the test polls until the edit row
        // can be found.
        assertTrue(AppRun.until(() -> fila(m.getWindow().getDecorView(), m.getString(R.string.edit_profile)) != null));
        View entrada = fila(m.getWindow().getDecorView(), m.getString(R.string.edit_profile));
        // Changed on the in-memory user: a non-e-mail origin must give the toast and start
        // nothing.
        AppData.CURRENT_USER.setProcedencia(10);
        entrada.performClick();
        assertEquals(m.getString(R.string.cant_edit_profile), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(m).getNextStartedActivity());
        AppData.CURRENT_USER.setProcedencia(30);
        entrada.performClick();
        Intent abierta = shadowOf(m).getNextStartedActivity();
        assertEquals(EditProfileActivity.class.getName(), abierta.getComponent().getClassName());

        // Built from the very intent the drawer started, so any extras it carries reach the
        // screen.
        final EditProfileActivity e = Robolectric.buildActivity(EditProfileActivity.class, abierta).setup().get();
        // The fields open filled from the stored user's sign-up data.
        assertEquals("Ana", ((TextView) e.findViewById(R.id.txtNombre)).getText().toString());
        assertEquals("Ruiz", ((TextView) e.findViewById(R.id.txtApelldos)).getText().toString());
        assertEquals("perfil1@garteno.es", ((TextView) e.findViewById(R.id.txtEmail)).getText().toString());
        fill(e, R.id.txtNombre, "Eva");
        fill(e, R.id.txtApelldos, "Gil");
        fill(e, R.id.txtEmail, "perfil1b@garteno.es");
        fill(e, R.id.txtOldPass, "clave1");
        fill(e, R.id.txtPass, "clave2");
        fill(e, R.id.txtPass2, "clave2");
        clic(e.findViewById(R.id.ots_logup_btn));
        // The progress bar hides once the server has answered, so the stored record is read only
        // after that.
        assertTrue(AppRun.until(() -> e.findViewById(R.id.progressBarLogin).getVisibility() == View.GONE));

        CurrentUser guardado = CurrentUser.first(CurrentUser.class);
        assertEquals("Eva", guardado.getNombre());
        assertEquals("Gil", guardado.getApellidos());
        assertEquals("perfil1b@garteno.es", guardado.getEmail());
        // The token must survive the update: the stored record is changed in place, not replaced
        // by a signed-out one.
        assertEquals(cu.getToken(), guardado.getToken());
        JSONObject u = signin("perfil1b@garteno.es", "clave2").getJSONObject("DATA").getJSONObject("usuario");
        assertEquals("Eva", u.getString("nombre"));
        // The old e-mail no longer signs in, which shows the server itself was updated and not
        // just the device.
        assertEquals("ERROR", signin("perfil1@garteno.es", "clave1").getString("STATUS"));
    }

    // Edit checks in order (old password required, new one must match if typed); a wrong old
    // password is refused by the server, whose ERROR is shown, and nothing is stored.
    @Test
    public void checksAndWrongOldPassword() throws Exception {
        AppRun.signedInUser("perfil2@garteno.es");
        EditProfileActivity e = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        View enviar = e.findViewById(R.id.ots_logup_btn);
        fill(e, R.id.txtNombre, "");
        // Errors show one at a time in field order. Each correction moves the error to the next
        // field and clears the one just fixed.
        clic(enviar);
        assertEquals(e.getString(R.string.wrong_name), error(e, R.id.impNombre).toString());
        fill(e, R.id.txtNombre, "Eva");
        fill(e, R.id.txtApelldos, "");
        clic(enviar);
        assertNull(error(e, R.id.impNombre));
        assertEquals(e.getString(R.string.wrong_apellidos), error(e, R.id.impApellidos).toString());
        fill(e, R.id.txtApelldos, "Gil");
        fill(e, R.id.txtEmail, "perfil2.garteno.es");
        clic(enviar);
        assertEquals(e.getString(R.string.wrong_email), error(e, R.id.impEmail).toString());
        fill(e, R.id.txtEmail, "perfil2@garteno.es");
        clic(enviar);
        assertNull(error(e, R.id.impEmail));
        // A correct form without the current password is still refused: every edit needs it.
        assertEquals(e.getString(R.string.warning_change_pass), error(e, R.id.impOldPass).toString());
        fill(e, R.id.txtOldPass, "mala");
        fill(e, R.id.txtPass, "nueva1");
        fill(e, R.id.txtPass2, "nueva2");
        clic(enviar);
        assertNull(error(e, R.id.impOldPass));
        assertEquals(e.getString(R.string.no_match_passwords), error(e, R.id.impPass2).toString());
        // A local error sends nothing, so the progress bar never appears.
        assertEquals(View.GONE, e.findViewById(R.id.progressBarLogin).getVisibility());

        // An empty new password passes whatever the confirmation holds; the server refuses "mala".
        fill(e, R.id.txtPass, "");
        // With the new password empty, the confirmation no longer matters and the request goes
        // out.
        clic(enviar);
        assertNull(error(e, R.id.impPass2));
        assertTrue(AppRun.until(() -> ShadowToast.getTextOfLatestToast() != null));
        // The toast shows the server's ERROR message after an "Error:" line.
        assertEquals("Error:\nLa contraseña actual no es correcta", ShadowToast.getTextOfLatestToast());
        // Nothing is stored on ERROR: the stored record keeps its sign-up name, and the form stays
        // usable.
        assertEquals("Ana", CurrentUser.first(CurrentUser.class).getNombre());
        assertTrue(e.findViewById(R.id.txtOldPass).isEnabled());
        // The server kept the old password.
        assertEquals("OK", signin("perfil2@garteno.es", "clave1").getString("STATUS"));
    }

    // New photo from the camera: sent as the file part, served by the stand-in, stored on the device.
    @Test
    public void cameraPhotoIsUploadedAndStored() throws Exception {
        CurrentUser cu = AppRun.signedInUser("perfil3@garteno.es");
        // The photo dialog needs camera and storage permissions; granting them up front means no
        // permission request is shown.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE, CAMERA);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Each upload gets a name of its own, so the photo's URL changes with the photo.
        String anterior = null;
        for (int vez = 0; vez < 2; vez++) {
            final EditProfileActivity e = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
            clic(e.findViewById(R.id.fotoPerfil));
            // Item 0 of the photo dialog is the camera option, as the intent action checked below
            // shows.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            ShadowActivity.IntentForResult camara = shadowOf(e).getNextStartedActivityForResult();
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camara.intent.getAction());
            // The camera app writes its picture where EXTRA_OUTPUT says.
            Uri salida = camara.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            Bitmap azul = Bitmap.createBitmap(16, 8, Bitmap.Config.ARGB_8888);
            azul.eraseColor(Color.BLUE);
            // A 16×8 blue JPEG is written to that path, as the camera would do.
            try (FileOutputStream out = new FileOutputStream(new File(salida.getPath()))) {
                azul.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            // The data intent is null, so the screen must read the picture from the file it named,
            // not from the result.
            shadowOf(e).receiveResult(camara.intent, Activity.RESULT_OK, null);

            // Needed because every edit requires the current password, even when only the photo
            // changes.
            fill(e, R.id.txtOldPass, "clave1");
            clic(e.findViewById(R.id.ots_logup_btn));
            assertTrue(AppRun.until(() -> e.findViewById(R.id.progressBarLogin).getVisibility() == View.GONE));
            String fotoperfil = signin("perfil3@garteno.es", "clave1").getJSONObject("DATA").getJSONObject("usuario").getString("fotoperfil");
            // The server's file name must follow the pattern usuario, then the user's id, an
            // underscore and digits, .jpg. It must also differ from the previous round's name.
            assertTrue(fotoperfil, fotoperfil.matches("usuario" + cu.getMid() + "_\\d+\\.jpg") && !fotoperfil.equals(anterior));
            anterior = fotoperfil;
        }
        Bitmap guardada = CurrentUser.first(CurrentUser.class).getFotoPerfilBmp(RuntimeEnvironment.getApplication());
        // Checks the size and a blue channel above 200 rather than an exact colour, because JPEG
        // compression is lossy.
        assertEquals(16, guardada.getWidth());
        assertTrue(Color.blue(guardada.getPixel(8, 4)) > 200);
    }

    // Camera photo while the screen is recreated (e.g. rotated) with the camera app open: still shown.
    @Test
    public void cameraPhotoShownAfterRecreation() throws Exception {
        AppRun.signedInUser("perfil4@garteno.es");
        Bitmap foto = SignUpTest.cameraPhotoAfterRecreation(EditProfileActivity.class);
        // The 16 px width matches the picture written by the shared helper, so the photo shown
        // after recreation is that picture.
        assertTrue(foto != null && foto.getWidth() == 16);
    }
}
