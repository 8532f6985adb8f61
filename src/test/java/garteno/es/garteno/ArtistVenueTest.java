/*
 * Drives the artist screen, the venue screen and the event-history screen against the local REST
 * server, after each test has signed a fresh user in with AppRun.signedInUser. The helpers build
 * each activity from its id extra and then idle the main looper with AppRun.until until the answer
 * has reached the views, so assertions never read a half-filled screen. Some tests route AsyncTask
 * work into a list with ShadowPausedAsyncTask.overrideExecutor. The request is then held back and
 * later replayed, or answered by hand, after a recreate, stop or destroy. List contents are read
 * by laying a RecyclerView out at a fixed size and taking one TextView from each bound row.
 */
package garteno.es.garteno;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import com.google.gson.Gson;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import garteno.es.garteno.Service.TaskDelegateService;
import garteno.es.garteno.adapters.ArtistaPagerAdapter;
import garteno.es.garteno.adapters.EventMinAdapter;
import garteno.es.garteno.fragments.ArtistaFragment;
import garteno.es.garteno.fragments.FavoritoEventoFragment;
import garteno.es.garteno.fragments.LocalPagerFragment;
import garteno.es.garteno.model.EventosContent;

import org.json.JSONObject;

import static garteno.es.garteno.EventTest.click;
import static garteno.es.garteno.EventTest.text;
import static garteno.es.garteno.EventTest.toggle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 12, 13, 14: artist screen, venue screen and their event history. */
@RunWith(RobolectricTestRunner.class)
public class ArtistVenueTest {

    /**
     * Opens the artist screen and waits until the favourite button is in the view tree. Without
     * that wait, the field assertions could run before the artista/{id} answer has been drawn.
     */
    static ArtistaInfo artist(int id) throws Exception {
        final ArtistaInfo a = Robolectric.buildActivity(ArtistaInfo.class,
                new Intent().putExtra("ArtistaIdentificadorOtros", id)).setup().get();
        // AppRun.until gives up after 200 rounds of 50 ms and returns false, so a screen that
        // never fills fails here instead of hanging the run.
        assertTrue(AppRun.until(() -> a.findViewById(R.id.artista_favorito) != null));
        return a;
    }

    /** Opens ArtistaInfo for an artist id, holding back the artista/{id} request it sends. */
    static ActivityController<ArtistaInfo> artistHeld(int id, List<Runnable> peticiones) {
        // Every AsyncTask started during setup is added to the caller's list instead of being run,
        // so the request stays pending until the caller runs or inspects it.
        ShadowPausedAsyncTask.overrideExecutor(peticiones::add);
        try {
            return Robolectric.buildActivity(ArtistaInfo.class, new Intent().putExtra("ArtistaIdentificadorOtros", id)).setup();
        } finally {
            // Reset in finally so that later activities in the same test run their tasks normally,
            // even if setup throws.
            ShadowPausedAsyncTask.overrideExecutor(null);
        }
    }

    /**
     * After a recreate, a count of 2 would mean the restored detail fragment and a newly added one
     * are both attached.
     */
    static long detailFragments(ArtistaInfo a) {
        return a.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof ArtistaFragment).count();
    }

    /**
     * The venue screen reads its id from the same extra key that the history screen uses. It
     * counts as loaded once the venue name text is no longer empty.
     */
    static LocalInfoActivity venue(int id) throws Exception {
        final LocalInfoActivity a = Robolectric.buildActivity(LocalInfoActivity.class,
                new Intent().putExtra("ArtistaIdentificadorPremium", id)).setup().get();
        assertTrue(AppRun.until(() -> !text(a, R.id.local_nlocal).isEmpty()));
        return a;
    }

    /** The ids shown in a list's rows (R.id.idevento for events). */
    static List<String> ids(Activity a, int recycler) throws Exception {
        return ids(a, recycler, R.id.idevento);
    }

    /**
     * Needed because the adapter is set only after the server answers, and measuring before that
     * would show no rows.
     */
    static List<String> ids(Activity a, int recycler, int idView) throws Exception {
        final RecyclerView rv = a.findViewById(recycler);
        assertTrue(AppRun.until(() -> rv.getAdapter() != null));
        // Without a window nothing lays the list out, so it is measured and laid out by hand. The
        // width is exactly 1080 and the height at most 5000, so only rows that fit in 5000 px are
        // bound and read.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 1080, 5000);
        List<String> ids = new ArrayList<>();
        // Children come in top-to-bottom order, which is adapter order here. A row without the
        // requested view fails with a NullPointerException.
        for (int i = 0; i < rv.getChildCount(); i++)
            ids.add(((TextView) rv.getChildAt(i).findViewById(idView)).getText().toString());
        return ids;
    }

    /**
     * Does not wait for the answer itself; ids() waits for the adapter before reading.
     */
    static HistoricoEventosActivity history(int from, int id) {
        return Robolectric.buildActivity(HistoricoEventosActivity.class, new Intent()
                .putExtra("FROM_LOCALES_ARTISTAS_FAV", from).putExtra("ArtistaIdentificadorPremium", id)).setup().get();
    }

    // ArtistaInfo from artista/{id}: name, photo pager, links, favourite kept by the server, history.
    @Test
    public void artistFromId() throws Exception {
        // Each test signs up a new e-mail address, because the server keeps accounts and
        // favourites between tests.
        AppRun.signedInUser("artist1@t6.garteno.es");
        ArtistaInfo a = artist(1);
        assertEquals("Los Relámpagos", text(a, R.id.artista_nartista));
        assertEquals("Música en directo: ", text(a, R.id.artista_tipoevento));
        assertEquals("Rock con guitarras a todo volumen.", text(a, R.id.artista_descripcion));
        ViewPager pager = a.findViewById(R.id.artista_pager);
        assertTrue(pager.getAdapter() instanceof ArtistaPagerAdapter);
        // This artist has two photos, so the pager shows two pages.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("https://facebook.example/relampagos", click(a, R.id.artista_facebook).getDataString());
        assertNull(click(a, R.id.artista_instagram));
        assertFalse(a.findViewById(R.id.artista_favorito).isSelected());
        // Opening a fresh screen for the same id after the toggle shows that the favourite state
        // comes back from the server, not from this activity.
        toggle(a, R.id.artista_favorito);
        assertTrue(artist(1).findViewById(R.id.artista_favorito).isSelected());
        Intent h = click(a, R.id.artista_historico);
        assertEquals(HistoricoEventosActivity.class.getName(), h.getComponent().getClassName());
        // An origin extra of 1 makes the history screen an artist history, as
        // historyOfArtistAndVenue checks through its title.
        assertEquals(1, h.getIntExtra("FROM_LOCALES_ARTISTAS_FAV", 0));
        assertEquals(1, h.getIntExtra("ArtistaIdentificadorPremium", -1));
        // An artist without photos gets the one placeholder page.
        assertEquals(1, ((ViewPager) artist(4).findViewById(R.id.artista_pager)).getAdapter().getCount());
    }

    // By id: an OK answer without artists leaves the spinner; the screen survives a rotation
    // and a leave (home, or back) before the answer.
    @Test
    public void artistFromIdEmptyRotatedOrLeft() throws Exception {
        AppRun.signedInUser("artist2@t6.garteno.es");
        List<Runnable> peticiones = new ArrayList<>();
        ArtistaInfo vacio = artistHeld(1, peticiones).get();
        // The held Runnable is an inner object of the AsyncTask; its synthetic this$0 field leads
        // to the task, whose delegate is read so that a made-up answer can be fed straight to the
        // screen.
        TaskDelegateService d = ReflectionHelpers.getField(ReflectionHelpers.getField(peticiones.get(0), "this$0"), "delegate");
        // A status of OK with an empty DATA array: the screen must keep the spinner and add no
        // detail fragment, rather than fail on the missing artist.
        d.taskServiceCompleted(new JSONObject("{\"STATUS\":\"OK\",\"DATA\":[]}"));
        assertEquals(View.VISIBLE, vacio.findViewById(R.id.progressBar).getVisibility());
        assertEquals(0, detailFragments(vacio));

        // Second case: this request is not held, and the recreate happens only after the detail
        // has loaded.
        ActivityController<ArtistaInfo> c = Robolectric.buildActivity(ArtistaInfo.class,
                new Intent().putExtra("ArtistaIdentificadorOtros", 1)).setup();
        assertTrue(AppRun.until(() -> c.get().findViewById(R.id.artista_favorito) != null));
        c.recreate();
        final ArtistaInfo girado = c.get();
        // After recreation the detail must be rebuilt and the spinner hidden, with exactly one
        // detail fragment and not a restored one plus a new one.
        assertTrue(AppRun.until(() -> girado.findViewById(R.id.progressBar).getVisibility() == View.GONE));
        assertEquals("Los Relámpagos", text(girado, R.id.artista_nartista));
        assertEquals(2, ((ViewPager) girado.findViewById(R.id.artista_pager)).getAdapter().getCount());
        assertEquals(1, detailFragments(girado));

        peticiones.clear();
        ActivityController<ArtistaInfo> home = artistHeld(1, peticiones);
        // The screen is stopped before its request runs, so the answer arrives while the screen is
        // in the background.
        home.pause().stop();
        peticiones.forEach(Runnable::run);
        // Gives the answer posted from the task 300 ms of looper time to be delivered while the
        // screen is still stopped.
        AppRun.idle(300);
        // When the screen comes back to the front, the answer that arrived while it was stopped
        // must still be shown.
        home.start().resume();
        assertTrue(AppRun.until(() -> home.get().findViewById(R.id.artista_favorito) != null));
        assertEquals("Los Relámpagos", text(home.get(), R.id.artista_nartista));

        peticiones.clear();
        ActivityController<ArtistaInfo> back = artistHeld(1, peticiones);
        // Destroyed before the answer arrives, as after pressing back. There is no assertion: the
        // test passes if delivering the answer to the destroyed screen throws nothing.
        back.pause().stop().destroy();
        peticiones.forEach(Runnable::run);
        AppRun.idle(300);
    }

    // LocalInfoActivity from local/{id}: name, photos, links, favourite on and off, navigate, history.
    @Test
    public void venueFromId() throws Exception {
        AppRun.signedInUser("venue1@t6.garteno.es");
        LocalInfoActivity a = venue(2);
        assertEquals("TEATRO BAMBALINA", text(a, R.id.local_nlocal));
        assertEquals("Teatro pequeño de barrio.", text(a, R.id.local_descripcion));
        assertEquals(1, ((ViewPager) a.findViewById(R.id.local_fotos_container)).getAdapter().getCount());
        assertEquals("https://facebook.example/bambalina", click(a, R.id.local_facebook).getDataString());
        assertNull(click(a, R.id.local_instagram));
        // Favourite on, then off, each time checked on a freshly loaded screen, so both directions
        // are shown to be stored on the server.
        toggle(a, R.id.local_favorito);
        LocalInfoActivity again = venue(2);
        assertTrue(again.findViewById(R.id.local_favorito).isSelected());
        toggle(again, R.id.local_favorito);
        assertFalse(venue(2).findViewById(R.id.local_favorito).isSelected());
        // Navigation uses a geo URI built from the venue's coordinates, with zoom 19 and the venue
        // name URL-encoded as the query.
        assertEquals("geo:40.4114,-3.699?z=19&q=Teatro%20Bambalina", click(a, R.id.local_navegar).getDataString());
        Intent h = click(a, R.id.local_btn_opiniones);
        // An origin extra of 2 makes the history screen a venue history.
        assertEquals(2, h.getIntExtra("FROM_LOCALES_ARTISTAS_FAV", 0));
        assertEquals(2, h.getIntExtra("ArtistaIdentificadorPremium", -1));
        // Laid out before local/{id} answers, as on a phone: the photo pages then read 1/3 and 2/3, not the placeholder's 1/1.
        List<Runnable> peticiones = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(peticiones::add);
        final LocalInfoActivity tres = Robolectric.buildActivity(LocalInfoActivity.class,
                new Intent().putExtra("ArtistaIdentificadorPremium", 3)).setup().get();
        // 100 ms of looper time lets the pager lay out its placeholder page before any answer
        // exists.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Reset before the held tasks run, so that anything they start runs at once.
        ShadowPausedAsyncTask.overrideExecutor(null);
        peticiones.forEach(Runnable::run);
        assertTrue(AppRun.until(() -> !text(tres, R.id.local_nlocal).isEmpty()));
        // Lets the pager rebuild its pages from the three photos in the answer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ViewPager fotos = tres.findViewById(R.id.local_fotos_container);
        List<String> labels = new ArrayList<>();
        // Only pages that the pager has created are children, which is why two of the three labels
        // are expected.
        for (int i = 0; i < fotos.getChildCount(); i++)
            labels.add(((TextView) fotos.getChildAt(i).findViewById(R.id.tvNumFoto)).getText().toString());
        // Child order need not match page order, so the labels are sorted before comparing.
        Collections.sort(labels);
        assertEquals(Arrays.asList("1/3", "2/3"), labels);
    }

    // Upcoming and past events of artist 1 ([1,6], [7]) and venue 2 ([3,4], [8]); a row opens the event.
    @Test
    public void historyOfArtistAndVenue() throws Exception {
        AppRun.signedInUser("history1@t6.garteno.es");
        // An origin of 1 with artist id 1 gives the artist history; upcoming events go in one list
        // and past events in the other.
        HistoricoEventosActivity a = history(1, 1);
        assertEquals("Historial del artista", a.getSupportActionBar().getTitle().toString());
        assertEquals(Arrays.asList("1", "6"), ids(a, R.id.recycler_next_events));
        assertEquals(Arrays.asList("7"), ids(a, R.id.recycler_past_events));
        RecyclerView next = a.findViewById(R.id.recycler_next_events);
        assertEquals("Sala Aurora", ((TextView) next.getChildAt(0).findViewById(R.id.desc_evento)).getText().toString());
        // The second upcoming row is event 6, so the started intent must carry IdEvento 6.
        next.getChildAt(1).performClick();
        Intent e = shadowOf(a).getNextStartedActivity();
        assertEquals(EventoArtistaLocal.class.getName(), e.getComponent().getClassName());
        assertEquals(6, e.getIntExtra("IdEvento", -1));

        HistoricoEventosActivity v = history(2, 2);
        assertEquals("Historial del local", v.getSupportActionBar().getTitle().toString());
        assertEquals(Arrays.asList("3", "4"), ids(v, R.id.recycler_next_events));
        assertEquals(Arrays.asList("8"), ids(v, R.id.recycler_past_events));
        RecyclerView past = v.findViewById(R.id.recycler_past_events);
        // For a past venue event, the row's description line shows the event's artists.
        assertEquals("Compañía tramoya, El gran ilusio", ((TextView) past.getChildAt(0).findViewById(R.id.desc_evento)).getText().toString());

        // Recreated, e.g. on rotation, it shows the one restored history, not a second on top.
        HistoricoEventosActivity r = Robolectric.buildActivity(HistoricoEventosActivity.class, v.getIntent()).setup().recreate().get();
        int listas = 0;
        for (Fragment f : r.getSupportFragmentManager().getFragments()) if (f instanceof FavoritoEventoFragment) listas++;
        assertEquals(1, listas);
        assertEquals(Arrays.asList("8"), ids(r, R.id.recycler_past_events));
    }

    // Jobs 13 and 14 rules: the venue's photo pages go with its fragment; a venue history row of an
    // event without artists shows an empty artist line.
    @Test
    public void venuePagesAndEventWithoutArtists() throws Exception {
        AppRun.signedInUser("history2@t6.garteno.es");
        FragmentManager fm = venue(3).getSupportFragmentManager();
        // commitNow removes the venue fragment synchronously, so the loop below already sees the
        // manager without it.
        fm.beginTransaction().remove(fm.findFragmentById(R.id.container_local)).commitNow();
        for (Fragment f : fm.getFragments())
            assertFalse(f instanceof LocalPagerFragment);

        HistoricoEventosActivity v = history(2, 2);
        assertEquals(Arrays.asList("8"), ids(v, R.id.recycler_past_events));
        // The dataset is swapped by hand for one event whose artist list is empty, a case the
        // server data does not have.
        RecyclerView past = v.findViewById(R.id.recycler_past_events);
        ((EventMinAdapter) past.getAdapter()).setDataSet(Collections.singletonList(new Gson().fromJson(
                "{id: 9, nombre: 'Sin cartel', descripcion: '', dia: '2026-03-07', artistas: []}", EventosContent.EventoMin.class)));
        // Reads the description line instead of the id: an event without artists must show an
        // empty string and must not fail.
        assertEquals(Arrays.asList(""), ids(v, R.id.recycler_past_events, R.id.desc_evento));
    }
}
