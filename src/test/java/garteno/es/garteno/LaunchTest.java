package garteno.es.garteno;

import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import garteno.es.garteno.utils.AppData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 1: launch with a stored user validates its token and fills the home sliders. */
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
}
