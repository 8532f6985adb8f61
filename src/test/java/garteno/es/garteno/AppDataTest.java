package garteno.es.garteno;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import garteno.es.garteno.utils.AppData;

import static org.junit.Assert.assertEquals;

/** AppData's date, phone and distance helpers, which searches, saved searches, events and the results list rest on. */
@RunWith(RobolectricTestRunner.class)
public class AppDataTest {

    @Before
    public void servidor() throws Exception {
        AppRun.server();
    }

    // Dates: days added across month, year and leap day, backwards, null = today; server form vs user form; bad text.
    @Test
    public void fechas() {
        Date finDeAno = new GregorianCalendar(2023, Calendar.DECEMBER, 30).getTime();
        assertEquals("2024-01-02", AppData.sumarDiasAFechaBBDD(finDeAno, 3));
        assertEquals("02-01-2024", AppData.sumarDiasAFechaUser(finDeAno, 3));
        assertEquals("2023-12-30", AppData.sumarDiasAFechaBBDD(finDeAno, 0));
        assertEquals("29-02-2024", AppData.sumarDiasAFechaUser(new GregorianCalendar(2024, Calendar.MARCH, 1).getTime(), -1));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), AppData.sumarDiasAFechaBBDD(null, 0));

        assertEquals("29-02-2024", AppData.sumarDiasAFechaUser("2024-02-28", 1));
        assertEquals("NO DATE", AppData.sumarDiasAFechaUser("07/03/2027", 0));
    }

    // Phone: spaces dropped, then grouped 3-2-2-2; seven digits keep a trailing space; none → "no information".
    @Test
    public void telefono() {
        assertEquals("912 34 56 78", AppData.formatPhoneNumber("912 345 678", RuntimeEnvironment.getApplication()));
        assertEquals("123 45 67 ", AppData.formatPhoneNumber("1234567", RuntimeEnvironment.getApplication()));
        String sinInfo = RuntimeEnvironment.getApplication().getString(R.string.sin_informacion);
        assertEquals(sinInfo, AppData.formatPhoneNumber(null, RuntimeEnvironment.getApplication()));
        assertEquals(sinInfo, AppData.formatPhoneNumber("", RuntimeEnvironment.getApplication()));
    }

    // Distance in whole metres: same point, one degree of latitude, the short way across 180°, antipodes (no NaN).
    @Test
    public void distancia() {
        assertEquals(0, AppData.getDistancia(40.4155, -3.7074, 40.4155, -3.7074), 0);
        assertEquals(111195, AppData.getDistancia(0, 0, 1, 0), 0);
        assertEquals(222390, AppData.getDistancia(0, 179, 0, -179), 0);
        assertEquals(20015087, AppData.getDistancia(10, 20, -10, -160), 0);
    }
}
