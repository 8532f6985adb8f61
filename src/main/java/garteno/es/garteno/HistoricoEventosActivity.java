package garteno.es.garteno;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import garteno.es.garteno.fragments.FavoritoEventoFragment;
import garteno.es.garteno.menu.Menu;
import garteno.es.garteno.utils.AppData;

/**
 * Activity encargada de mostrar los eventos anteriores guardados como favoritos del usuario
 */
public class HistoricoEventosActivity extends AppCompatActivity {
    //Parametros recibidos en el intent
    int from = 0;
    int idTarget = -1;

    //Vistas
    Toolbar toolbar;

    //Menu
    Menu mMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_historico_eventos);
        toolbar = (Toolbar) findViewById(R.id.historico_toolbar);
        setSupportActionBar(toolbar);
        // Blank until the switch below sets the real title.
        getSupportActionBar().setTitle("");
        mMenu = new Menu(this, toolbar);

        Intent intent = getIntent();
        //Comprobamos si le hemos mandado la información
        if (intent.hasExtra("FROM_LOCALES_ARTISTAS_FAV")) {
            from = intent.getIntExtra("FROM_LOCALES_ARTISTAS_FAV", 0);
        }
        if (intent.hasExtra("ArtistaIdentificadorPremium")) {
            idTarget = intent.getIntExtra("ArtistaIdentificadorPremium", -1);
        }

        //1: artistas, 2: locales
        switch (from) {
            // 1 is artists and 2 is venues. Anything else, including the default 0, gets the
            // generic history title.
            case AppData.FROM_ARTISTAS:
                getSupportActionBar().setTitle(getString(R.string.historial_artistas));
                break;
            case AppData.FROM_LOCALES:
                getSupportActionBar().setTitle(getString(R.string.historial_local));
                break;
            default:
                getSupportActionBar().setTitle(getString(R.string.historial));
                break;
        }
        // A recreated activity gets its fragment back from the saved state.
        if (savedInstanceState == null) getSupportFragmentManager().beginTransaction()
                .add(R.id.historico_fragment_container, FavoritoEventoFragment.newInstance(from, idTarget)).commit();

    }
}
