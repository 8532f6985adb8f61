/*
 * Exercises the sign-up screen under Robolectric against the REST server that setUp starts before
 * each test. Fields are typed into the form's text views, the form is sent with ots_logup_btn, and
 * the outcome is read from the activity result, toasts, and a later sign-in through AppRun.post.
 * The small helpers let tests fill fields and read each field's error from its TextInputLayout.
 * fillForm sets the birth date through the screen's own picker, so the date text is whatever the
 * screen writes. cameraPhotoAfterRecreation is package-visible and static so another test can run
 * it on any screen that has a fotoPerfil view.
 */
package garteno.es.garteno;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Calendar;

import garteno.es.garteno.utils.AppData;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign up from Presentation through UserSignUp, its form checks, server errors and photo. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignUpTest {

    @Before
    public void setUp() throws Exception {
        AppRun.server();
    }

    /**
     * Targets the inner txt* fields; error reads the imp* TextInputLayout wrappers around them, so
     * the two helpers take different ids for the same field.
     */
    static void fill(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /**
     * Returns null when the layout shows no error, which soloError's assertNull branch relies on.
     */
    static CharSequence error(Activity a, int id) {
        return ((TextInputLayout) a.findViewById(id)).getError();
    }

    /** Asserts that only the given field shows an error, with the given message. */
    private static void soloError(Activity a, int campo, int mensaje) {
        // Walks the six wrappers in form order; a non-null error on any field other than campo
        // fails the test, and the resource entry name used as the message names that field.
        for (int id : new int[]{R.id.impNombre, R.id.impApellidos, R.id.impEmail, R.id.impPass, R.id.impPass2, R.id.impFnac}) {
            // If the expected field has no error, toString on null throws and fails the test.
            if (id == campo) assertEquals(a.getString(mensaje), error(a, id).toString());
            else assertNull(a.getResources().getResourceEntryName(id), error(a, id));
        }
    }

    /** Fills the whole form; the birth date through the form's own date picker. */
    private static void fillForm(UserSignUp s, String email) {
        fill(s, R.id.txtNombre, "Lucía");
        fill(s, R.id.txtApelldos, "Pérez");
        fill(s, R.id.txtEmail, email);
        fill(s, R.id.txtPass, "clave1");
        // Matches txtPass, so the password-match check passes and signin can later use the same
        // password.
        fill(s, R.id.txtPass2, "clave1");
        s.findViewById(R.id.txtFnac).performClick();
        // Clicking txtFnac shows a DatePickerDialog, which getLatestDialog returns because it is
        // the most recent dialog.
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based: (1990, 2, 5) is 5 March 1990, shown as 05/03/1990 in the first
        // test.
        d.updateDate(1990, 2, 5);
        d.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        // Runs work posted to the main looper by the picker's listener, so txtFnac holds the date
        // before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static JSONObject signin(String email) throws Exception {
        // Uses the password fillForm sets; if the reply lacks DATA.usuario, getJSONObject throws
        // and fails the test.
        return AppRun.post("user/signin", "email", email, "password", "clave1").getJSONObject("DATA").getJSONObject("usuario");
    }

    // From its start: Presentation's sign-up button → UserSignUp → OK → signupmessage.
    @Test
    public void signUpFromPresentationShowsSignupMessage() throws Exception {
        Presentation p = Robolectric.buildActivity(Presentation.class).setup().get();
        p.findViewById(R.id.ots_logup_btn).performClick();
        // Takes the intent Presentation started for a result; its request code is not checked.
        ShadowActivity.IntentForResult started = shadowOf(p).getNextStartedActivityForResult();
        assertEquals(UserSignUp.class.getName(), started.intent.getComponent().getClassName());

        // Builds UserSignUp from that same intent, so any extras Presentation added reach it.
        final UserSignUp s = Robolectric.buildActivity(UserSignUp.class, started.intent).setup().get();
        fillForm(s, "alta1@garteno.es");
        assertEquals("05/03/1990", ((TextView) s.findViewById(R.id.txtFnac)).getText().toString());
        s.findViewById(R.id.ots_logup_btn).performClick();
        // AppRun.until must report the screen finishing after the server accepts the sign-up.
        assertTrue(AppRun.until(s::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());

        // Robolectric does not carry a result between activities, so the OK result is handed to
        // Presentation by hand, with no data intent.
        shadowOf(p).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertEquals(p.getString(R.string.signupmessage), ShadowToast.getTextOfLatestToast());
        JSONObject u = signin("alta1@garteno.es");
        assertEquals("Lucía", u.getString("nombre"));
        assertEquals("Pérez", u.getString("apellidos"));
        // No photo was picked, so the stored profile photo is nouser.png.
        assertEquals("nouser.png", u.getString("fotoperfil"));
    }

    // UserSignUp.isEmailValid: name@domain.tld with a tld of two or more letters.
    @Test
    public void emailRule() {
        // Accepted: dots, hyphens and digits in the local part, a subdomain, and upper case.
        for (String ok : Arrays.asList("ana@garteno.es", "ana.ruiz-2@mail.garteno.com", "ANA_R@GARTENO.ES")) {
            assertTrue(ok, UserSignUp.isEmailValid(ok));
        }
        // Rejected: empty input, missing local part or domain, a one-letter or numeric tld, a
        // space, a doubled @, and a trailing space.
        for (String bad : Arrays.asList("", "ana", "ana@", "@garteno.es", "ana@garteno", "ana@garteno.e",
                "ana@garteno.12", "ana ruiz@garteno.es", "ana@@garteno.es", "ana@garteno.es ")) {
            assertFalse(bad, UserSignUp.isEmailValid(bad));
        }
    }

    // Sign-up form: one message at a time, field by field in order; nothing is sent until all pass.
    @Test
    public void formChecksFieldByField() throws Exception {
        UserSignUp s = Robolectric.buildActivity(UserSignUp.class).setup().get();
        View enviar = s.findViewById(R.id.ots_logup_btn);
        // On an empty form the name check fails first, and no later field is flagged.
        enviar.performClick();
        soloError(s, R.id.impNombre, R.string.wrong_name);
        fill(s, R.id.txtNombre, "Lucía");
        enviar.performClick();
        soloError(s, R.id.impApellidos, R.string.wrong_apellidos);
        fill(s, R.id.txtApelldos, "Pérez");
        // The surname now passes, so the email missing its tld becomes the only error.
        fill(s, R.id.txtEmail, "lucia@garteno");
        enviar.performClick();
        soloError(s, R.id.impEmail, R.string.wrong_email);
        fill(s, R.id.txtEmail, "lucia@garteno.es");
        enviar.performClick();
        // With a valid email the empty password is next.
        soloError(s, R.id.impPass, R.string.wrong_password);
        fill(s, R.id.txtPass, "clave1");
        // Two different passwords make the match check the failing one.
        fill(s, R.id.txtPass2, "clave2");
        enviar.performClick();
        soloError(s, R.id.impPass2, R.string.no_match_passwords);
        fill(s, R.id.txtPass2, "clave1");
        enviar.performClick();
        // Every text field passes, so only the empty birth date is flagged.
        soloError(s, R.id.impFnac, R.string.empty_fnac);
        // A hidden progress bar and an enabled email field show that no request was started.
        assertEquals(View.GONE, s.findViewById(R.id.progressBarLogin).getVisibility());
        assertTrue(s.findViewById(R.id.txtEmail).isEnabled());

        // The birth-date picker first opens on 1 January, twelve years back.
        s.findViewById(R.id.txtFnac).performClick();
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) - 12, d.getDatePicker().getYear());
        assertEquals(0, d.getDatePicker().getMonth());
        assertEquals(1, d.getDatePicker().getDayOfMonth());
    }

    // An e-mail already taken: the form stays locked while pending, then shows the server's ERROR.
    @Test
    public void emailTakenShowsServerError() throws Exception {
        // Registers the email straight with the server first, so the form's sign-up hits an email
        // already taken; the other values there play no part.
        AppRun.post("user/signup", "email", "tomado@garteno.es", "password", "otra", "nombre", "X", "apellidos", "Y");
        final UserSignUp s = Robolectric.buildActivity(UserSignUp.class).setup().get();
        fillForm(s, "tomado@garteno.es");
        s.findViewById(R.id.ots_logup_btn).performClick();
        // Right after the click, the form is locked and the progress bar shows while the request
        // is pending.
        assertFalse(s.findViewById(R.id.txtEmail).isEnabled());
        assertEquals(View.VISIBLE, s.findViewById(R.id.progressBarLogin).getVisibility());
        // Back is ignored while the request is pending.
        s.onBackPressed();
        assertFalse(s.isFinishing());

        assertTrue(AppRun.until(() -> ShadowToast.getTextOfLatestToast() != null));
        // The toast is "Error:\n" followed by the server's message for the taken email.
        assertEquals("Error:\nEl email tomado@garteno.es ya está registrado", ShadowToast.getTextOfLatestToast());
        assertFalse(s.isFinishing());
        // After the failure the form is unlocked and stays open.
        assertTrue(s.findViewById(R.id.txtEmail).isEnabled());
        assertEquals(View.GONE, s.findViewById(R.id.progressBarLogin).getVisibility());
    }

    // Photo from the gallery: permissions asked first, the picked image goes up as the file part
    // and the stand-in serves it at fotoany/usuario/{fotoperfil}.
    @Test
    public void galleryPhotoIsUploaded() throws Exception {
        // A solid red 12x10 PNG in the app's files directory, later returned as the gallery pick.
        File png = new File(RuntimeEnvironment.getApplication().getFilesDir(), "foto.png");
        Bitmap roja = Bitmap.createBitmap(12, 10, Bitmap.Config.ARGB_8888);
        roja.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(png)) {
            roja.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        UserSignUp s = Robolectric.buildActivity(UserSignUp.class).setup().get();
        fillForm(s, "foto1@garteno.es");

        s.findViewById(R.id.fotoPerfil).performClick();
        String[] permisos = shadowOf(s).getLastRequestedPermission().requestedPermissions;
        // The first photo click asks for storage and camera permissions before any options dialog
        // appears.
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, permisos);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permisos);
        // The grant is recorded on the application first, so permission checks inside the screen
        // agree with the result passed here with request code 100.
        s.onRequestPermissionsResult(100, permisos, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        AlertDialog opciones = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(opciones.isShowing());
        // Item 1 is the gallery choice, as the chooser intent checked below shows; item 0 opens
        // the camera.
        shadowOf(opciones).clickOnItem(1);

        ShadowActivity.IntentForResult galeria = shadowOf(s).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, galeria.intent.getAction());
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) galeria.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // The chooser wraps ACTION_GET_CONTENT, and its first initial intent is an ACTION_PICK.
        Intent pick = (Intent) galeria.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Returns the PNG's file Uri as the picked image.
        shadowOf(s).receiveResult(galeria.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));

        s.findViewById(R.id.ots_logup_btn).performClick();
        assertTrue(AppRun.until(s::isFinishing));
        String fotoperfil = signin("foto1@garteno.es").getString("fotoperfil");
        // The stored name is usuario, digits, underscore, digits, and .jpg, even though a PNG was
        // picked.
        assertTrue(fotoperfil, fotoperfil.matches("usuario\\d+_\\d+\\.jpg"));
        Bitmap subida;
        // Fetches the uploaded image back from the server by its stored name.
        try (InputStream in = new URL(AppData.REST_BASE_URI + "fotoany/usuario/" + fotoperfil).openStream()) {
            subida = BitmapFactory.decodeStream(in);
        }
        assertEquals(12, subida.getWidth());
        assertEquals(10, subida.getHeight());
        int c = subida.getPixel(6, 5);
        // The centre pixel (6,5) is checked with thresholds, not exact equality, so small channel
        // drift still passes.
        assertTrue(Integer.toHexString(c), Color.red(c) > 200 && Color.green(c) < 60 && Color.blue(c) < 60);
    }

    // Camera photo while the screen is recreated (e.g. rotated) with the camera app open: still shown.
    @Test
    public void cameraPhotoShownAfterRecreation() throws Exception {
        Bitmap foto = cameraPhotoAfterRecreation(UserSignUp.class);
        // 16 is the width of the green image the helper writes as the camera output.
        assertTrue(foto != null && foto.getWidth() == 16);
    }

    /** Takes a camera photo on the screen, which is recreated while the camera app is open; returns the photo it shows. */
    static Bitmap cameraPhotoAfterRecreation(Class<? extends Activity> pantalla) throws Exception {
        // Permissions are granted up front, so the photo click goes straight to the options dialog
        // without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActivityController<? extends Activity> c = Robolectric.buildActivity(pantalla).setup();
        c.get().findViewById(R.id.fotoPerfil).performClick();
        // Lets the options dialog show before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult camara = shadowOf(c.get()).getNextStartedActivityForResult();
        // The camera intent carries the output Uri where the photo is expected; the test writes
        // the image there itself.
        Uri salida = camara.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap verde = Bitmap.createBitmap(16, 8, Bitmap.Config.ARGB_8888);
        verde.eraseColor(Color.GREEN);
        // getPath is used as a file path, so this works only when the output Uri maps to a local
        // file.
        try (FileOutputStream out = new FileOutputStream(new File(salida.getPath()))) {
            verde.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Recreation replaces the activity with a new instance from its saved state, and the
        // camera result goes to that new instance. This passes only if the screen keeps its output
        // location across recreation.
        Activity s = c.recreate().get();
        shadowOf(s).receiveResult(camara.intent, Activity.RESULT_OK, null);
        // The casts assume the photo view holds a BitmapDrawable; anything else throws and fails
        // the test.
        return ((BitmapDrawable) ((ImageView) s.findViewById(R.id.fotoPerfil)).getDrawable()).getBitmap();
    }
}
