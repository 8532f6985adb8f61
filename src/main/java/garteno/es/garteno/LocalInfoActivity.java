package garteno.es.garteno;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import garteno.es.garteno.fragments.LocalFragment;
import garteno.es.garteno.utils.AppData;

/**
 * Activity encargada de mostrar los datos de un local en el que un usuario Premium, anteriormente
 * registrado, ha querido acceder a él.
 */
public class LocalInfoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_info);

        // Only on first creation. After a recreation the fragment manager restores the existing
        // fragment, and adding again would stack a second copy.
        if (savedInstanceState == null) {
            // -1 when no id was passed; it is handed to the fragment as is.
            int target = getIntent().getIntExtra("ArtistaIdentificadorPremium", -1);

            // Guarda el fragmento del Local que ha elegido.
            LocalFragment newFragment = LocalFragment.newInstance(AppData.LF_FROM_FAVORITOS, target);

            // Ejecuta la transacción.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container_local, newFragment)
                    .commit();
        }
    }
}
