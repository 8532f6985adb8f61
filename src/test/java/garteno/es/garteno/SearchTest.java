/*
 * Drives UserSearch and the SearchArstista artist picker, checking the result count shown on the
 * search button. Each filter click goes through click(), which idles past the click debounce,
 * clicks, and waits until the private buscandoEventos flag is false. It then reads the Ver N
 * resultados text; SavedSearchTest reuses open and click the same way. Type boxes are created at
 * runtime and found by id through box(). Two tests collect AsyncTask work with
 * ShadowPausedAsyncTask.overrideExecutor and run it later, which fixes the order in which loads
 * answer.
 */
package garteno.es.garteno;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SearchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import garteno.es.garteno.utils.AppData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Search events (UserSearch, SearchArstista) against the stand-in's seed. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /** Signs a user in and opens UserSearch. */
    static UserSearch open(String email) throws Exception {
        AppRun.signedInUser(email);
        return loaded(Robolectric.buildActivity(UserSearch.class).setup().get());
    }

    /** Waits for UserSearch's genre and music boxes and its first count (today: event 1). */
    static UserSearch loaded(final UserSearch a) throws Exception {
        // Waits until a genre box (type 4) and a live-music box (type 103) both exist and no count
        // is pending. The first count covers today and finds one event.
        assertTrue(AppRun.until(() -> box(a, 4) != null && box(a, 103) != null && !pending(a)));
        assertEquals("Ver 1 resultados", count(a));
        return a;
    }

    static CheckBox box(Activity a, int tipo) {
        // Boxes get the id 858980352 plus their type id. findViewById returns null until that box
        // has been added.
        return (CheckBox) a.findViewById(858980352 + tipo);
    }

    static boolean pending(UserSearch a) {
        // Reads the private buscandoEventos flag by reflection; it is true while a count request
        // is running.
        return ReflectionHelpers.getField(a, "buscandoEventos");
    }

    static String count(UserSearch a) {
        return a.btnBuscar.getText().toString();
    }

    /** Clicks a view (after the debounce of the last click) and waits for the search it starts. */
    static String click(final UserSearch a, int id) throws Exception {
        // Idling 50 ms first lets a debounced view accept the click. The wait afterwards covers
        // the count request the click starts.
        AppRun.idle(50);
        a.findViewById(id).performClick();
        assertTrue(AppRun.until(() -> !pending(a)));
        return count(a);
    }

    // Home search button -> UserSearch; artist from SearchArstista (filtered as typed); no results -> toast; "show" -> EventsListActivity
    @Test
    public void artistPickerCountAndShow() throws Exception {
        AppRun.signedInUser("search1@garteno.es");
        final MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until the home search button is visible before pressing it.
        assertTrue(AppRun.until(() -> home.findViewById(R.id.btn_search).getVisibility() == View.VISIBLE));
        home.findViewById(R.id.btn_search).performClick();
        // UserSearch is built from the intent MainActivity started, which both checks that start
        // and passes its extras to the activity.
        final UserSearch a = loaded(Robolectric.buildActivity(UserSearch.class, shadowOf(home).getNextStartedActivity()).setup().get());
        a.searchView.performClick();
        // Tapping the field starts the picker for a result. The same start is also drained from
        // the plain started-activity queue, so the later null check only sees starts caused by the
        // search button.
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).getNextStartedActivity();
        final SearchArstista s = Robolectric.buildActivity(SearchArstista.class, pick.intent).setup().get();
        final RecyclerView rv = (RecyclerView) s.findViewById(R.id.search_artista_list);
        assertTrue(AppRun.until(() -> rv.getAdapter() != null));
        // Four artists are listed, and typing JAZZ narrows them to one without submitting the
        // query.
        assertEquals(4, rv.getAdapter().getItemCount());
        ((SearchView) s.findViewById(R.id.filtrar_artista)).setQuery("JAZZ", false);
        assertEquals(1, rv.getAdapter().getItemCount());
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        // Laying out first makes the view holder exist, and picking the artist finishes the
        // picker.
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(s.isFinishing());
        // The result is handed back by hand because the two activities are built separately.
        shadowOf(a).receiveResult(pick.intent, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
        assertEquals("MARTA JAZZ TRÍO", a.searchView.getText().toString());
        // The artist alone finds nothing today, so pressing show only raises no_hay_eventos and
        // starts nothing.
        assertTrue(AppRun.until(() -> !pending(a) && "Ver 0 resultados".equals(count(a))));
        a.btnBuscar.performClick();
        assertEquals(a.getString(R.string.no_hay_eventos), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(a).getNextStartedActivity());
        // Widening to 30 days finds 3. Show then passes EventsListActivity the query with who=2
        // and a ;;0 range date.
        assertEquals("Ver 3 resultados", click(a, R.id.rbt30days));
        a.btnBuscar.performClick();
        Intent shown = shadowOf(a).getNextStartedActivity();
        assertEquals(EventsListActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals("?who=2&when=" + AppData.sumarDiasAFechaBBDD(new Date(), 30) + ";;0", shown.getStringExtra("SearchQuery"));
        // Clearing the artist empties the field and leaves only the 30-day range, which gives 6
        // results.
        assertEquals("Ver 6 resultados", click(a, R.id.elimnar_artista_busqueda));
        assertEquals("", a.searchView.getText().toString());
    }

    // Rules: chosen day (';;1'), genre / live-music ids joined by ';;', date ranges and price bands, as counted by getfiltered
    @Test
    public void filtersMakeTheQuery() throws Exception {
        final UserSearch a = open("search2@garteno.es");
        click(a, R.id.rbtChooseDay);
        // Choosing a day opens a date picker. Setting it two days ahead and confirming starts a
        // count outside click(), so the wait is written out here.
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar dia = Calendar.getInstance();
        dia.add(Calendar.DAY_OF_YEAR, 2);
        d.updateDate(dia.get(Calendar.YEAR), dia.get(Calendar.MONTH), dia.get(Calendar.DAY_OF_MONTH));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppRun.until(() -> !pending(a)));
        assertEquals("Ver 1 resultados", count(a));
        // From here each count follows the added filter: any date gives 6, and type 2 alone gives
        // 1 while keeping the live-music row hidden.
        assertEquals("Ver 6 resultados", click(a, R.id.rbtAny));
        assertEquals("Ver 1 resultados", click(a, 858980352 + 2));
        assertEquals(View.GONE, a.lltMusica.getVisibility());
        // Ticking type 1 shows the live-music row and gives 5 results.
        assertEquals("Ver 5 resultados", click(a, 858980352 + 1));
        assertEquals(View.VISIBLE, a.lltMusica.getVisibility());
        assertEquals("Ver 3 resultados", click(a, 858980352 + 102));
        assertEquals("Ver 2 resultados", click(a, R.id.chkprecio10_15));
        assertEquals("Ver 1 resultados", click(a, R.id.rbt7days));
        assertEquals("Ver 2 resultados", click(a, R.id.chkprecioAny));
        assertEquals("Ver 1 resultados", click(a, 858980352 + 2));
        // Type 4 is ticked after type 2 was unticked. Only the count after the 30-day range is
        // checked.
        click(a, 858980352 + 4);
        assertEquals("Ver 2 resultados", click(a, R.id.rbt30days));
        // Baile (the last genre) with all live music: 4 and 101..103 stay separate ids
        a.lltMusica.getChildAt(0).performClick();
        assertTrue(AppRun.until(() -> !pending(a)));
        assertEquals("Ver 4 resultados", count(a));
        assertEquals("Ver 2 resultados", click(a, 858980352 + 101));
        assertEquals("Ver 1 resultados", click(a, R.id.chkprecioMas15));
        // Unticking type 1 hides the live-music row again, and the count drops to 0.
        assertEquals("Ver 0 resultados", click(a, 858980352 + 1));
        assertEquals(View.GONE, a.lltMusica.getVisibility());
    }

    // Typing in the artist picker before artista/allmin has answered
    @Test
    public void artistPickerTypedBeforeLoad() throws Exception {
        AppRun.signedInUser("search3@garteno.es");
        List<Runnable> peticiones = new ArrayList<>();
        // AsyncTasks are queued instead of run, so the picker opens with its artist list still
        // unloaded. The executor is restored right after.
        ShadowPausedAsyncTask.overrideExecutor(peticiones::add);
        final SearchArstista s = Robolectric.buildActivity(SearchArstista.class).setup().get();
        ShadowPausedAsyncTask.overrideExecutor(null);
        ((SearchView) s.findViewById(R.id.filtrar_artista)).setQuery("JAZZ", false);
        peticiones.forEach(Runnable::run);
        final RecyclerView rv = (RecyclerView) s.findViewById(R.id.search_artista_list);
        assertTrue(AppRun.until(() -> rv.getAdapter() != null));
    }

    /** The query "show" hands to EventsListActivity (after the debounce of the last click). */
    static String shown(UserSearch a) throws Exception {
        // Idling before the click clears the debounce, and idling after it lets show start
        // EventsListActivity. The method returns that intent's SearchQuery extra.
        AppRun.idle(50);
        a.btnBuscar.performClick();
        AppRun.idle(50);
        return shadowOf(a).getNextStartedActivity().getStringExtra("SearchQuery");
    }

    // Rules: 'what' holds each checked type id once, without empty ids around unchecked boxes
    @Test
    public void typeIdsWithoutEmptyIds() throws Exception {
        final UserSearch a = open("search4@garteno.es");
        click(a, R.id.rbtAny);
        assertEquals("Ver 1 resultados", click(a, 858980352 + 2));
        assertEquals("?what=2", shown(a));
        // Ticking type 1 adds the live-music ids 101 to 103 to what, while 1 itself is left out.
        click(a, 858980352 + 1);
        assertEquals("?what=2;;101;;102;;103", shown(a));
        // After clicking 102 the query keeps only 2 and 102, with no empty ids between the
        // separators, and the count is 3.
        assertEquals("Ver 3 resultados", click(a, 858980352 + 102));
        assertEquals("?what=2;;102", shown(a));
    }

    // Boxes changed while a count is pending are counted once it answers
    @Test
    public void changesWhileCounting() throws Exception {
        final UserSearch a = open("search5@garteno.es");
        assertEquals("Ver 6 resultados", click(a, R.id.rbtAny));
        AppRun.idle(50);
        // Both boxes are clicked back to back without waiting, the second possibly while the first
        // count still runs. The final count of 2 includes both.
        box(a, 2).performClick();
        box(a, 3).performClick();
        assertTrue(AppRun.until(() -> !pending(a)));
        assertEquals("Ver 2 resultados", count(a));
    }

    // Live music (genre 1) checked and unchecked before the music types have loaded
    @Test
    public void liveMusicBeforeItsTypes() throws Exception {
        AppRun.signedInUser("search6@garteno.es");
        List<Runnable> peticiones = new ArrayList<>();
        // Queued AsyncTasks are run by index, 0 and 2 now and 1 later. Box 103 appears only after
        // index 1 runs, which shows that task loads the music types.
        ShadowPausedAsyncTask.overrideExecutor(peticiones::add);
        final UserSearch a = Robolectric.buildActivity(UserSearch.class).setup().get();
        ShadowPausedAsyncTask.overrideExecutor(null);
        peticiones.get(0).run();
        peticiones.get(2).run();
        assertTrue(AppRun.until(() -> box(a, 1) != null && !pending(a)));
        // Type 1 is ticked and unticked before its music types exist, and both clicks still have
        // to be counted.
        assertEquals("Ver 1 resultados", click(a, 858980352 + 1));
        click(a, 858980352 + 1);
        // Loading the types afterwards adds the music boxes but leaves the count at 1, so the
        // unticked state is kept.
        peticiones.get(1).run();
        assertTrue(AppRun.until(() -> box(a, 103) != null));
        assertEquals("Ver 1 resultados", count(a));
    }
}
