/*
 * Shows one event in three tabs: event, artist and venue. onCreate reads the IdEvento extra and
 * calls getEvento, which requests "evento/<id>" through GetAsync with the current user's token. On
 * an OK reply it parses the first DATA element into the shared AppData.EVENTO. Only after that
 * does startView build the tabs, so the fragments find the event already loaded. A null or non-OK
 * reply makes getEvento call itself again while the static RETRIES counter is above zero.
 */
package garteno.es.garteno;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import garteno.es.garteno.Service.GetAsync;
import garteno.es.garteno.Service.TaskDelegateService;
import garteno.es.garteno.fragments.ArtistaListFragment;
import garteno.es.garteno.fragments.EventoFragment;
import garteno.es.garteno.fragments.LocalFragment;
import garteno.es.garteno.model.EventosContent;
import garteno.es.garteno.utils.AppData;

import org.json.JSONException;
import org.json.JSONObject;

public class EventoArtistaLocal extends AppCompatActivity {

    /**
     * Read from the IdEvento extra; getIntExtra gives -1 if that extra is not an int.
     */
    private int idEvento;
    static final int MAX_RETRIES = 4;
    /**
     * Static, so every instance shares the count. Starting from 4, four failures in a row each
     * trigger a new request, and the fifth failure stops, which makes five requests in all.
     */
    static int RETRIES = MAX_RETRIES;

    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;
    private ProgressBar progressBar;
    private TabLayout tabLayout;
    //cargar nombres de las paginas
    private String[] tabTitles;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evento_artista_local);

        progressBar = findViewById(R.id.progressBarEvento);

        tabTitles = new String[]{getResources().getString(R.string.evento), getResources().getString(R.string.artista), getResources().getString(R.string.local)};

        //read the extra data

        if(getIntent().hasExtra("IdEvento")){
            idEvento= getIntent().getIntExtra("IdEvento", -1);
            getEvento();
        }



        // Publishes this activity through the shared AppData.context for other code that reads it.
        AppData.context = this;

    }


    /**
     * Called only from getEvento's success callback, after AppData.EVENTO has been filled.
     */
    private void startView() {

        //Getting the tabLayout
         tabLayout = (TabLayout) findViewById(R.id.tab_layout_event_artista_local);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);

        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());



        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.container_evento_artista_local);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // A limit of 3 covers every other page of the three, so no page's fragment is destroyed
        // while swiping.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {


            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                FragmentManager fm = getSupportFragmentManager();

                // Chooses a fragment for the position being scrolled, the same way getItem does,
                // with a default branch for positions outside 0 to 2.
                switch (position) {
                    case 0:

                        fm.beginTransaction().replace(R.id.container_evento_artista_local, EventoFragment.newInstance(0));
                        break;

                    case 1:
                        fm.beginTransaction().replace(R.id.container_evento_artista_local, ArtistaListFragment.newInstance(1));
                        break;

                    case 2:
                        fm.beginTransaction().replace(R.id.container_evento_artista_local, LocalFragment.newInstance(AppData.LF_FROM_EVENTO, -1));
                        break;
                    default:
                        fm.beginTransaction().replace(R.id.container_evento_artista_local, EventoFragment.newInstance(3));
                        break;
                }


            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        // Creates one tab per adapter page, with titles from getPageTitle.
        tabLayout.setupWithViewPager(mViewPager);

        // The spinner is hidden only once the tabs exist, so it stays visible while requests or
        // retries are pending.
        progressBar.setVisibility(View.GONE);

    }

    public void getEvento(){
        GetAsync ga = new GetAsync(new TaskDelegateService() {


            @Override
            public void taskServiceCompleted(JSONObject data) {
                if (data != null) {

                    try {
                        // Only an exact "OK" status counts as success; any other status takes the
                        // retry branch.
                        if (((String) data.get("STATUS")).equals("OK")) {
                            AppData.EVENTO = new EventosContent.Evento();
                            //lanzar la vista de evento
                            //Cargar el evento en el primer fragmento

                            Gson gson = new Gson();
                            // Only the first element of DATA is used, even when more are returned.
                            JSONObject obj = (JSONObject)data.getJSONArray("DATA").get(0);
                            // The org.json object is converted to a Gson tree so that Gson can map
                            // it onto the Evento class.
                            JsonElement je = gson.fromJson(obj.toString(), JsonElement.class);
                            AppData.EVENTO = gson.fromJson(je, EventosContent.Evento.class);

                            startView();

                            // Resets the shared counter after a success, so the next load starts
                            // again with four retries.
                            RETRIES = MAX_RETRIES;


                        } else if (RETRIES > 0) {
                            RETRIES--;
                            //llamar a la funcion de nuevo
                            getEvento();

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Runs for every non-null reply, whether OK or not.
                    Log.d("DESTACADOS", AppData.EVENTOS_DESTACADOS.toString());

                } else if (RETRIES > 0) {
                    RETRIES--;
                    //llamar a la funcion de nuevo
                    getEvento();
                }

            }

            @Override
            public boolean taskServicePost(JSONObject data) {
                return false;

            }

            @Override
            public void taskGetImage(Bitmap bm) {

            }

        }, AppData.CURRENT_USER.getToken());

        // For example, an id of 12 requests "evento/12".
        ga.execute("evento/" + idEvento);
    }

    @Override
    protected void onStop() {
        super.onStop();

        getSupportFragmentManager();
    }

    /**
     * Builds each page's fragment through getItem, by position; there are three pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                //Fragment Evento

                case 0:
                    return EventoFragment.newInstance(0);
                case 1:
                    return ArtistaListFragment.newInstance(1);
                case 2:
                    return LocalFragment.newInstance(AppData.LF_FROM_EVENTO,-1);

                default:
                    // Not reached in practice, because getCount limits positions to 0, 1 and 2.
                    return null;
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
