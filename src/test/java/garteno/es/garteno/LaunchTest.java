package garteno.es.garteno;

import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import garteno.es.garteno.utils.AppData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Launch with a stored user validates its token and fills the home sliders. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void storedUserSeesBothSliders() throws Exception {
        AppRun.signedInUser("launch@garteno.es");
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(AppRun.until(() -> activity.findViewById(R.id.btn_search).getVisibility() == View.VISIBLE));
        assertEquals(AppData.EVENTOS_DESTACADOS.size(), ((ViewPager) activity.findViewById(R.id.pager_destacado)).getAdapter().getCount());
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.pager_premium)).getAdapter().getCount());
    }

    /** The app's requests wait here until the test runs them. */
    private final List<Runnable> peticiones = new ArrayList<>();

    private ActivityController<MainActivity> home(String email) throws Exception {
        AppRun.signedInUser(email);
        MainActivity.intentosLogin = 3;
        ShadowPausedAsyncTask.overrideExecutor(peticiones::add);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Runs the next waiting request, without a network when {@code red} is false: it then gets no result. */
    private void ejecutar(boolean red) throws Exception {
        ProxySelector antes = ProxySelector.getDefault();
        if (!red) ProxySelector.setDefault(new ProxySelector() {
            public List<Proxy> select(URI uri) { throw new IllegalStateException("sin red"); }
            public void connectFailed(URI uri, SocketAddress sa, IOException e) { }
        });
        try {
            peticiones.remove(0).run();
        } finally {
            ProxySelector.setDefault(antes);
        }
        AppRun.idle(100);
    }

    private static boolean enabled(MainActivity m) {
        return m.findViewById(R.id.btn_search).getVisibility() == View.VISIBLE;
    }

    // A validation with no answer is sent once more a second later, and only once while that one is pending.
    @Test
    public void validationRetryWaitsForItsAnswer() throws Exception {
        MainActivity m = home("retry1@garteno.es").get();
        ejecutar(false);
        shadowOf(m.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, peticiones.size());
        assertNull(shadowOf(m).getNextStartedActivity());
        ejecutar(true);
        ejecutar(true);
        ejecutar(true);
        assertTrue(enabled(m));
    }

    // A list download with no answer is not asked again at once; a second later home still loads.
    @Test
    public void listWithoutAnswerIsRetriedLater() throws Exception {
        MainActivity m = home("retry2@garteno.es").get();
        ejecutar(true);
        ejecutar(true);
        ejecutar(false);
        assertEquals(0, peticiones.size());
        shadowOf(m.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ejecutar(true);
        ejecutar(true);
        // Home is enabled only once the events list has come too.
        assertFalse(enabled(m));
        ejecutar(true);
        assertTrue(enabled(m));
    }

    // A pause between the two list downloads does not leave home disabled.
    @Test
    public void pauseBetweenListDownloadsStillEnablesHome() throws Exception {
        ActivityController<MainActivity> c = home("pausa@garteno.es");
        ejecutar(true);
        ejecutar(true);
        c.pause().resume();
        ejecutar(true);
        assertTrue(enabled(c.get()));
    }
}
