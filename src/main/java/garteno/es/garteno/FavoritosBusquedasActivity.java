/*
 * Shows either the user's favourites or their saved searches in a single container, chosen by an
 * int extra read in onCreate, with a bottom navigation bar for switching between the two lists or
 * going home. Each onResume rebuilds the toolbar, places the chosen fragment without a back-stack
 * entry, and wires up the navigation listener. Switches made from the bar are pushed onto the back
 * stack. Two public static flags record which list the user picked from the bar, and onStop clears
 * both of them.
 */
package garteno.es.garteno;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.Toast;

import garteno.es.garteno.fragments.BusquedaFragment;
import garteno.es.garteno.fragments.FavoritoFragment;
import garteno.es.garteno.menu.Menu;
import garteno.es.garteno.utils.AppData;

/**
 * Actividad encargada de mostrar los favoritos y las búsquedas del usuario
 */
public class FavoritosBusquedasActivity extends AppCompatActivity implements FavoritoFragment.OnFragmentInteractionListener,
        BusquedaFragment.OnFragmentInteractionListener {
    //Vistas
    private Toolbar tbPerfil;
    private Menu mMenu;
    private BottomNavigationView bottomMenu;
    //Fragments
    FragmentManager fragmentManager;
    FragmentTransaction fragmentTransaction;
    //Parametros de estado
    private int tipoFragment = 0;//Puede ser busquedas o favoritos
    /**
     * Set only when the user picks an entry from the bottom bar, not when the intent's list is
     * shown first. Being public static, other code can read it without a reference to this
     * activity.
     */
    public static boolean estoyFavoritos = false;
    public static boolean estoyBusquedas = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorito_busquedas);
        // With no extra, favourites are shown. Any value other than OPEN_FAVORITOS leads to the
        // searches branch in startView.
        tipoFragment = getIntent().getIntExtra("FavoritosOBusqueda", AppData.OPEN_FAVORITOS);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only after creation. Because tipoFragment is never changed by
        // the bar, coming back to this activity puts the intent's list, title and colour back in
        // place, replacing whatever the user had switched to.
        startView();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clears both flags once the activity is no longer visible, so readers see false until the
        // user picks from the bar again.
        estoyBusquedas = estoyFavoritos = false;
    }

    /**
     * Inicia los datos de la activity
     */
    private void startView() {
        // The listener's home Intent and its Toast both use this shared context, so it must point
        // at this activity before they run.
        AppData.context = this;
        tbPerfil = (Toolbar) findViewById(R.id.my_toolbar_busquedas);
        setSupportActionBar(tbPerfil);

        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();

        if (tipoFragment == AppData.OPEN_FAVORITOS) {
            // This transaction has no back-stack entry, so the first list becomes the base that
            // Back returns to.
            fragmentManager.beginTransaction().replace(R.id.fav_search_container,
                    FavoritoFragment.newInstance("", "")).commit();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getSupportActionBar().setBackgroundDrawable(getDrawable(R.color.colorFavoritos));
            }
            getSupportActionBar().setTitle(R.string.mis_favoritos);

        } else {
            fragmentManager.beginTransaction().replace(R.id.fav_search_container,
                    BusquedaFragment.newInstance()).commit();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getSupportActionBar().setBackgroundDrawable(getDrawable(R.color.colorBusquedas));
            }
            getSupportActionBar().setTitle(R.string.mis_busquedas);
        }

        bottomMenu = (BottomNavigationView) findViewById(R.id.navigation_bar);
        bottomMenu.getMenu().getItem(tipoFragment).setChecked(true);
        /**
         * Listener usado para las opciones de navegación
         */
        bottomMenu.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_favorites:
                        getSupportActionBar().setTitle(R.string.mis_favoritos);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            getSupportActionBar().setBackgroundDrawable(getDrawable(R.color.colorFavoritos));
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            item.getIcon().setTint(getColor(R.color.colorFavoritos));
                        }
                        estoyFavoritos = true;
                        // Each switch adds a back-stack entry. Tapping favourites then searches
                        // and pressing Back pops to favourites.
                        fragmentManager.beginTransaction().replace(R.id.fav_search_container,
                                FavoritoFragment.newInstance("", "")).addToBackStack(null).commit();
                        break;
                    case R.id.menu_searches:
                        getSupportActionBar().setTitle(R.string.mis_busquedas);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            getSupportActionBar().setBackgroundDrawable(getDrawable(R.color.colorBusquedas));
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            item.getIcon().setTint(getColor(R.color.colorBusquedas));
                        }
                        estoyBusquedas = true;
                        fragmentManager.beginTransaction().replace(R.id.fav_search_container,
                                BusquedaFragment.newInstance()).addToBackStack(null).commit();
                        break;
                    case R.id.menu_home:
                        Intent intent = new Intent(AppData.context, MainActivity.class);
                        startActivity(intent);
                        break;
                    default:
                        Toast.makeText(AppData.context, "Estoy en home", Toast.LENGTH_LONG).show();
                        break;
                }
                item.setChecked(true);
                // Returning false means the view does not select the item by itself. The
                // setChecked call just above marks it instead.
                return false;
            }
        });

        NestedScrollView scrollView = (NestedScrollView) findViewById(R.id.fav_search_container);
        // A short list still stretches to the full visible height of the scroll container.
        scrollView.setFillViewport(true);

        // Built after setSupportActionBar, so the menu receives the toolbar already installed as
        // the action bar.
        mMenu = new Menu(this, tbPerfil);
    }

    //OVERRIDES
    //Metodo relacionado con el funcionamiento de los fragments
    @Override
    public void onFragmentInteraction(Uri uri) {
    }
}
