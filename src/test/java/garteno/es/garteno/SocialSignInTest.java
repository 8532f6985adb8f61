/*
 * Exercises Google and Facebook sign-in from Presentation against the local REST server. Each test
 * starts with no stored CurrentUser, a null AppData.CURRENT_USER and a fresh Presentation. signIn
 * clicks a provider button, checks the intent it starts for a result, and answers it as the
 * provider would. nextStarted then waits for the screen Presentation opens after sign-in.
 * storedUser checks that exactly one user was saved and that the server accepts its token.
 */
package garteno.es.garteno;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.facebook.CallbackManager;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import garteno.es.garteno.model.CurrentUser;
import garteno.es.garteno.utils.AppData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 4 and 5: sign in with Google / Facebook from Presentation. */
@RunWith(RobolectricTestRunner.class)
public class SocialSignInTest {

    private Presentation activity;

    @Before
    public void setUp() throws Exception {
        AppRun.server();
        // Clears both the saved table and the in-memory user, so storedUser's count of one sees
        // only this test's sign-in.
        CurrentUser.deleteAll(CurrentUser.class);
        AppData.CURRENT_USER = null;
        activity = Robolectric.buildActivity(Presentation.class).setup().get();
    }

    /** Clicks a sign-in button and answers the intent it starts for result. */
    private void signIn(int button, String action, int requestCode, int resultCode, Intent data) {
        activity.findViewById(button).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Google uses request code 1111; Facebook uses LoginButton.REQUEST_CODE.
        assertEquals(action, started.intent.getAction());
        assertEquals(requestCode, started.requestCode);
        // Robolectric keeps plain and for-result starts in separate queues. This drops the login
        // intent from the plain queue, so nextStarted returns the screen opened after sign-in.
        shadowOf(activity).getNextStartedActivity();
        // Delivers the result to Presentation's onActivityResult with the request code of the
        // started intent.
        shadowOf(activity).receiveResult(started.intent, resultCode, data);
    }

    private Intent nextStarted() throws Exception {
        // A one-element array lets the lambda hand the found intent back out.
        final Intent[] next = new Intent[1];
        // The return value of until is ignored; if nothing starts, null comes back and the
        // caller's getComponent throws.
        AppRun.until(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Stored user with a token the server accepts. */
    private CurrentUser storedUser(String email, int procedencia) throws Exception {
        // Exactly one row proves the sign-in saved a single user and did not add a duplicate.
        assertEquals(1, CurrentUser.count(CurrentUser.class));
        CurrentUser cu = CurrentUser.first(CurrentUser.class);
        assertEquals(email, cu.getEmail());
        assertEquals(procedencia, cu.getProcedencia());
        // The saved token must be valid for the server's validuser endpoint.
        assertEquals("OK", AppRun.post("validuser", "token", cu.getToken()).getString("STATUS"));
        return cu;
    }

    // Google account -> stored user (10) with a signinup token -> MainActivity shows home.
    @Test
    public void googleSignInOpensHome() throws Exception {
        signIn(R.id.ggl_login_button, GoogleSignInApi.ACTION_SIGN_IN, 1111, Activity.RESULT_OK, new Intent()
                .putExtra(GoogleSignInApi.EXTRA_EMAIL, "google1@garteno.es")
                .putExtra(GoogleSignInApi.EXTRA_DISPLAY_NAME, "Ana")
                .putExtra(GoogleSignInApi.EXTRA_FAMILY_NAME, "Ruiz")
                .putExtra(GoogleSignInApi.EXTRA_PHOTO_URL, AppData.NO_USER_IMAGE));
        Intent next = nextStarted();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Google users are saved with procedencia 10, and Facebook users with 20.
        CurrentUser cu = storedUser("google1@garteno.es", 10);
        assertEquals("Ana", cu.getNombre());
        assertEquals("Ruiz", cu.getApellidos());
        assertEquals(AppData.NO_USER_IMAGE, cu.getFotoperfil());
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // The home screen counts as shown once btn_search becomes visible.
        assertTrue(AppRun.until(() -> main.findViewById(R.id.btn_search).getVisibility() == View.VISIBLE));
    }

    // Facebook profile -> stored user (20, Graph picture URL) with a signinup token -> MainActivity.
    @Test
    public void facebookSignInOpensHome() throws Exception {
        // CallbackManager copies these extras into the profile that the me request returns to
        // Presentation.
        signIn(R.id.fb_login_button, LoginButton.ACTION_LOGIN, LoginButton.REQUEST_CODE, Activity.RESULT_OK, new Intent()
                .putExtra(CallbackManager.EXTRA_ID, "4242")
                .putExtra(CallbackManager.EXTRA_FIRST_NAME, "Luis")
                .putExtra(CallbackManager.EXTRA_LAST_NAME, "Gil")
                .putExtra(CallbackManager.EXTRA_EMAIL, "facebook1@garteno.es"));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        CurrentUser cu = storedUser("facebook1@garteno.es", 20);
        assertEquals("Luis", cu.getNombre());
        assertEquals("Gil", cu.getApellidos());
        // The photo URL is built from the Facebook id 4242.
        assertEquals("https://graph.facebook.com/4242/picture?type=large", cu.getFotoperfil());
    }

    // Jobs 4/5: a user still held in memory (e.g. after sign-out) is replaced, not joined by a second one.
    @Test
    public void socialSignInReplacesUserInMemory() throws Exception {
        // With a user already held in memory, storedUser still finds only one row, the Google one.
        AppRun.signedInUser("before-google@garteno.es");
        // With only an email extra, the saved photo falls back to AppData.NO_USER_IMAGE.
        signIn(R.id.ggl_login_button, GoogleSignInApi.ACTION_SIGN_IN, 1111, Activity.RESULT_OK,
                new Intent().putExtra(GoogleSignInApi.EXTRA_EMAIL, "google2@garteno.es"));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(AppData.NO_USER_IMAGE, storedUser("google2@garteno.es", 10).getFotoperfil());
    }

    private int progreso() {
        return activity.findViewById(R.id.progressBarPresentacion).getVisibility();
    }

    // Jobs 4/5: Google cancel and Facebook error show error_login, Facebook cancel shows cancel_login;
    // the progress bar goes away again; nothing is stored or opened.
    @Test
    public void cancelAndFailureShowToasts() throws Exception {
        // A cancelled Google sign-in shows error_login, not cancel_login.
        signIn(R.id.ggl_login_button, GoogleSignInApi.ACTION_SIGN_IN, 1111, Activity.RESULT_CANCELED, null);
        assertEquals(activity.getString(R.string.error_login), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, progreso());
        // A cancelled Facebook result reaches onCancel in CallbackManager, which leads to
        // cancel_login.
        signIn(R.id.fb_login_button, LoginButton.ACTION_LOGIN, LoginButton.REQUEST_CODE, Activity.RESULT_CANCELED, null);
        assertEquals(activity.getString(R.string.cancel_login), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, progreso());
        // CallbackManager checks the error extra before the result code, so this RESULT_OK still
        // goes to onError.
        signIn(R.id.fb_login_button, LoginButton.ACTION_LOGIN, LoginButton.REQUEST_CODE, Activity.RESULT_OK,
                new Intent().putExtra(CallbackManager.EXTRA_ERROR, "denied"));
        assertEquals(activity.getString(R.string.error_login), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, progreso());
        // One toast per failed attempt.
        assertEquals(3, ShadowToast.shownToastCount());
        // Gives late work time to run before checking that nothing was opened or stored.
        AppRun.idle(300);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(0, CurrentUser.count(CurrentUser.class));
        assertNull(AppData.CURRENT_USER);
    }
}
