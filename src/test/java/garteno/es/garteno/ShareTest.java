/*
 * Checks the event share flow. The share button opens a two-entry dialog, the event picture is
 * written to files/shared/ under AppData.EVENT_FILE_PICTURE, and the chosen entry starts a send
 * intent. That intent's stream is a content Uri from the app's FileProvider. share() taps the
 * button and waits for both the dialog and the file before picking an entry. checkSend() resolves
 * the Uri through the content resolver to confirm it names that same file. A @Before step first
 * empties FileProvider's static cache.
 */
package garteno.es.garteno;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;

import com.bumptech.glide.Glide;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import garteno.es.garteno.utils.AppData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Share an event (AppData.compartirEvento) through the FileProvider. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /** FileProvider caches each authority's files dir statically; Robolectric gives every test a new one. */
    @Before
    public void clearFileProviderCache() throws Exception {
        // Reads the private static sCache map by reflection. Without clearing it, Uris would
        // resolve against an earlier test's directory.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    private File picture() {
        // Uses the same folder and name the provider serves, so the file length can be compared
        // with what the provider reports.
        return new File(RuntimeEnvironment.getApplication().getFilesDir() + "/shared/", AppData.EVENT_FILE_PICTURE);
    }

    /** Taps a share button, waits for the dialog and the picture in files/shared/ and picks a dialog entry. */
    private void share(Activity activity, int entry) throws Exception {
        // Deleting first makes the length check below wait for a fresh write caused by this tap.
        picture().delete();
        activity.findViewById(R.id.evento_share).performClick();
        assertTrue(AppRun.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog has two entries: index 0 sends straight to a fixed app package, and index 1
        // opens the system chooser.
        assertEquals(2, dialog.getListView().getAdapter().getCount());
        assertTrue(AppRun.until(() -> picture().length() > 0));
        // Picks the entry by position without a row view.
        dialog.getListView().performItemClick(null, entry, entry);
    }

    /** The send intent: image/*, the event's text, and a content:// Uri that the provider resolves to the saved picture. */
    private void checkSend(Activity activity, Intent send, String nombre) throws Exception {
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        // The text starts with the event name followed by a space.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(nombre + " "));
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("garteno.es.garteno.sharedprovider", uri.getAuthority());
        // Querying the Uri returns the provider's display name and size, and both must match the
        // saved file.
        try (Cursor c = activity.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(AppData.EVENT_FILE_PICTURE, c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(picture().length(), c.getLong(c.getColumnIndex(OpenableColumns.SIZE)));
        }
        // Decoding the file succeeds only if it is a real image.
        assertNotNull(BitmapFactory.decodeFile(picture().getPath()));
    }

    // Event screen's share button -> "Otros" -> chooser with the saved picture.
    @Test
    public void shareEventThroughChooser() throws Exception {
        AppRun.signedInUser("share1@garteno.es");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EventoArtistaLocal.class).putExtra("IdEvento", 1);
        final EventoArtistaLocal activity = Robolectric.buildActivity(EventoArtistaLocal.class, intent).setup().get();
        assertTrue(AppRun.until(() -> activity.findViewById(R.id.evento_share) != null));
        share(activity, 1);
        // Entry 1 starts a chooser, and the send intent is nested in its EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        checkSend(activity, (Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT), "Noche de rock");
    }

    // Results list's share button -> WhatsApp: sent to com.whatsapp; without WhatsApp the no_whatsapp toast.
    @Test
    public void shareListEventByWhatsApp() throws Exception {
        AppRun.signedInUser("share2@garteno.es");
        // An empty search query lists events, and the first row is AppData.EVENTOS_MIN.get(0).
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EventsListActivity.class).putExtra(AppData.SEARCH_QUERY, "");
        final EventsListActivity activity = Robolectric.buildActivity(EventsListActivity.class, intent).setup().get();
        assertTrue(AppRun.until(() -> {
            RecyclerView list = activity.findViewById(R.id.event_recycle_view);
            return list != null && list.getChildCount() > 0;
        }));
        share(activity, 0);
        Intent send = shadowOf(activity).getNextStartedActivity();
        // Entry 0 addresses the send intent to a fixed package instead of a chooser.
        assertEquals("com.whatsapp", send.getPackage());
        checkSend(activity, send, AppData.EVENTOS_MIN.get(0).getNombre());

        // checkActivities(true) makes starting an intent that no installed activity resolves
        // throw, as when that app is missing. The app then shows no_whatsapp and starts nothing.
        shadowOf((Application) RuntimeEnvironment.getApplication()).checkActivities(true);
        share(activity, 0);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.no_whatsapp), ShadowToast.getTextOfLatestToast());
    }

    // Rule: the choice is offered once the event's picture is saved, so picking at once shares it.
    @Test
    public void quickPickSharesThePicture() throws Exception {
        AppRun.signedInUser("share3@garteno.es");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EventoArtistaLocal.class).putExtra("IdEvento", 2);
        final EventoArtistaLocal activity = Robolectric.buildActivity(EventoArtistaLocal.class, intent).setup().get();
        assertTrue(AppRun.until(() -> activity.findViewById(R.id.evento_share) != null));
        // Clearing Glide's memory cache makes the picture load again, so the dialog cannot lean on
        // an image already in memory.
        Glide.get(activity).clearMemory();
        picture().delete();
        activity.findViewById(R.id.evento_share).performClick();
        // Right after the tap, either no dialog is shown yet or the picture already exists. The
        // dialog must never come before the file.
        assertTrue(ShadowDialog.getLatestDialog() == null || picture().length() > 0);
        assertTrue(AppRun.until(() -> ShadowDialog.getLatestDialog() != null));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        checkSend(activity, (Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT), "Jazz al atardecer");
    }
}
