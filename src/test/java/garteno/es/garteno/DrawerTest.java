/*
 * Checks the navigation drawer of MainActivity and the profile-photo files kept by CurrentUser.
 * launch signs a new e-mail user in on the local server, starts MainActivity and waits for the
 * search button to be visible, which the tests treat as the drawer being ready. open, tap and
 * headerPixel find the DrawerLayout by walking the window's view tree, open it without animation,
 * act on its rows and read the started activity from the activity's shadow. Because the main
 * looper is paused, drawer animations are run by hand in settle, and waits go through AppRun.idle
 * or AppRun.until.
 */
package garteno.es.garteno;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import garteno.es.garteno.model.CurrentUser;
import garteno.es.garteno.utils.AppData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 17 (drawer and sign-out) and 19 (profile photo), from a validated launch. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    @Before
    public void setUp() throws Exception {
        // Starts the server at most once; later calls find the system property already set.
        AppRun.server();
        // With external storage mounted, the profile photo can be written under the external files
        // dir, where profilePhotoDownloadedOnceAndShown looks for it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // These static flags are reset to false so each test starts from the same values.
        UserSearch.estoy = false;
        FavoritosBusquedasActivity.estoyFavoritos = FavoritosBusquedasActivity.estoyBusquedas = false;
    }

    // The header shows name and e-mail; the entries open search, favourites (1), searches (2) and edit profile.
    @Test
    public void drawerHeaderAndEntriesOpenTheirScreens() throws Exception {
        MainActivity m = launch("cajon@garteno.es");
        DrawerLayout drawer = open(m);
        assertEquals("Ana Ruiz", ((TextView) drawer.findViewById(R.id.material_drawer_account_header_name)).getText().toString());
        assertEquals("cajon@garteno.es", ((TextView) drawer.findViewById(R.id.material_drawer_account_header_email)).getText().toString());
        // tap returns the intent of the activity the entry started, so each entry is checked by
        // its target class and, for the two list screens, by its FavoritosOBusqueda extra.
        assertEquals(UserSearch.class.getName(), tap(m, R.string.buscar_evento).getComponent().getClassName());
        Intent favoritos = tap(m, R.string.ver_favoritos);
        assertEquals(FavoritosBusquedasActivity.class.getName(), favoritos.getComponent().getClassName());
        assertEquals(1, favoritos.getIntExtra("FavoritosOBusqueda", 0));
        Intent busquedas = tap(m, R.string.ver_busquedas);
        assertEquals(FavoritosBusquedasActivity.class.getName(), busquedas.getComponent().getClassName());
        assertEquals(2, busquedas.getIntExtra("FavoritosOBusqueda", 0));
        assertEquals(EditProfileActivity.class.getName(), tap(m, R.string.edit_profile).getComponent().getClassName());
    }

    // Coming back home from the screen an entry opened finds one drawer, closed, whose toolbar button still opens it.
    @Test
    public void returnHomeKeepsOneClosedDrawer() throws Exception {
        AppRun.signedInUser("vuelta@garteno.es");
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity m = c.get();
        // For each entry: open its screen, let the drawer finish closing, then take MainActivity
        // through stop and restart as if returning from that screen.
        for (int entry : new int[]{R.string.ver_favoritos, R.string.buscar_evento}) {
            assertTrue(AppRun.until(() -> m.findViewById(R.id.btn_search).getVisibility() == View.VISIBLE));
            assertNotNull(tap(m, entry));
            settle(find(m.getWindow().getDecorView(), DrawerLayout.class));
            // A restart followed by a resume runs MainActivity's start-up path again. A drawer
            // built again on top of the old one would show up in the count below.
            c.pause().stop().restart().start().resume();
            assertTrue(AppRun.until(() -> m.findViewById(R.id.btn_search).getVisibility() == View.VISIBLE));
        }
        DrawerLayout drawer = find(m.getWindow().getDecorView(), DrawerLayout.class);
        // Counts every DrawerLayout under the decor view; the root itself is counted too.
        assertEquals(1, count(m.getWindow().getDecorView(), DrawerLayout.class));
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // The first ImageButton inside the toolbar is the button that opens the drawer.
        find(m.findViewById(R.id.my_toolbar), ImageButton.class).performClick();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
    }

    /** The paused clock draws no frames: runs the drawer's opening or closing animation by hand. */
    private static void settle(DrawerLayout drawer) {
        // 40 rounds of 50 ms give the drawer 2 s of looper time. computeScroll moves the drawer
        // one step each round, because no frames are drawn.
        for (int i = 0; i < 40; i++) {
            shadowOf(drawer.getContext().getMainLooper()).idleFor(Duration.ofMillis(50));
            drawer.computeScroll();
        }
    }

    // A Google (10) or Facebook (20) user gets cant_edit_profile instead of the edit screen.
    @Test
    public void nonEmailUserCannotEditProfile() throws Exception {
        MainActivity m = launch("google@garteno.es");
        // The origin is changed on the in-memory user after launch. The drawer check must read it
        // at tap time, because each value must be refused without relaunching.
        for (int procedencia : new int[]{10, 20}) {
            AppData.CURRENT_USER.setProcedencia(procedencia);
            // tap returns null because nothing was started; only the toast is shown.
            assertNull(tap(m, R.string.edit_profile));
            assertEquals(m.getString(R.string.cant_edit_profile), ShadowToast.getTextOfLatestToast());
        }
    }

    // "salir" forgets the stored user and returns to sign-in; MainActivity.logOut returns there too.
    @Test
    public void salirAndLogOutReturnToSignIn() throws Exception {
        MainActivity m = launch("salir@garteno.es");
        // After exit, no CurrentUser record is left in the store.
        assertEquals(Presentation.class.getName(), tap(m, R.string.menu_exit).getComponent().getClassName());
        assertNull(CurrentUser.first(CurrentUser.class));

        final MainActivity out = launch("logout@garteno.es");
        // Waits for the photo download, so that the check below shows the photo really being
        // removed and not simply never fetched.
        assertTrue(AppRun.until(() -> AppData.CURRENT_USER.getFotoPerfilBmp(out) != null));
        SignInTest.buttonWithText(out.findViewById(R.id.my_toolbar), out.getString(R.string.menu_exit)).performClick();
        assertEquals(Presentation.class.getName(), shadowOf(out).getNextStartedActivity().getComponent().getClassName());
        // The kept photo goes too, so the next user to sign in does not get it.
        assertNull(AppData.CURRENT_USER.getFotoPerfilBmp(out));
    }

    // After a validated launch the photo is downloaded once, kept in external files and shown (refreshed) in the drawer.
    @Test
    public void profilePhotoDownloadedOnceAndShown() throws Exception {
        final MainActivity m = launch("foto@garteno.es");
        // The download happens in the background after the launch, so the test polls until the
        // photo can be read back.
        assertTrue(AppRun.until(() -> AppData.CURRENT_USER.getFotoPerfilBmp(m) != null));
        // Searched recursively because the photo sits in a subfolder of the external files dir,
        // not at its top level.
        assertNotNull(findFile(m.getExternalFilesDir(null), "foto0.png"));
        // The middle pixel of the downloaded photo is red-leaning. The drawer header must show the
        // same pixel, so the header image is the downloaded file.
        int pink = AppData.CURRENT_USER.getFotoPerfilBmp(m).getPixel(32, 32);
        assertTrue(Color.red(pink) > Color.green(pink));
        assertEquals(pink, headerPixel(m));

        // A photo kept later shows on the next opening, and is not downloaded again on the next launch.
        Bitmap blue = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        blue.eraseColor(Color.BLUE);
        // headerPixel reopens the drawer, so the header must pick up the newly kept blue photo on
        // that opening.
        assertTrue(AppData.CURRENT_USER.saveFotoPerfilBmp(m, blue));
        assertEquals(Color.BLUE, headerPixel(m));
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(AppRun.until(() -> again.findViewById(R.id.btn_search).getVisibility() == View.VISIBLE));
        // A second launch, given a full second to download, must leave the kept blue photo in
        // place and not fetch the server's photo again.
        AppRun.idle(1000);
        assertEquals(Color.BLUE, AppData.CURRENT_USER.getFotoPerfilBmp(m).getPixel(1, 1));
    }

    // Rule: a stored user's photos are kept, read and deleted in its own type's folder,
    // whatever the signed-in user's type.
    @Test
    public void photosFollowTheRecordsType() throws Exception {
        AppRun.signedInUser("tipo@garteno.es");
        CurrentUser artista = new CurrentUser();
        artista.setTipousuario(3);
        // The application context is used, not an activity, so the photo folder depends only on
        // the record.
        Context c = RuntimeEnvironment.getApplication();
        assertTrue(artista.saveFoto1Bmp(c, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
        assertNotNull(artista.getFoto1Bmp(c));
        // save, read and delete are checked as a round trip: after a successful delete the read
        // returns null.
        assertTrue(artista.deleteFoto1(c));
        assertNull(artista.getFoto1Bmp(c));
    }

    private static int headerPixel(MainActivity m) throws Exception {
        // Opening the drawer first ensures the header has bound its current photo.
        ImageView icon = (ImageView) open(m).findViewById(R.id.material_drawer_account_header_current);
        // Casting to BitmapDrawable fails the test if the header shows anything other than a
        // bitmap.
        Bitmap shown = ((BitmapDrawable) icon.getDrawable()).getBitmap();
        return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
    }

    /** Signs a new e-mail user in and launches MainActivity until its token is validated and the drawer is built. */
    private static MainActivity launch(String email) throws Exception {
        AppRun.signedInUser(email);
        // The user record is stored before MainActivity starts, so the launch goes down the path
        // for a stored user.
        final MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(AppRun.until(() -> m.findViewById(R.id.btn_search).getVisibility() == View.VISIBLE));
        return m;
    }

    private static DrawerLayout open(MainActivity m) throws Exception {
        DrawerLayout drawer = find(m.getWindow().getDecorView(), DrawerLayout.class);
        // Both calls pass false, so no animation runs; the 100 ms idle then lets the drawer's list
        // bind its rows.
        drawer.closeDrawer(GravityCompat.START, false);
        drawer.openDrawer(GravityCompat.START, false);
        AppRun.idle(100);
        return drawer;
    }

    /** Opens the drawer, taps the entry with that text and returns the activity it starts, if any. */
    private static Intent tap(MainActivity m, int text) throws Exception {
        RecyclerView list = (RecyclerView) open(m).findViewById(R.id.material_drawer_recycler_view);
        String name = m.getString(text);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView tv = (TextView) list.getChildAt(i).findViewById(R.id.material_drawer_name);
            // contentEquals compares the text whatever CharSequence type the row holds. Only rows
            // already laid out in the list are searched.
            if (tv != null && name.contentEquals(tv.getText())) {
                list.getChildAt(i).performClick();
                AppRun.idle(100);
                // Returns null when the click started no activity, as for a refused profile edit.
                return shadowOf(m).getNextStartedActivity();
            }
        }
        // A missing entry fails with its name rather than a NullPointerException later.
        throw new AssertionError("no drawer entry " + name);
    }

    private static <T> T find(View v, Class<T> type) {
        // Depth-first, parent before children: the first match in child order wins, so a nested
        // instance is found only if no earlier branch holds one.
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) return t;
            }
        }
        return null;
    }

    private static int count(View v, Class<?> type) {
        int n = type.isInstance(v) ? 1 : 0;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) n += count(((ViewGroup) v).getChildAt(i), type);
        }
        return n;
    }

    private static File findFile(File dir, String name) {
        // listFiles returns null for a plain file or an unreadable folder, which ends the
        // recursion on that branch.
        File[] files = dir.listFiles();
        if (files == null) return null;
        for (File f : files) {
            if (f.getName().equals(name)) return f;
            File inside = findFile(f, name);
            if (inside != null) return inside;
        }
        return null;
    }
}
