/*
 * Checks that a tap on either home slider opens the item its page shows. home signs in, builds
 * MainActivity and waits for the search button to appear. page finds a slider page by the fragment
 * tag FragmentPagerAdapter uses, and title reads that page's heading. The second test runs the
 * main looper until the featured list in AppData has rotated, then checks that page 0 follows the
 * new first element.
 */
package garteno.es.garteno;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import garteno.es.garteno.utils.AppData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home sliders open the featured event and the premium artist shown on the tapped page. */
@RunWith(RobolectricTestRunner.class)
public class HomeSlidersTest {

    private MainActivity home(String email) throws Exception {
        AppRun.signedInUser(email);
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(AppRun.until(() -> activity.findViewById(R.id.btn_search).getVisibility() == View.VISIBLE));
        return activity;
    }

    private View page(MainActivity activity, int pager, int position) {
        // The tag is "android:switcher:<pager id>:<position>". f is null when that page's fragment
        // has not been created, and this line then throws.
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager + ":" + position);
        return f.getView();
    }

    private String title(View page) {
        return ((TextView) page.findViewById(R.id.txt_slider_destacado)).getText().toString();
    }

    // Featured event page → EventoArtistaLocal with that event's id; premium page → ArtistaInfo by position.
    @Test
    public void tapsOpenTheShownEventAndArtist() throws Exception {
        MainActivity activity = home("sliders@garteno.es");

        View evento = page(activity, R.id.pager_destacado, 1);
        assertEquals(AppData.EVENTOS_DESTACADOS.get(1).getNombre(), title(evento));
        // The counter shows the position 1-based over the total, so "2/2" on page 1 means there
        // are two featured events.
        assertEquals("2/2", ((TextView) evento.findViewById(R.id.tvNumFoto)).getText().toString());
        evento.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(EventoArtistaLocal.class.getName(), started.getComponent().getClassName());
        assertEquals(AppData.EVENTOS_DESTACADOS.get(1).getId(), started.getIntExtra("IdEvento", -1));

        View artista = page(activity, R.id.pager_premium, 1);
        String nombre = title(artista);
        artista.performClick();
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArtistaInfo.class.getName(), started.getComponent().getClassName());
        // The premium extra is the page position, 1. The next lines open ArtistaInfo with that
        // same intent and check that it shows the name from the slider.
        assertEquals(1, started.getIntExtra("ArtistaIdentificadorPremium", -1));
        ArtistaInfo info = Robolectric.buildActivity(ArtistaInfo.class, started).setup().get();
        assertEquals(nombre, ((TextView) info.findViewById(R.id.artista_nartista)).getText().toString());
    }

    // Carousel: after wrapping round, page 0 shows the former last event and a tap opens that event.
    @Test
    public void afterWrapTheTapStillOpensTheShownEvent() throws Exception {
        MainActivity activity = home("carrusel@garteno.es");
        // Id of the last featured event, taken before any rotation.
        int ultimo = AppData.EVENTOS_DESTACADOS.get(AppData.EVENTOS_DESTACADOS.size() - 1).getId();
        // Moves the fake clock 100 ms per step for at most 100 steps (10 s), and stops once the
        // list's first id equals the former last.
        for (int i = 0; i < 100 && AppData.EVENTOS_DESTACADOS.get(0).getId() != ultimo; i++) {
            shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(ultimo, AppData.EVENTOS_DESTACADOS.get(0).getId());
        // Page 0 must now show and open the rotated first element, not the one that was first at
        // launch.
        View evento = page(activity, R.id.pager_destacado, 0);
        assertEquals(AppData.EVENTOS_DESTACADOS.get(0).getNombre(), title(evento));
        evento.performClick();
        assertEquals(ultimo, shadowOf(activity).getNextStartedActivity().getIntExtra("IdEvento", -1));
    }
}
