/*
 * Drives the event screen (EventoArtistaLocal) under Robolectric, and each test signs in its own
 * email address. open builds the screen for an event id and waits for it to load. text reads a
 * field, click returns what a tap started, and toggle flips a button the server confirms. One test
 * also posts straight through AppRun as a second user, then checks that the screen's counts
 * include that user's marks.
 */
package garteno.es.garteno;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The event screen (evento/{id}) with its event, artists and venue tabs. */
@RunWith(RobolectricTestRunner.class)
public class EventTest {

    static EventoArtistaLocal open(int id) throws Exception {
        final EventoArtistaLocal a = Robolectric.buildActivity(EventoArtistaLocal.class,
                new Intent().putExtra("IdEvento", id)).setup().get();
        // Setup alone does not finish loading, so this polls until the TabLayout holds three tabs
        // and both the venue name and artist name views can be found, then idles a further 100
        // before returning.
        assertTrue(AppRun.until(() -> ((TabLayout) a.findViewById(R.id.tab_layout_event_artista_local)).getTabCount() == 3
                && a.findViewById(R.id.local_nlocal) != null && a.findViewById(R.id.artista_nartista) != null));
        AppRun.idle(100);
        return a;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Returns the next intent the activity started, or null when the tap started nothing; tests
     * use null to show that a missing link or ticket URL opens nothing.
     */
    static Intent click(Activity a, int id) {
        a.findViewById(id).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    /** Toggles hacer=1/0 and waits for the server's answer to flip the button. */
    static void toggle(final Activity a, int id) throws Exception {
        final View v = a.findViewById(id);
        // The state is read before the click so the wait catches a flip in either direction, and
        // the same helper both adds and withdraws.
        final boolean before = v.isSelected();
        v.performClick();
        assertTrue(AppRun.until(() -> v.isSelected() != before));
    }

    // Event tab: details from evento/1, dial, navigate, tickets (and none without a URL).
    @Test
    public void eventTabShowsDetailsAndActions() throws Exception {
        AppRun.signedInUser("event1@t6.garteno.es");
        EventoArtistaLocal a = open(1);
        // A hidden progress bar confirms event 1 finished loading before its fields are read.
        assertEquals(View.GONE, a.findViewById(R.id.progressBarEvento).getVisibility());
        assertEquals("NOCHE DE ROCK", text(a, R.id.evento_nombre));
        assertEquals("8", text(a, R.id.evento_precio));
        assertEquals("Sala Aurora", text(a, R.id.evento_nombre_local));
        assertEquals("Calle mayor 10, Madrid", text(a, R.id.evento_direccion_local));
        assertEquals("tel:912345678", click(a, R.id.evento_telefono).getDataString());
        Intent nav = click(a, R.id.evento_navegar);
        // The geo URI carries the venue's coordinates, zoom 19 and the venue name URL-encoded (the
        // space becomes %20), and is aimed at the Maps package.
        assertEquals("geo:40.4155,-3.7074?z=19&q=Sala%20Aurora", nav.getDataString());
        assertEquals("com.google.android.apps.maps", nav.getPackage());
        assertEquals("https://entradas.example/1", click(a, R.id.evento_ticket).getDataString());

        // Event 2 has no ticket URL, so its button stays unselected and a tap starts nothing.
        EventoArtistaLocal b = open(2);
        assertFalse(b.findViewById(R.id.evento_ticket).isSelected());
        assertNull(click(b, R.id.evento_ticket));
    }

    // Rule: favourite and attendance toggles send hacer 1/0, flip and show the server's
    // COUNT, which includes a second user's favourite and attendance.
    @Test
    public void favouriteAndAttendanceShowServerCounts() throws Exception {
        AppRun.signedInUser("event2a@t6.garteno.es");
        EventoArtistaLocal a = open(3);
        Button fav = a.findViewById(R.id.evento_favorito), asis = a.findViewById(R.id.evento_asistencia);
        // Baseline counts come from the button labels before anything changes, so later checks are
        // relative to them.
        int favs = Integer.parseInt(fav.getText().toString()), asists = Integer.parseInt(asis.getText().toString());
        assertFalse(fav.isSelected());
        // The second user's token comes from DATA.token of the sign-in answer; its favourite and
        // attendance are posted while screen a still shows the old counts.
        AppRun.post("user/signup", "email", "event2b@t6.garteno.es", "password", "clave1");
        String other = AppRun.post("user/signin", "email", "event2b@t6.garteno.es", "password", "clave1").getJSONObject("DATA").getString("token");
        AppRun.post("favorito/usuario/evento/3", "hacer", "1", "token", other);
        AppRun.post("asistencia/usuario/evento/3", "hacer", "1", "token", other);
        toggle(a, R.id.evento_favorito);
        // The count after a toggle is the server's, so it includes both users: with favs 5 it
        // reads 7, and withdrawing our own mark drops it to 6 because the other user's mark stays.
        assertEquals("" + (favs + 2), fav.getText().toString());
        toggle(a, R.id.evento_asistencia);
        assertEquals("" + (asists + 2), asis.getText().toString());
        toggle(a, R.id.evento_favorito);
        assertEquals("" + (favs + 1), fav.getText().toString());
        toggle(a, R.id.evento_asistencia);
        assertEquals("" + (asists + 1), asis.getText().toString());
        // A fresh screen shows the same counts with an unselected favourite, so these values come
        // from the server and not from activity a.
        EventoArtistaLocal b = open(3);
        assertFalse(b.findViewById(R.id.evento_favorito).isSelected());
        assertEquals("" + (favs + 1), text(b, R.id.evento_favorito));
        assertEquals("" + (asists + 1), text(b, R.id.evento_asistencia));
    }

    // Artists tab: photos pager, links (only when set), favourite, history of the artist.
    @Test
    public void artistTab() throws Exception {
        AppRun.signedInUser("event3@t6.garteno.es");
        EventoArtistaLocal a = open(1);
        assertEquals("Los Relámpagos", text(a, R.id.artista_nartista));
        assertEquals(2, ((ViewPager) a.findViewById(R.id.artista_fotos_container)).getAdapter().getCount());
        assertEquals("https://relampagos.example", click(a, R.id.artista_web).getDataString());
        // Artist 1 has no Instagram link set, so the tap starts nothing.
        assertNull(click(a, R.id.artista_instagram));
        assertFalse(a.findViewById(R.id.artista_favorito).isSelected());
        toggle(a, R.id.artista_favorito);
        // A newly opened screen for event 1 shows the artist favourite selected, so the mark was
        // stored on the server.
        assertTrue(open(1).findViewById(R.id.artista_favorito).isSelected());
        // The history button is tapped on the first screen a. For the artist path
        // FROM_LOCALES_ARTISTAS_FAV is 1, while the venue test expects 2.
        Intent h = click(a, R.id.artista_historico);
        assertEquals(HistoricoEventosActivity.class.getName(), h.getComponent().getClassName());
        assertEquals(1, h.getIntExtra("FROM_LOCALES_ARTISTAS_FAV", 0));
        assertEquals(1, h.getIntExtra("ArtistaIdentificadorPremium", -1));
    }

    // Venue tab: photos, links, favourite, navigate, history of the venue.
    @Test
    public void venueTab() throws Exception {
        AppRun.signedInUser("event4@t6.garteno.es");
        EventoArtistaLocal a = open(3);
        assertEquals("TEATRO BAMBALINA", text(a, R.id.local_nlocal));
        assertEquals(1, ((ViewPager) a.findViewById(R.id.local_fotos_container)).getAdapter().getCount());
        assertEquals("https://bambalina.example", click(a, R.id.local_web).getDataString());
        // The venue has no Twitter link, so the tap starts nothing.
        assertNull(click(a, R.id.local_twitter));
        toggle(a, R.id.local_favorito);
        assertTrue(open(3).findViewById(R.id.local_favorito).isSelected());
        assertEquals("geo:40.4114,-3.699?z=19&q=Teatro%20Bambalina", click(a, R.id.local_navegar).getDataString());
        Intent h = click(a, R.id.local_btn_opiniones);
        assertEquals(HistoricoEventosActivity.class.getName(), h.getComponent().getClassName());
        // For the venue history both extras are 2.
        assertEquals(2, h.getIntExtra("FROM_LOCALES_ARTISTAS_FAV", 0));
        assertEquals(2, h.getIntExtra("ArtistaIdentificadorPremium", -1));
    }

    // Rules: an artist's favourite stays marked when its row is bound again; attendance
    // reopens as marked, and the next tap withdraws it (hacer=0).
    @Test
    public void artistFavouriteOnRebindAndAttendanceWithdrawn() throws Exception {
        AppRun.signedInUser("event5@t6.garteno.es");
        EventoArtistaLocal a = open(2);
        toggle(a, R.id.artista_favorito);
        RecyclerView rv = a.findViewById(R.id.artista_recycle_view);
        // notifyDataSetChanged makes the adapter bind the row again, so the check reads the
        // selection set by binding rather than by the click.
        rv.getAdapter().notifyDataSetChanged();
        assertTrue(SavedSearchTest.row(rv, 0).findViewById(R.id.artista_favorito).isSelected());
        int asists = Integer.parseInt(text(a, R.id.evento_asistencia));
        toggle(a, R.id.evento_asistencia);
        // A new screen opens with attendance already marked; one toggle withdraws it (hacer=0) and
        // brings the count back to its value before the first toggle.
        EventoArtistaLocal b = open(2);
        assertTrue(b.findViewById(R.id.evento_asistencia).isSelected());
        toggle(b, R.id.evento_asistencia);
        assertEquals("" + asists, text(b, R.id.evento_asistencia));
    }
}
