/*
 * Covers the launch paths and e-mail sign-in against what AppRun.server() prepares before each
 * test. Accounts are created through AppRun.post to user/signup. signIn() fills the Presentation
 * panel, taps its button, and waits until either an activity starts or the button is enabled
 * again; it returns null in the second case. The MainActivity launch tests check where the user is
 * sent: to Presentation with no stored user or a refused token, and nowhere when offline.
 */
package garteno.es.garteno;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import garteno.es.garteno.model.CurrentUser;
import garteno.es.garteno.utils.AppData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1 (launch error paths) and 2 (sign in with e-mail). */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Before
    public void setUp() throws Exception {
        AppRun.server();
    }

    // The e-mail button opens the panel; a right password stores the user and opens MainActivity.
    @Test
    public void emailSignInStoresUserAndOpensMain() throws Exception {
        // Creates the account first so the sign-in below checks a password the server knows.
        AppRun.post("user/signup", "email", "entra@garteno.es", "password", "clave1", "nombre", "Eva", "apellidos", "Sanz");
        // Clearing the stored and in-memory user makes Presentation start signed out.
        CurrentUser.deleteAll(CurrentUser.class);
        AppData.CURRENT_USER = null;
        Presentation a = Robolectric.buildActivity(Presentation.class).setup().get();
        View panel = a.findViewById(R.id.login_panel);
        assertEquals(View.GONE, panel.getVisibility());
        // The panel stays hidden until the e-mail button, found by its label, is pressed.
        buttonWithText(a.getWindow().getDecorView(), "Entrar con e-mail").performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        Intent next = signIn(a, "entra@garteno.es", "clave1");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        CurrentUser stored = CurrentUser.first(CurrentUser.class);
        assertEquals("entra@garteno.es", stored.getEmail());
        assertEquals(30, stored.getProcedencia());
        // The token stored on sign-in is accepted by the server's validuser call.
        assertEquals("OK", AppRun.post("validuser", "token", stored.getToken()).getString("STATUS"));
    }

    // loginGarteNo's checks (empty user, not an e-mail, empty password) send nothing; a refused password shows login_error.
    @Test
    public void signInChecksAndRefusedPassword() throws Exception {
        AppRun.post("user/signup", "email", "mala@garteno.es", "password", "clave1", "nombre", "Eva", "apellidos", "Sanz");
        Presentation a = Robolectric.buildActivity(Presentation.class).setup().get();
        TextView result = (TextView) a.findViewById(R.id.txt_login_result);
        // Each case gives the user, the password and the name of the string resource expected in
        // the result text.
        String[][] casos = {{"", "x", "empty_user"}, {"mala", "x", "invalid_email"}, {"mala@garteno.es", "", "empty_pass"}};
        for (String[] caso : casos) {
            assertNull(signIn(a, caso[0], caso[1]));
            // Looks the message up by resource name. The button must be enabled again after each
            // refused try.
            assertEquals(a.getString(a.getResources().getIdentifier(caso[2], "string", a.getPackageName())), result.getText().toString());
            assertTrue(a.findViewById(R.id.ots_login_btn).isEnabled());
        }
        // A well-formed request with the wrong password reaches the server and shows login_error.
        assertNull(signIn(a, "mala@garteno.es", "otra"));
        assertEquals(a.getString(R.string.login_error), result.getText().toString());
        assertTrue(a.findViewById(R.id.ots_login_btn).isEnabled());
    }

    // No stored user opens Presentation; a token the server refuses sends the user there too.
    @Test
    public void launchWithoutUserOrWithRefusedTokenGoesToSignIn() throws Exception {
        CurrentUser.deleteAll(CurrentUser.class);
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no stored user the redirect happens during setup, so no wait is needed.
        assertEquals(Presentation.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());

        // Saves a current user with a token the server does not know. The check runs
        // asynchronously, hence the wait for the started activity.
        AppRun.signedInUser("caducado@garteno.es").setToken("token-caducado");
        AppData.CURRENT_USER.save();
        final MainActivity m2 = Robolectric.buildActivity(MainActivity.class).setup().get();
        final Intent[] next = new Intent[1];
        assertTrue(AppRun.until(() -> (next[0] = shadowOf(m2).getNextStartedActivity()) != null));
        assertEquals(Presentation.class.getName(), next[0].getComponent().getClassName());
    }

    // Offline, the launch shows the no_internet toast and opens nothing.
    @Test
    public void offlineLaunchShowsNoInternet() throws Exception {
        AppRun.signedInUser("offline@garteno.es");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports a disconnected Wi-Fi network as the active one.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Gives the launch 300 ms to react, then checks for the no_internet toast and that nothing
        // was started.
        AppRun.idle(300);
        assertEquals(m.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(m).getNextStartedActivity());
    }

    /** Types into the panel, taps its sign-in button and returns the activity it starts, if any. */
    private static Intent signIn(final Presentation a, String user, String pass) throws Exception {
        ((TextView) a.findViewById(R.id.txtEditUser)).setText(user);
        ((TextView) a.findViewById(R.id.txtEditPass)).setText(pass);
        a.findViewById(R.id.ots_login_btn).performClick();
        // The array lets the lambda keep the intent it took. The result of until is ignored, so
        // null means the button came back without any activity starting.
        final Intent[] next = new Intent[1];
        AppRun.until(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null || a.findViewById(R.id.ots_login_btn).isEnabled());
        return next[0];
    }

    static Button buttonWithText(View v, String text) {
        // Searches the view tree depth-first for a Button whose text equals the label, returning
        // the first match or null.
        if (v instanceof Button && text.contentEquals(((Button) v).getText())) return (Button) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Button b = buttonWithText(((ViewGroup) v).getChildAt(i), text);
                if (b != null) return b;
            }
        }
        return null;
    }
}
