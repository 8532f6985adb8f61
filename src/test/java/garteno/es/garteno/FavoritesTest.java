/*
 * Checks the favourites screen, FavoritosBusquedasActivity opened with FavoritosOBusqueda 1,
 * against marks a test posts for a new user. favourites signs the user in and marks artist 1,
 * venue 2 and events 1 and 7. open builds the screen, and tapRow taps a list's first row and
 * returns the intent it started. One test reads the tabs and lists and follows each row; the other
 * unmarks items from the lists and reopens the screen to see them gone.
 */
package garteno.es.garteno;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import static garteno.es.garteno.ArtistVenueTest.ids;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The user's favourite artists, venues and events in FavoritosBusquedasActivity (1). */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    static void favourites(String email) throws Exception {
        // The token of the user AppRun.signedInUser returns is used, so the marks land on the
        // account the screen later loads.
        String token = AppRun.signedInUser(email).getToken();
        for (String path : new String[]{"artista/1", "local/2", "evento/1", "evento/7"})
            AppRun.post("favorito/usuario/" + path, "hacer", "1", "token", token);
    }

    static FavoritosBusquedasActivity open() {
        return Robolectric.buildActivity(FavoritosBusquedasActivity.class,
                new Intent().putExtra("FavoritosOBusqueda", 1)).setup().get();
    }

    /**
     * Taps getChildAt(0), the first laid-out row, so the list must already have a row. Returns
     * null if the tap started nothing.
     */
    static Intent tapRow(FavoritosBusquedasActivity a, int recycler) {
        ((RecyclerView) a.findViewById(recycler)).getChildAt(0).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    // Three tabs list the favourites (events split into upcoming and past); each row opens its screen.
    @Test
    public void listsFavouritesAndOpensEach() throws Exception {
        favourites("fav1@t6.garteno.es");
        FavoritosBusquedasActivity a = open();
        assertEquals("Mis favoritos", a.getSupportActionBar().getTitle().toString());
        TabLayout tabs = a.findViewById(R.id.tab_layout_favoritos);
        assertEquals("Artistas", tabs.getTabAt(0).getText().toString());
        assertEquals("Eventos", tabs.getTabAt(2).getText().toString());
        assertEquals(Arrays.asList("1"), ids(a, R.id.favorito_artista_recycle_view, R.id.idnartista));
        assertEquals(Arrays.asList("2"), ids(a, R.id.favorito_local_recycle_view, R.id.idnartista));
        // Event 1 goes to the upcoming list and event 7 to the past list.
        assertEquals(Arrays.asList("1"), ids(a, R.id.recycler_next_events));
        assertEquals(Arrays.asList("7"), ids(a, R.id.recycler_past_events));

        Intent i = tapRow(a, R.id.favorito_artista_recycle_view);
        assertEquals(ArtistaInfo.class.getName(), i.getComponent().getClassName());
        assertEquals(1, i.getIntExtra("ArtistaIdentificadorOtros", -1));
        i = tapRow(a, R.id.favorito_local_recycle_view);
        assertEquals(LocalInfoActivity.class.getName(), i.getComponent().getClassName());
        // A venue row passes its id in ArtistaIdentificadorPremium, while an artist row uses
        // ArtistaIdentificadorOtros.
        assertEquals(2, i.getIntExtra("ArtistaIdentificadorPremium", -1));
        i = tapRow(a, R.id.recycler_past_events);
        assertEquals(EventoArtistaLocal.class.getName(), i.getComponent().getClassName());
        assertEquals(7, i.getIntExtra("IdEvento", -1));
    }

    // Rule: un-favouriting from the list (hacer=0) removes the item when the list is opened again.
    @Test
    public void unfavouriteRemovesFromList() throws Exception {
        favourites("fav2@t6.garteno.es");
        final FavoritosBusquedasActivity a = open();
        for (int r : new int[]{R.id.favorito_artista_recycle_view, R.id.favorito_local_recycle_view, R.id.recycler_next_events}) {
            // The result of ids is not used. It is called before row 0 is read, with idevento for
            // the upcoming events and idnartista for the other two lists.
            ids(a, r, r == R.id.recycler_next_events ? R.id.idevento : R.id.idnartista);
            final View fav = ((RecyclerView) a.findViewById(r)).getChildAt(0).findViewById(R.id.btn_favorito);
            assertTrue(fav.isSelected());
            fav.performClick();
            // Waits for the selection to clear before moving to the next list, so each hacer 0 has
            // been answered.
            assertTrue(AppRun.until(() -> !fav.isSelected()));
        }
        // A new screen loads the lists from the server again.
        FavoritosBusquedasActivity b = open();
        assertEquals(Collections.emptyList(), ids(b, R.id.favorito_artista_recycle_view, R.id.idnartista));
        assertEquals(Collections.emptyList(), ids(b, R.id.favorito_local_recycle_view, R.id.idnartista));
        assertEquals(Collections.emptyList(), ids(b, R.id.recycler_next_events));
        // Event 7 remains because only the upcoming list's row was unmarked.
        assertEquals(Arrays.asList("7"), ids(b, R.id.recycler_past_events));
        // The emptied artist and venue lists show their no-favourites texts.
        assertEquals(View.VISIBLE, b.findViewById(R.id.tvNoFav).getVisibility());
        assertEquals(View.VISIBLE, b.findViewById(R.id.tvNoFavLoc).getVisibility());
    }
}
