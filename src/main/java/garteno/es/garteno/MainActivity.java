/*
 * Runs the home screen. On create or restart it checks the network, loads the stored user and
 * posts that user's token for validation. While the reply is pending, the progress bar shows and
 * the search button and bottom menu stay hidden. An OK reply starts two GET downloads, premium
 * artists and featured events, into AppData lists, and the shared enableComponents counter shows
 * the sliders only after both have arrived. A null reply goes through the login Runnable, which
 * retries a limited number of times before opening Presentation. Two Runnables on one Handler
 * advance the sliders, and every path that leaves the screen removes them first.
 */
package garteno.es.garteno;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.facebook.login.LoginManager;
import com.facebook.stetho.Stetho;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import garteno.es.garteno.Service.GetAsync;
import garteno.es.garteno.Service.LocationService;
import garteno.es.garteno.Service.PostAsync;
import garteno.es.garteno.Service.TaskDelegateService;
import garteno.es.garteno.menu.Menu;
import garteno.es.garteno.model.Artista;
import garteno.es.garteno.model.CurrentUser;
import garteno.es.garteno.model.EventosContent;
import garteno.es.garteno.sliders.MyPageAdapter;
import garteno.es.garteno.utils.AppData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings( "deprecation" ) public class MainActivity extends AppCompatActivity implements TaskDelegateService {
    /**
     * Static, so the count outlives this instance. It is reset to 3 in onRestart and whenever the
     * login Runnable runs out of attempts.
     */
    public static int intentosLogin = 3; // Número de intentos en caso de error de conexión
    GoogleApiClient googleApiClient;
    AppData appData;
    /**
     * The current page fields follow onPageSelected, and the page counts are read once from the
     * adapters in enableAllComponents. The slider Runnables compare each pair to detect the last
     * page.
     */
    int currentPagePremium;
    int numPagesPremium;
    int currentPageDestacado;
    int numPagesDestacado;
    /**
     * Static countdown of the featured downloads still pending. It is set to 2 in
     * disableAllComponents, onStart and on an OK validation, and each download callback decrements
     * it. For example, if premium arrives first the count goes 2 to 1, then the events reply takes
     * it to 0, and enableAllComponents runs.
     */
    static int enableComponents = 2;
    private MyPageAdapter pagerAdapterDestacado;
    private MyPageAdapter pagerAdapterPremium;
    private ProgressBar pbInicial;
    private LinearLayout layoutBottomMenu;
    private ViewPager pagerDestacado;
    private ViewPager pagerPremium;
    private BottomNavigationView bottomMenu;
    private Toolbar tbPerfil;
    private LinearLayout layoutNick;
    private Button btnSearch;
    private Menu mMenu;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialize Stetho
        Stetho.initializeWithDefaults(this);
        setContentView(R.layout.activity_main);
        startFunctions();
    }

    /**
     * Puts the screen into its waiting state: progress bar visible, bottom menu hidden, search
     * button hidden. It also wires the navigation and search listeners, so these exist before any
     * reply can enable the components.
     */
    private void disableAllComponents() {
        enableComponents = 2;
        // Obtenemos elementos del layout
        pbInicial = (ProgressBar) findViewById(R.id.progressBarLogin);
        pbInicial.setVisibility(View.VISIBLE);
        layoutBottomMenu = (LinearLayout) findViewById(R.id.layout_bottom_menu);
        layoutBottomMenu.setVisibility(View.INVISIBLE);
        // Static context that the navigation listener below uses for its Intents and toasts.
        AppData.context = this;

        // Obtenemos elementos del layout
        bottomMenu = (BottomNavigationView) findViewById(R.id.navigation_bar);

        // Ponemos check en el item, en este caso el correspondiente a home
        bottomMenu.getMenu().getItem(0).setChecked(true);

        // Asignamos el listener del menú inferior
        bottomMenu.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_home:
                        //NO REDIRIJE
                        Toast.makeText(AppData.context, "Estoy en home", Toast.LENGTH_LONG).show();
                        break;
                    case R.id.menu_searches:
                        // Paramos el avance automático de los sliders
                        handler.removeCallbacks(premiumRunnable);
                        handler.removeCallbacks(destacadosRunnable);
                        // Abrimos las búsquedas realizadas
                        Intent i = new Intent(AppData.context, FavoritosBusquedasActivity.class);
                        // Seleccionamos el tipo
                        i.putExtra("FavoritosOBusqueda", AppData.OPEN_BUSQUEDA);
                        startActivity(i);
                        break;
                    case R.id.menu_favorites:
                        // Paramos el avance automático de los sliders
                        handler.removeCallbacks(premiumRunnable);
                        handler.removeCallbacks(destacadosRunnable);
                        // Abrimos los favoritos
                        Intent intent = new Intent(AppData.context, FavoritosBusquedasActivity.class);
                        // Seleccionamos el tipo
                        intent.putExtra("FavoritosOBusqueda", AppData.OPEN_FAVORITOS);
                        startActivity(intent);
                        break;
                    default:
                        Toast.makeText(AppData.context, "Estoy en home", Toast.LENGTH_LONG).show();
                        break;
                }
                item.setChecked(true);
                return false;
            }
        });


        // Obtenemos la toolbar, la ponemos como SupportActionBar y asignamos el título
        tbPerfil = (Toolbar) findViewById(R.id.my_toolbar);
        // After onRestart the drawer kept from the first visit already drives this toolbar.
        if(mMenu == null) setSupportActionBar(tbPerfil);
        // getSupportActionBar is non-null here only because the toolbar was set as action bar, on
        // this visit or the first one.
        getSupportActionBar().setTitle(getResources().getString(R.string.app_name));

        // Instanciamos el botón
        btnSearch = (Button) findViewById(R.id.btn_search);
        // Kept in a local because inside the anonymous listener this refers to the listener, not
        // the activity.
        final MainActivity activity = this;

        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Paramos el avance automático de los sliders
                handler.removeCallbacks(premiumRunnable);
                handler.removeCallbacks(destacadosRunnable);
                // Iniciamos la actividad de búsqueda de usuario
                Intent i = new Intent(activity, UserSearch.class);
                startActivity(i);
            }
        });

        // Ocultamos el botón hasta que se carguen los componentes
        btnSearch.setVisibility(View.INVISIBLE);


    }

    /**
     * Runs only when enableComponents reaches 0, that is, after both featured lists have been
     * handled. The pager adapters are built from the AppData lists at this point.
     */
    private void enableAllComponents() {
        // Ocultamos el progressbar y mostramos el layout del menú
        pbInicial.setVisibility(View.GONE);
        layoutBottomMenu.setVisibility(View.VISIBLE);
        // Mostramos el botón de búsqueda
        btnSearch.setVisibility(View.VISIBLE);

        AppData.context = this;
        pagerDestacado = (ViewPager) findViewById(R.id.pager_destacado);
        pagerDestacado.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPageDestacado = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Instanciamos y asignamos el adaptador al ViewPager
        pagerAdapterDestacado = new MyPageAdapter(getSupportFragmentManager(), AppData.IS_DESTACADO);
        pagerDestacado.setAdapter(pagerAdapterDestacado);

        currentPageDestacado = pagerDestacado.getCurrentItem();
        // The page count is read once. The rotation in destacadosRunnable keeps the list size
        // unchanged, so this count stays valid.
        numPagesDestacado = pagerDestacado.getAdapter().getCount();
        // Removing before posting keeps a single chain of the Runnable; two chains would advance
        // the slider twice per interval.
        handler.removeCallbacks(destacadosRunnable);
        handler.postDelayed(destacadosRunnable, 2000);

        pagerPremium = (ViewPager) findViewById(R.id.pager_premium);
        pagerPremium.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPagePremium = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Instanciamos y asignamos el adaptador al ViewPager
        pagerAdapterPremium = new MyPageAdapter(getSupportFragmentManager(), AppData.IS_PREMIUM);
        pagerPremium.setAdapter(pagerAdapterPremium);

        currentPagePremium = pagerPremium.getCurrentItem();
        numPagesPremium = pagerPremium.getAdapter().getCount();
        handler.removeCallbacks(premiumRunnable);
        handler.postDelayed(premiumRunnable, 2000);


        // onRestart comes back here: the drawer built on the first visit is kept.
        if(mMenu == null) mMenu=new Menu(this,tbPerfil);
        LocationService.getLocationManager(this);

    }

    /**
     * The token is sent as the form field "token" to the "validuser" endpoint. This activity is
     * passed as the delegate, and taskServicePost handles the reply.
     */
    private void checkValidUser(String token) { // Utiliza el servicio validuser para comprobar que el usuario es correcto

        // Generamos los datos que serán enviados al servicio
        Map<String, String> postData = new HashMap<String, String>();
        postData.put("token", token);
        PostAsync task = new PostAsync(this, postData);
        task.execute("validuser");
    }

    @Override
    protected void onStart() {
        super.onStart();
        AppData.context = this;
        // A new start counts both downloads again from 2.
        enableComponents = 2;
    }

    /**
     * Each run sends one more validation request, spending one attempt; a reply without result
     * schedules the next run 1000 ms later. With no user or no attempts left, it resets the
     * counter and falls back to the login screen.
     */
    Runnable login = new Runnable() {
        @Override
        public void run() {
            // Trace: the first request comes from startFunctions and spends no attempt. Null
            // replies then schedule runs that send requests with the counter at 3, 2 and 1. After
            // a fourth null reply, the next run finds 0, resets the counter to 3 and opens the
            // login screen.
            if (AppData.CURRENT_USER != null && intentosLogin > 0) {
                checkValidUser(AppData.CURRENT_USER.getToken());
                intentosLogin--;
            } else {
                intentosLogin = 3;
                goLoginScreen();
            }
        }
    };

    private void goLoginScreen() {
        // Paramos el avance automático de los sliders
        handler.removeCallbacks(destacadosRunnable);
        handler.removeCallbacks(premiumRunnable);
        Intent i = new Intent(MainActivity.this, Presentation.class);
        // The flags clear the task, so Back from Presentation does not return to this screen.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
    }

    /**
     * The View parameter gives this method the signature of a view click handler. The sliders are
     * stopped, the social login session is ended, the stored photos are deleted, and then the
     * login screen opens.
     */
    public void logOut(View view) {
        // Paramos el avance automático de los sliders
        handler.removeCallbacks(destacadosRunnable);
        handler.removeCallbacks(premiumRunnable);
        LoginManager.getInstance().logOut();
        // Home downloads the photo only when none is kept, so the next user must not find this one.
        if (AppData.CURRENT_USER != null) AppData.CURRENT_USER.deleteAllFotos(this);
        goLoginScreen();
    }

    @Override
    public void taskServiceCompleted(JSONObject result) {


    }

    /**
     * One Handler, created with the activity, carries the login retries and both slider chains.
     * That is why removeCallbacks on it cancels any of them.
     */
    final Handler handler = new Handler();

    // Si el servicio no devuelve OK no nos deja navegar
    @Override
    public boolean taskServicePost(JSONObject result) {
        if (result != null) {
            try {
                if (((String) result.get("STATUS")).equals("OK")) {
                    // Cancels any retry still queued, so a success does not trigger another
                    // validation request.
                    handler.removeCallbacks(login);
                    // Both downloads are started together, and enableComponents decides which one
                    // finishes last; a retried validation starts both again, so it counts anew.
                    enableComponents = 2;
                    getArtistasPremium();
                    getEventosDestacados();
                    // The photo is first looked for in local storage. A null result means no saved
                    // copy exists.
                    Bitmap bmpNick = AppData.CURRENT_USER.getFotoPerfilBmp(this);
                    //Si no ha obtenido la imagen en local significa que deberemos descargarla de glide
                    if (bmpNick == null) {
                        String imgUrl = "";
                        // For users from FROM_OTS, the stored value is a name appended to the REST
                        // base path "fotoany/usuario/". For all other users it is used as a
                        // complete URL.
                        if (AppData.CURRENT_USER.getProcedencia() == AppData.FROM_OTS) {
                            imgUrl = AppData.REST_BASE_URI + "fotoany/usuario/" + AppData.CURRENT_USER.getFotoperfil();
                        } else {
                            imgUrl = AppData.CURRENT_USER.getFotoperfil();
                        }
                        AppData.glideSaveBMPinLocal(this,imgUrl,AppData.FOTO_PERFIL);
                    }

                } else {
                    goLoginScreen();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Si falla la conexión vuelve a intentarlo
            handler.postDelayed(login, 1000);
        }
        return false;
    }

    @Override
    public void taskGetImage(Bitmap bmp) {
        // A bitmap delivered here is stored as the current user's profile photo. If the save
        // reports failure, only a toast is shown.
        if (!AppData.CURRENT_USER.saveFotoPerfilBmp(this, bmp)) {
            Toast.makeText(this, R.string.error_saving_image, Toast.LENGTH_LONG).show();
        }
    }

    public boolean isOnline() {//Devuelve si se está conectado a la red o no
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // A network that is still connecting already counts as online.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * Requests "artista/destacados" with the user's token. The reply is handled by an anonymous
     * delegate rather than by this activity's own callbacks.
     */
    public void getArtistasPremium() {
        // Obtenemos los artistas premium
        GetAsync ga = new GetAsync(new TaskDelegateService() {
            @Override
            public void taskServiceCompleted(JSONObject result) {
                if (result != null) {
                    try {
                        if (((String) result.get("STATUS")).equals("OK")) {
                            // A fresh list replaces the previous one, so a repeated download does
                            // not append duplicates.
                            AppData.ARTISTAS_PREMIUM = new ArrayList<Artista>();

                            Gson gson = new Gson();
                            JSONArray data = result.getJSONArray("DATA");

                            for (int i = 0; i < data.length(); i++) {
                                JSONObject o = (JSONObject) data.get(i);
                                // Each JSON object is converted by its string form into a Gson
                                // tree and then into an Artista, mapped by Gson field names.
                                JsonElement jsonElement = gson.fromJson(o.toString(), JsonElement.class);
                                Artista artistaPremium = gson.fromJson(jsonElement, Artista.class);
                                AppData.ARTISTAS_PREMIUM.add(artistaPremium);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The count goes down for any non-null reply, even without an OK status. In
                    // that case the list from an earlier load, if any, is kept.
                    --enableComponents;
                    if (enableComponents == 0) {
                        enableAllComponents();
                    }
                    Log.d("PREMIUMS", AppData.ARTISTAS_PREMIUM.toString());
                } else {
                    // A null result goes back through the login retry: a second later, while
                    // attempts are left, and then to the login screen.
                    handler.removeCallbacks(login);
                    handler.postDelayed(login, 1000);
                }
            }

            @Override
            public boolean taskServicePost(JSONObject result) {
                return false;
            }

            @Override
            public void taskGetImage(Bitmap bm) {

            }
        }, AppData.CURRENT_USER.getToken());
        ga.execute("artista/destacados");
    }

    /**
     * Same flow as getArtistasPremium for "evento/destacados", filling EVENTOS_DESTACADOS with
     * Evento objects.
     */
    public void getEventosDestacados() {
        // Obtenemos los eventos destacados
        GetAsync ga = new GetAsync(new TaskDelegateService() {
            @Override
            public void taskServiceCompleted(JSONObject result) {
                if (result != null) {
                    try {
                        if (((String) result.get("STATUS")).equals("OK")) {
                            AppData.EVENTOS_DESTACADOS = new ArrayList<EventosContent.Evento>();

                            Gson gson = new Gson();
                            JSONArray data = result.getJSONArray("DATA");

                            for (int i = 0; i < data.length(); i++) {
                                JSONObject o = (JSONObject) data.get(i);
                                JsonElement jsonElement = gson.fromJson(o.toString(), JsonElement.class);
                                EventosContent.Evento evento = gson.fromJson(jsonElement, EventosContent.Evento.class);
                                AppData.EVENTOS_DESTACADOS.add(evento);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    --enableComponents;
                    if (enableComponents == 0) {
                        enableAllComponents();
                    }
                    Log.d("DESTACADOS", AppData.EVENTOS_DESTACADOS.toString());
                } else {
                    handler.removeCallbacks(login);
                    handler.postDelayed(login, 1000);
                }
            }

            @Override
            public boolean taskServicePost(JSONObject result) {
                return false;
            }

            @Override
            public void taskGetImage(Bitmap bm) {

            }
        }, AppData.CURRENT_USER.getToken());
        ga.execute("evento/destacados");
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppData.context = this;
        // Only a loaded user restarts the sliders. The two delays differ, so the first moves of
        // the two sliders fall at different times.
        if (AppData.CURRENT_USER != null) {
            try {
                handler.removeCallbacks(destacadosRunnable);
                handler.removeCallbacks(premiumRunnable);
                handler.postDelayed(destacadosRunnable, 2500);
                handler.postDelayed(premiumRunnable, 1800);
            } catch (NullPointerException e) {
                Log.e("ERROR-MAIN_ACTIVITY", e.getLocalizedMessage());
            } catch (Exception e) {
                Log.e("ERROR-MAIN_ACTIVITY", e.getLocalizedMessage());
            }
        }
    }

    /**
     * Makes the featured slider loop without end by rotating its list. On the last page, the last
     * item moves to the front, a new adapter is set, and the pager jumps to page 0. For example,
     * [A,B,C] on page 2 (C) becomes [C,A,B] on page 0, which still shows C, and the next tick
     * moves to A.
     */
    Runnable destacadosRunnable = new Runnable() {
        @Override
        public void run() {
            // The Runnable can be posted from onResume before enableAllComponents has created the
            // pager. The null check lets it keep rescheduling itself until the pager exists.
            if (pagerDestacado != null) {
                if (currentPageDestacado == numPagesDestacado - 1) {
                    EventosContent.Evento fakeEvento = AppData.EVENTOS_DESTACADOS.get(AppData.EVENTOS_DESTACADOS.size() - 1);
                    AppData.EVENTOS_DESTACADOS.remove(AppData.EVENTOS_DESTACADOS.size() - 1);
                    AppData.EVENTOS_DESTACADOS.add(0, fakeEvento);
                    pagerAdapterDestacado = new MyPageAdapter(getSupportFragmentManager(), AppData.IS_DESTACADO);
                    pagerDestacado.setAdapter(pagerAdapterDestacado);
                    pagerAdapterDestacado.notifyDataSetChanged();
                    currentPageDestacado = 0;
                } else {
                    currentPageDestacado++;
                }
                // The jump is not animated.
                pagerDestacado.setCurrentItem(currentPageDestacado, false);

            }
            // Right after a wrap, page 0 repeats the item already on screen, so the next move
            // comes after 1000 ms instead of 2000.
            if (currentPageDestacado == 0) {
                handler.postDelayed(this, 1000);
            } else {
                handler.postDelayed(this, 2000);
            }
        }
    };
    /**
     * Same rotation loop for the premium artists list. Here setCurrentItem animates the move.
     */
    Runnable premiumRunnable = new Runnable() {
        @Override
        public void run() {
            if (pagerPremium != null) {
                if (currentPagePremium == numPagesPremium - 1) {
                    Artista fakeArtista = AppData.ARTISTAS_PREMIUM.get(AppData.ARTISTAS_PREMIUM.size() - 1);
                    AppData.ARTISTAS_PREMIUM.remove(AppData.ARTISTAS_PREMIUM.size() - 1);
                    AppData.ARTISTAS_PREMIUM.add(0, fakeArtista);
                    pagerAdapterPremium = new MyPageAdapter(getSupportFragmentManager(), AppData.IS_PREMIUM);
                    pagerPremium.setAdapter(pagerAdapterPremium);
                    pagerAdapterPremium.notifyDataSetChanged();
                    currentPagePremium = 0;
                } else {
                    currentPagePremium++;
                }
                pagerPremium.setCurrentItem(currentPagePremium, true);
            }
            if (currentPagePremium == 0) {
                handler.postDelayed(this, 1000);
            } else {
                handler.postDelayed(this, 2000);
            }
        }
    };

    @Override
    protected void onStop() {
        super.onStop();
        handler.removeCallbacks(destacadosRunnable);
        handler.removeCallbacks(premiumRunnable);
    }

    @Override
    public boolean isDestroyed() {
        return super.isDestroyed();
    }

    @Override
    protected void onRestart() {
        // Returning to this screen resets the attempts and runs the full start again. The mMenu
        // null checks keep the toolbar and menu built on the first visit.
        super.onRestart();
        intentosLogin = 3;
        startFunctions();
    }

    /**
     * When offline, only a toast is shown. No request is sent and no retry is scheduled.
     */
    private void startFunctions() {
        if (!isOnline()) {
            Toast.makeText(this, R.string.no_internet, Toast.LENGTH_LONG).show();
        } else {
            appData = AppData.getInstance();
            appData.init();
            // Loads the first stored CurrentUser record. Having none means no one is logged in.
            AppData.CURRENT_USER = CurrentUser.first(CurrentUser.class);
            if (AppData.CURRENT_USER == null) {
                goLoginScreen();
            } else {
                // The request is sent first, and disableAllComponents then sets up the waiting
                // views and resets the counter to 2.
                checkValidUser(AppData.CURRENT_USER.getToken());
                disableAllComponents();
            }
        }

    }
}
