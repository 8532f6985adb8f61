/*
 * Lists events for a search query passed in the SearchQuery extra, in three tabs: a primary list,
 * a secondary sorted list and a map. getEventos adds the device's latitude and longitude to the
 * query when the location service reports them, then requests "evento/getfiltered" plus that
 * query. It fills AppData.EVENTOS_MIN with the results and rebuilds the pager. Selecting the
 * second tab raises a flag, and the next scroll callback at that position opens a sort dialog. The
 * chosen order is appended to the base query, and the events are loaded again. A static RETRIES
 * counter, shared by all instances, bounds how often a failed request is re-sent.
 */
package garteno.es.garteno;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.ArrayList;

import garteno.es.garteno.Service.GetAsync;
import garteno.es.garteno.Service.LocationService;
import garteno.es.garteno.Service.TaskDelegateService;
import garteno.es.garteno.fragments.EventListFragment;
import garteno.es.garteno.fragments.MapViewFragment;
import garteno.es.garteno.model.EventosContent;
import garteno.es.garteno.utils.AppData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventsListActivity extends AppCompatActivity{

    /**
     * Obtained in onCreate; getEventos reads its availability flag and coordinates.
     */
    LocationService locationService;
    ProgressBar progressBar;
    /**
     * The {@link android.support.v4.view.PagerAdapter} that will provide
     * fragments for each of the sections. We use a
     * {@link FragmentPagerAdapter} derivative, which will keep every
     * loaded fragment in memory. If this becomes too memory intensive, it
     * may be best to switch to a
     * {@link android.support.v4.app.FragmentStatePagerAdapter}.
     */
    private SectionsPagerAdapter mSectionsPagerAdapter;

    /**
     * The {@link ViewPager} that will host the section contents.
     */
    private ViewPager mViewPager;
    private TabLayout tabLayout;
    private String[] tabTitles;
    static final int MAX_RETRIES = 4;
    /**
     * Static, so every instance shares the count. A success resets it to 4, and each failed reply
     * uses one retry.
     */
    static int RETRIES = MAX_RETRIES;
    /**
     * The base query from the SearchQuery extra. When it is non-empty, further parameters are
     * joined with "&", so it is treated as already holding a query string.
     */
    String  url = "";

    /**
     * Set when page 1 becomes selected and cleared by the first scroll callback at that page, so
     * the sort dialog opens once per selection.
     */
    private boolean segundaPaginaFirst = false;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_events_list);
        locationService = LocationService.getLocationManager(this);

        progressBar = (ProgressBar) findViewById(R.id.progressBarEvento);
        tabTitles = new String[] {getResources().getString(R.string.lista), getResources().getString(R.string.ordenar),
                getResources().getString(R.string.mapa)};

        // Without the extra no request is made, so the tabs are never built.
        if(getIntent().hasExtra("SearchQuery")){
            url= getIntent().getStringExtra("SearchQuery");
            getEventos(url);



        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu is inflated here.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        FragmentManager fm = getSupportFragmentManager();
        //replace con nuevo
        switch (id) {
            case 0:
                //ListFragments
                fm.beginTransaction().replace(R.id.event_container, EventListFragment.getInstance(AppData.LISTA_EVENTO_PRIMARY));
                break;
            case 1:
                fm.beginTransaction().replace(R.id.event_container, EventListFragment.getInstance(AppData.LISTA_EVENTO_SECONDARY));
                break;
            case 2:
                //MapsFragment
                fm.beginTransaction().replace(R.id.event_container, MapViewFragment.getInstance());
                break;
            default:
                fm.beginTransaction().replace(R.id.event_container, new EventListFragment());
                break;
        }

        return super.onOptionsItemSelected(item);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The sort dialog is built on AppData.context, so it must point at this activity while it
        // is in front.
        AppData.context = this;
    }

    /**
     * When no location is available, this starts the location service and sends the query without
     * coordinates. Otherwise, an empty mUrl with lat 40.4 and long -3.7 becomes
     * "?lat=40.4&long=-3.7", and a non-empty mUrl gets "&lat=40.4&long=-3.7" appended.
     */
    public void getEventos(String mUrl){
        progressBar.setVisibility(View.VISIBLE);
        String auxUrl = mUrl;
        if(!locationService.locationServiceAvailable){
            locationService.initLocationService(this);

        }else {
            double latitude = locationService.latitude;
            double longitud = locationService.longitude;

            if (mUrl.equals("")) {
                auxUrl = mUrl + "?lat=" + latitude + "&long=" + longitud;

            } else {
                auxUrl = mUrl + "&lat=" + latitude + "&long=" + longitud;
            }
        }
        // The query without coordinates, which the anonymous callback retries with; the retry
        // adds the coordinates again.
        final String currentUrl = mUrl;


        GetAsync ga = new GetAsync(new TaskDelegateService() {


            @Override
            public void taskServiceCompleted(JSONObject data) {
                if (data != null) {

                    try {
                        // Any status other than "OK" takes the retry branch.
                        if (((String) data.get("STATUS")).equals("OK")) {
                            // A fresh list replaces the old one, so a re-sorted load does not mix
                            // with earlier results.
                            AppData.EVENTOS_MIN = new ArrayList<EventosContent.EventoMin>();
                            Gson gson = new Gson();
                            JSONArray arrayEventos = data.getJSONArray("DATA");
                            //Por si ahy mas de un evento
                            for(int i=0;i<arrayEventos.length();i++){

                                JSONObject obj = (JSONObject)arrayEventos.get(i);
                                JsonElement je = gson.fromJson(obj.toString(), JsonElement.class);
                                EventosContent.EventoMin evento = gson.fromJson(je, EventosContent.EventoMin.class);
                                AppData.EVENTOS_MIN.add(evento);

                            }


                            progressBar.setVisibility(View.GONE);
                            // Each success rebuilds the adapter and listeners, then shows the
                            // first page.
                            startViews();

                            mSectionsPagerAdapter.notifyDataSetChanged();
                            mViewPager.setCurrentItem(0);
                            //lanzar la vista de evento

                            RETRIES = MAX_RETRIES;


                        } else if (RETRIES > 0) {
                            RETRIES--;
                            //llamar a la funcion de nuevo
                            getEventos(currentUrl);

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs for every non-null reply, whether OK or not.
                    Log.d("DESTACADOS", AppData.EVENTOS_DESTACADOS.toString());

                } else if (RETRIES > 0) {
                    RETRIES--;
                    //llamar a la funcion de nuevo
                    getEventos(currentUrl);
                }

            }

            @Override
            public boolean taskServicePost(JSONObject data) {
                return false;

            }

            @Override
            public void taskGetImage(Bitmap bm) {

            }

        }, AppData.CURRENT_USER.getToken()
        );

        // With empty mUrl and known coordinates, this requests
        // "evento/getfiltered?lat=40.4&long=-3.7".
        ga.execute("evento/getfiltered" + auxUrl);


    }

    /**
     * Runs after every successful load and replaces the pager's adapter with a new one.
     */
    private void startViews() {
        tabLayout = findViewById(R.id.tab_layout_event_list);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);

        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.event_container);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // Drops the listeners of an earlier load; setupWithViewPager below adds the tabs' again.
        mViewPager.clearOnPageChangeListeners();
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Both conditions must hold: the pager is at page 1, and the page was just
                // selected.
                if (position == 1 && segundaPaginaFirst) {
                    segundaPaginaFirst = false;
                    // The order of these labels sets the which index handled in the switch below.
                    final CharSequence[] ordenes =
                            {getResources().getString(R.string.precio),
                             getResources().getString(R.string.distancia),
                             getResources().getString(R.string.ordenarpor_fecha),
                             getResources().getString(R.string.num_favoritos)
                    };
                    AlertDialog.Builder builder = new AlertDialog.Builder(AppData.context);
                    builder.setTitle(getResources().getString(R.string.ordenarpor));
                    builder.setItems(ordenes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Starts again from the base query, not from the previous sort, so
                            // sort parameters do not pile up. With an empty url, choosing price
                            // gives "?orden=precio&torden=ASC".
                            String urlAux = url;
                            if (url.equals("")) {
                                urlAux += "?";
                            } else {
                                urlAux += "&";
                            }
                            switch (which) {
                                case 0:
                                    urlAux += "orden=precio&torden=ASC";
                                    break;
                                case 1:
                                    urlAux += "orden=distancia&torden=ASC";
                                    break;
                                case 2:
                                    urlAux += "orden=dia&torden=ASC";
                                    break;
                                case 3:
                                    // Favourite count sorts descending; the other orders sort
                                    // ascending.
                                    urlAux += "orden=numUserFabOfEvent&torden=DESC";
                                    break;
                                // Any other index falls back to sorting by date.
                                default:
                                    urlAux += "orden=dia&torden=ASC";
                                    break;
                            }
                            // This sorted query becomes currentUrl for this load, so its retries
                            // keep the sort.
                            getEventos(urlAux);
                        }
                    });
                    builder.setCancelable(true);
                    // Cancelling or pressing the negative button returns to the first page,
                    // without a new request.
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            dialog.dismiss();
                            mViewPager.setCurrentItem(0);
                        }
                    });
                    builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            mViewPager.setCurrentItem(0);
                        }
                    });
                    builder.show();

                }
            }

            @Override
            public void onPageSelected(int position) {
                // Any page other than 1 clears the flag, so leaving and coming back reopens the
                // dialog.
                if (position == 1) {
                    segundaPaginaFirst = true;
                }else{
                    segundaPaginaFirst = false;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        // Creates one tab per adapter page, with titles from getPageTitle.
        tabLayout.setupWithViewPager(mViewPager);

    }

    /**
     * Positions 0 and 1 use the same list fragment with different list constants; position 2 is
     * the map.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return EventListFragment.getInstance(AppData.LISTA_EVENTO_PRIMARY);
                case 1:
                    return EventListFragment.getInstance(AppData.LISTA_EVENTO_SECONDARY);
                case 2:
                    return MapViewFragment.getInstance();

                default:
                    // Not reached in practice, because getCount limits positions to 0, 1 and 2.
                    return EventListFragment.getInstance(AppData.LISTA_EVENTO_PRIMARY);
            }
        }

        @Override
        public int getCount() {
            // Show 3 total pages.
            return 3;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {

            // The position is within 0 to 2 because getCount returns 3, so the array index stays
            // in range.
            return tabTitles[position];
        }
    }

}
