/*
 * Tests the results screen EventsListActivity, opened with a seven-day SearchQuery, for a new user
 * placed 1000 m south of one venue. abrir grants location, hands the fix to LocationService and
 * waits for four rows; cerrar ends the activity after each test. hasta polls while moving the
 * clock and drawing. lista, fila and nombres read the list page of the pager, tab taps a tab, and
 * ordenar picks a sort option from the dialog. The tests cover row actions, the sort orders and
 * the map markers.
 */
package garteno.es.garteno;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import garteno.es.garteno.Service.LocationService;
import garteno.es.garteno.utils.AppData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The results screen as UserSearch opens it ("this week"), with the user at a fixed place. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class ResultsTest {

    /**
     * Kept so that cerrar can run the lifecycle through to destroy.
     */
    private ActivityController<EventsListActivity> controller;
    private EventsListActivity activity;

    @Before
    public void abrir() throws Exception {
        // nanoTime in the email gives each test a new account, so favourites from one test do not
        // carry into another.
        AppRun.signedInUser("resultados" + System.nanoTime() + "@garteno.es");
        Application app = RuntimeEnvironment.getApplication();
        // Permissions and the enabled GPS provider are set before any fix, so the location can be
        // read.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Exactly 1000 m south of Sala Aurora (40.4155, -3.7074).
        Location aqui = new Location(LocationManager.GPS_PROVIDER);
        // 1000 m over the 6371000 m radius is about 0.000157 rad, or 0.008993°, which gives a
        // latitude near 40.406507 at the venue's longitude.
        aqui.setLatitude(40.4155 - Math.toDegrees(1000 / 6371000.0));
        aqui.setLongitude(-3.7074);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, aqui);
        // LocationService is one per process: let it listen to this run's LocationManager, then move there.
        LocationService.getLocationManager(app).initLocationService(app);
        shadowOf(lm).simulateLocation(aqui);

        // when is today plus seven days in the format AppData.sumarDiasAFechaBBDD builds, followed
        // by ";;0" as written.
        Intent intent = new Intent(app, EventsListActivity.class)
                .putExtra("SearchQuery", "?when=" + AppData.sumarDiasAFechaBBDD(new Date(), 7) + ";;0");
        controller = Robolectric.buildActivity(EventsListActivity.class, intent).setup();
        activity = controller.get();
        // setup returns before the results arrive, so this waits until four names are listed.
        assertTrue(hasta(() -> nombres().size() == 4));
    }

    @After
    public void cerrar() {
        // Ends the activity lifecycle so it does not stay alive into the next test.
        controller.pause().stop().destroy();
    }

    /** AppRun.until, with the clock moving and the window drawn each step, as frames do (ViewPager scrolls end in a draw). */
    private boolean hasta(Callable<Boolean> c) throws Exception {
        return AppRun.until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // A 10×10 bitmap is enough as a target, because only the draw pass is needed.
            if (activity != null) activity.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
            return c.call();
        });
    }

    private RecyclerView lista() {
        View page = activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.event_container + ":0").getView();
        // Returns null until the page's view exists, and nombres treats that as not loaded.
        return page == null ? null : (RecyclerView) page.findViewById(R.id.event_recycle_view);
    }

    private View fila(int i) {
        // Throws if position i has no view holder; nombres checks for one before calling this.
        return lista().findViewHolderForAdapterPosition(i).itemView;
    }

    private String texto(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * The class's 3000dp-tall Config gives room to bind every row. This method needs that: it
     * returns an empty list as soon as any position lacks a view holder, so a wait on a count
     * keeps polling until all rows are laid out.
     */
    private List<String> nombres() {
        List<String> n = new ArrayList<>();
        RecyclerView rv = lista();
        for (int i = 0; rv != null && rv.getAdapter() != null && i < rv.getAdapter().getItemCount(); i++) {
            if (rv.findViewHolderForAdapterPosition(i) == null) return new ArrayList<>();
            n.add(texto(fila(i), R.id.event_item_nartista));
        }
        return n;
    }

    /**
     * Tabs sit inside the TabLayout's first child, the strip of tab views. Tab 1 opens the sort
     * dialog and tab 2 the map.
     */
    private void tab(int i) {
        TabLayout tabs = activity.findViewById(R.id.tab_layout_event_list);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(i).performClick();
    }

    private List<String> ordenar(int opcion, final String primero) throws Exception {
        tab(1);
        assertTrue(hasta(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picks dialog item opcion, which fetches the list again in that order.
        dialog.getListView().performItemClick(null, opcion, opcion);
        // Waits until the expected name is first, because the old rows stay on screen until the
        // new answer arrives; a length check alone would pass on stale rows.
        assertTrue(hasta(() -> !nombres().isEmpty() && nombres().get(0).equals(primero)));
        return nombres();
    }

    // List tab: venue, distance from LocationService, favourite toggle, dial, navigate, tickets, open event.
    @Test
    public void listTabRowActions() throws Exception {
        assertEquals("[Noche de rock, Jazz al atardecer, La comedia de los er..., Magia de cerca]", nombres().toString());
        View fila = fila(0);
        // The row shows the venue name in capitals, while the geo URI below uses "Sala Aurora".
        assertEquals("SALA AURORA", texto(fila, R.id.event_item_local));
        // Distance text: exactly 1000 m stays in metres, 895 m in metres, 5178 m in km with two decimals.
        assertEquals(": 1000.0 m", texto(fila, R.id.event_item_distancia));
        assertEquals(": 5.18 km", texto(fila(1), R.id.event_item_distancia));
        assertEquals(": 895.0 m", texto(fila(2), R.id.event_item_distancia));

        final Button favorito = fila.findViewById(R.id.evento_favorito);
        // A first click selects the button and adds one to this count; a second click unselects it
        // and restores the count.
        final int antes = Integer.parseInt(favorito.getText().toString());
        favorito.performClick();
        assertTrue(hasta(() -> favorito.isSelected() && favorito.getText().toString().equals("" + (antes + 1))));
        favorito.performClick();
        assertTrue(hasta(() -> !favorito.isSelected() && favorito.getText().toString().equals("" + antes)));

        fila.findViewById(R.id.layout_evento_telefono).performClick();
        Intent i = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, i.getAction());
        assertEquals("tel:912345678", i.getDataString());

        fila.findViewById(R.id.evento_navegar).performClick();
        i = shadowOf(activity).getNextStartedActivity();
        assertEquals("geo:40.4155,-3.7074?z=19&q=Sala%20Aurora", i.getDataString());
        assertEquals("com.google.android.apps.maps", i.getPackage());

        fila.findViewById(R.id.evento_ticket).performClick();
        assertEquals("https://entradas.example/1", shadowOf(activity).getNextStartedActivity().getDataString());
        // Event 2's row has no ticket URL, so the tap starts nothing.
        fila(1).findViewById(R.id.evento_ticket).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A tap on row 1's photo opens event 2.
        fila(1).findViewById(R.id.event_item_foto).performClick();
        i = shadowOf(activity).getNextStartedActivity();
        assertEquals(EventoArtistaLocal.class.getName(), i.getComponent().getClassName());
        assertEquals(2, i.getIntExtra("IdEvento", -1));
    }

    // Sort tab: each dialog choice fetches again with orden/torden and the list shows the stand-in's order.
    @Test
    public void sortTabReordersTheList() throws Exception {
        assertEquals("[Jazz al atardecer, Magia de cerca, Noche de rock, La comedia de los er...]",
                ordenar(0, "Jazz al atardecer").toString());
        assertEquals("[La comedia de los er..., Magia de cerca, Noche de rock, Jazz al atardecer]",
                ordenar(1, "La comedia de los er...").toString());
        assertEquals("[Noche de rock, Jazz al atardecer, La comedia de los er..., Magia de cerca]",
                ordenar(2, "Noche de rock").toString());

        // Give "Magia de cerca" (event 4) more favourites than any other event has.
        int max = 0;
        // Highest favourite count among the four rows.
        for (int i = 0; i < 4; i++) {
            max = Math.max(max, Integer.parseInt(texto(fila(i), R.id.evento_favorito)));
        }
        // u runs from 0 to max, posting max+1 new favourites for event 4. With max 3 that is 4
        // more, so event 4 rises above every other event.
        for (int u = 0; u <= max; u++) {
            String email = "fan" + u + "_" + System.nanoTime() + "@garteno.es";
            AppRun.post("user/signup", "email", email, "password", "clave1");
            String token = AppRun.post("user/signin", "email", email, "password", "clave1").getJSONObject("DATA").getString("token");
            AppRun.post("favorito/usuario/evento/4", "hacer", "1", "token", token);
        }
        // Option 3 sorts by favourites; the test waits until event 4 is first, and then counts
        // must not rise down the list.
        ordenar(3, "Magia de cerca");
        for (int i = 1; i < 4; i++) {
            assertTrue(Integer.parseInt(texto(fila(i - 1), R.id.evento_favorito)) >= Integer.parseInt(texto(fila(i), R.id.evento_favorito)));
        }
    }

    // Map tab: one marker per event (venue, name, icon by type); a marker click opens its event.
    @Test
    public void mapTabMarkersOpenTheirEvent() throws Exception {
        tab(2);
        // The map view only exists after tab 2 is chosen, so this waits for it.
        assertTrue(hasta(() -> activity.findViewById(R.id.mapView) != null));
        final List<Marker> markers = new ArrayList<>();
        final GoogleMap[] mapa = new GoogleMap[1];
        ((MapView) activity.findViewById(R.id.mapView)).getMapAsync(map -> {
            // The checks right after getMapAsync need this callback to have already run and filled
            // markers.
            mapa[0] = map;
            markers.addAll(map.getMarkers());
        });
        // One marker per event, and the fourth one is "Magia de cerca" at Teatro Bambalina.
        assertEquals(4, markers.size());
        Marker magia = markers.get(3);
        assertEquals("Teatro Bambalina", magia.getTitle());
        assertEquals("Magia de cerca", magia.getSnippet());
        assertEquals(R.drawable.magia, magia.getIcon().getResourceId());
        assertEquals(R.drawable.musica, markers.get(0).getIcon().getResourceId());

        // Clicking the marker starts EventoArtistaLocal for event 4.
        mapa[0].clickMarker(magia);
        Intent i = shadowOf(activity).getNextStartedActivity();
        assertEquals(EventoArtistaLocal.class.getName(), i.getComponent().getClassName());
        assertEquals(4, i.getIntExtra("IdEvento", -1));
    }
}
