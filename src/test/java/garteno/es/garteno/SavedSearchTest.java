/*
 * Checks that UserSearch saves a search only once per user, and that the saved-searches screen
 * lists, renames, toggles and deletes saved searches. The UserSearch tests reuse SearchTest.open
 * and SearchTest.click, which wait for each count request. They call save() to press the save
 * button and read the toast it leaves, then read the stored rows back as Filtro records. The
 * screen tests store Filtro rows first and start FavoritosBusquedasActivity with the extra
 * FavoritosOBusqueda set to 2. They wait for its adapter and lay the list out through row() before
 * reading texts. Rows stored under mid + 1000 belong to another user and are expected to stay out
 * of lists and duplicate checks.
 */
package garteno.es.garteno;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.List;

import garteno.es.garteno.model.CurrentUser;
import garteno.es.garteno.model.FiltroContent;
import garteno.es.garteno.model.FiltroContent.Filtro;
import garteno.es.garteno.utils.AppData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Jobs 8 and 9: saving a search in UserSearch and the saved searches screen. */
@RunWith(RobolectricTestRunner.class)
public class SavedSearchTest {

    /**
     * Builds the expected date text in the stored format, shifted by the given number of days from
     * now. dia(7) is a week ahead and dia(-3) is three days back, matching the when= parts the app
     * writes.
     */
    static String dia(int dias) {
        return AppData.sumarDiasAFechaBBDD(new Date(), dias);
    }

    /** Clicks save and lets its debounced button come back. */
    static String save(UserSearch a) throws Exception {
        // Clicks the save button. The 50 ms idle after the click lets the debounced button accept
        // the next save, and the latest toast then holds the answer to this click.
        a.btnGuardarBusqueda.performClick();
        AppRun.idle(50);
        return ShadowToast.getTextOfLatestToast();
    }

    // The save button stores the query once (numbered name, readable parts); the same query again -> busqueda_existe
    @Test
    public void saveSearchOnce() throws Exception {
        UserSearch a = SearchTest.open("saved1@garteno.es");
        int mid = AppData.CURRENT_USER.getMid();
        SearchTest.click(a, R.id.rbt7days);
        // Box ids are 858980352 plus the type id, as SearchTest.box builds them, so this ticks
        // type 2. With the 7-day range the count drops to 1.
        assertEquals("Ver 1 resultados", SearchTest.click(a, 858980352 + 2));
        assertEquals("Búsqueda guardada", save(a));
        // Saving the identical query again is refused, and no extra row is stored: three save
        // clicks end with two rows.
        assertEquals("Esta búsqueda ya está guardada", save(a));
        SearchTest.click(a, R.id.rbtAny);
        SearchTest.click(a, R.id.chkprecioGratis);
        // Any date plus the free price gives a different query, so it is stored as the second
        // search.
        assertEquals("Búsqueda guardada", save(a));
        List<Filtro> f = Filtro.listAll(Filtro.class);
        assertEquals(2, f.size());
        // A range date is written as when=<date>;;0, while a chosen day ends in ;;1. The range
        // length 7 goes to sumarCuando and the readable type name goes to ques.
        assertEquals("?what=2&when=" + dia(7) + ";;0", f.get(0).getQuery());
        assertEquals("Búsqueda 1", f.get(0).getNombre());
        assertEquals(mid, f.get(0).getIduser());
        assertEquals(7, f.get(0).getSumarCuando());
        assertEquals(dia(7), f.get(0).getCuando());
        assertEquals("Teatro", f.get(0).getQues());
        assertEquals("?what=2&precio=0", f.get(1).getQuery());
        // Names count up per user, so the second saved search is Búsqueda 2. With no date filter
        // cuando is empty, and precio=0 is kept as the price string 0.
        assertEquals("Búsqueda 2", f.get(1).getNombre());
        assertEquals("", f.get(1).getCuando());
        assertEquals("0", f.get(1).getPrecios());
    }

    // Rules: existsFilter compares the user's own filters with their date moved by modificarCuando (-1 keeps it)
    @Test
    public void savedRangesFollowToday() throws Exception {
        UserSearch a = SearchTest.open("saved2@garteno.es");
        int mid = AppData.CURRENT_USER.getMid();
        // This filter was stored four days ago with a 7-day range. existsFilter first moves its
        // date to today plus 7, so today's 7-day query matches it and the save is refused.
        new Filtro(mid, "?when=" + dia(4) + ";;0", "Búsqueda 1", 7, false, "", "", "", dia(4)).save();
        // sumarCuando -1 keeps the chosen day dia(-3) unchanged even though it is in the past.
        new Filtro(mid, "?when=" + dia(-3) + ";;1", "Búsqueda 2", -1, false, "", "", "", dia(-3)).save();
        // Another user's 30-day filter does not count as existing, so the 30-day save below still
        // goes through.
        new Filtro(mid + 1000, "?when=" + dia(30) + ";;0", "Búsqueda 1", 30, false, "", "", "", dia(30)).save();
        SearchTest.click(a, R.id.rbt7days);
        assertEquals("Esta búsqueda ya está guardada", save(a));
        SearchTest.click(a, R.id.rbt30days);
        assertEquals("Búsqueda guardada", save(a));
        List<Filtro> f = FiltroContent.getFiltros();
        // getFiltros returns only this user's three filters, the two stored plus the new one, and
        // leaves out the other user's row.
        assertEquals(3, f.size());
        // The moved date is written back into both the query and cuando.
        assertEquals("?when=" + dia(7) + ";;0", f.get(0).getQuery());
        assertEquals(dia(7), f.get(0).getCuando());
        assertEquals("?when=" + dia(-3) + ";;1", f.get(1).getQuery());
        // Numbering follows the user's own count: two own filters give Búsqueda 3, although four
        // rows exist in total.
        assertEquals("Búsqueda 3", f.get(2).getNombre());
    }

    // FavoritosBusquedasActivity (2) lists the user's saved searches; rename, notifications switch, delete
    @Test
    public void savedSearchesScreen() throws Exception {
        CurrentUser cu = AppRun.signedInUser("saved3@garteno.es");
        // Kept in a variable so its id can be looked up after the rename and the delete. Readable
        // parts are stored joined by ;; and shown without the separator.
        Filtro teatro = new Filtro(cu.getMid(), "?what=2;;&when=" + dia(4) + ";;0&precio=0", "Búsqueda 1", 7, false, "", "Teatro;;", "0", dia(4));
        teatro.save();
        new Filtro(cu.getMid(), "?who=2&when=" + dia(12) + ";;1", "Búsqueda 2", -1, false, "Marta Jazz Trío", "", "", dia(12)).save();
        // This row belongs to another user, so the list below has two items.
        new Filtro(cu.getMid() + 1000, "?precio=5", "Otra", 0, false, "", "", "5", "").save();
        Intent i = new Intent().putExtra("FavoritosOBusqueda", 2);
        FavoritosBusquedasActivity act = Robolectric.buildActivity(FavoritosBusquedasActivity.class, i).setup().get();
        final RecyclerView rv = (RecyclerView) act.findViewById(R.id.busquedas_recycle_view);
        // The adapter is set asynchronously, so the test waits for it before counting items.
        assertTrue(AppRun.until(() -> rv != null && rv.getAdapter() != null));
        assertEquals(2, rv.getAdapter().getItemCount());
        View uno = row(rv, 0);
        View dos = row(rv, 1);
        assertEquals("Búsqueda 1", text(uno, R.id.nombre_busqueda));
        // Though stored with dia(4), the 7-day row shows today plus 7 in the user's format. The
        // date is followed by the type name and by price 0 shown as Gratis.
        assertEquals("Hasta el día : " + AppData.sumarDiasAFechaUser((Date) null, 7) + ", Qué: Teatro, Precio: Gratis", text(uno, R.id.tipo_busqueda));
        // A -1 row shows its own date after El día, preceded by the artist name kept in the
        // filter.
        assertEquals("Artista: Marta Jazz Trío, El día : " + AppData.sumarDiasAFechaUser((Date) null, 12), text(dos, R.id.tipo_busqueda));

        // Rename: the dialog's text field takes the new name, and the positive button applies it
        // to both the visible row and the stored record.
        uno.findViewById(R.id.search_change_name).performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.edit_provisional_busqueda)).setText("Teatro gratis");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle(50);
        assertEquals("Teatro gratis", text(uno, R.id.nombre_busqueda));
        assertEquals("Teatro gratis", Filtro.findById(Filtro.class, teatro.getId()).getNombre());

        ((Switch) dos.findViewById(R.id.switch_notificar)).performClick();
        assertTrue(Filtro.find(Filtro.class, "nombre = ?", "Búsqueda 2").get(0).getNotificaciones());

        // Delete asks for confirmation. After accepting, the record is gone while Búsqueda 2 and
        // the other user's row remain, and the list shrinks to one item with Búsqueda 2 at
        // position 0.
        uno.findViewById(R.id.search_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle(50);
        assertEquals(null, Filtro.findById(Filtro.class, teatro.getId()));
        assertEquals(2, Filtro.count(Filtro.class));
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals("Búsqueda 2", text(row(rv, 0), R.id.nombre_busqueda));
    }

    // Rules: a saved search whose query ends with its date moves to today's range; one
    // with no readable part shows an empty line.
    @Test
    public void savedSearchesWithBareParts() throws Exception {
        CurrentUser cu = AppRun.signedInUser("saved4@garteno.es");
        // The query ends with the bare date, with no ;;0 or ;;1 suffix. Loading still moves it to
        // today plus 7, as the check on FiltroContent.filtros shows.
        new Filtro(cu.getMid(), "?what=2;;&when=" + dia(4), "Búsqueda 1", 7, false, "", "", "", dia(4)).save();
        // This row has no readable parts and no date, so its second line is expected to be empty.
        new Filtro(cu.getMid(), "?who=2", "Búsqueda 2", -2, false, "", "", "", "").save();
        Intent i = new Intent().putExtra("FavoritosOBusqueda", 2);
        FavoritosBusquedasActivity act = Robolectric.buildActivity(FavoritosBusquedasActivity.class, i).setup().get();
        final RecyclerView rv = (RecyclerView) act.findViewById(R.id.busquedas_recycle_view);
        assertTrue(AppRun.until(() -> rv != null && rv.getAdapter() != null));
        assertEquals("?what=2;;&when=" + dia(7), FiltroContent.filtros.get(0).getQuery());
        // Only the date part shows, because ques and precios are empty.
        assertEquals("Hasta el día : " + AppData.sumarDiasAFechaUser((Date) null, 7), text(row(rv, 0), R.id.tipo_busqueda));
        assertEquals("", text(row(rv, 1), R.id.tipo_busqueda));
    }

    /**
     * Measures and lays the list out at a fixed 1080 x 1920 so its view holders are bound. Before
     * layout, findViewHolderForAdapterPosition returns null and reading itemView would throw.
     */
    static View row(RecyclerView rv, int pos) throws Exception {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    /**
     * Reads a row's TextView as a String for comparison.
     */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
