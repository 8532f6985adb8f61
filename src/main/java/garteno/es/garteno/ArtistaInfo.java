/*
 * Shows one artist's details: a type-of-show label, the artist name, a photo pager and a detail
 * fragment. The artist comes either from the premium list already held in AppData or from a GET
 * request to "artista/<id>". A failed or non-OK answer repeats the request while the static
 * RETRIES counter lasts. Both paths put the shown artist into AppData.ARTISTA and point
 * AppData.context at this activity.
 */
package garteno.es.garteno;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

import garteno.es.garteno.Service.GetAsync;
import garteno.es.garteno.Service.TaskDelegateService;
import garteno.es.garteno.adapters.ArtistaPagerAdapter;
import garteno.es.garteno.fragments.ArtistaFragment;
import garteno.es.garteno.model.Artista;
import garteno.es.garteno.utils.AppData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment callback this activity takes as ArtistaFragment's listener does nothing.
 */
public class ArtistaInfo extends AppCompatActivity implements ArtistaFragment.OnFragmentInteractionListener {

    @BindView(R.id.artista_pager)
    ViewPager viewPager;
    ArtistaPagerAdapter artistaPagerAdapter;
    Artista artista = null;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    /**
     * Holds the artist id from whichever intent extra was present; it stays -1 when neither extra
     * exists.
     */
    int mId = -1;
    /**
     * Sets how many repeat requests follow a failed load. Starting from 4, a run of failures sends
     * at most 5 requests: the first one plus 4 retries.
     */
    static final int MAX_RETRIES = 4;
    /**
     * Being static, this counter is shared by all instances of the activity. Each failure takes
     * one off, and only a successful load sets it back to MAX_RETRIES.
     */
    static int RETRIES = MAX_RETRIES;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_artista_info);
        ButterKnife.bind(this);
        // Loads on a fresh start and again when the activity is recreated, e.g. on rotation: the
        // id comes back with the intent. When the intent has neither extra, nothing is loaded
        // here.
        if (getIntent().hasExtra("ArtistaIdentificadorPremium")) {
            mId = getIntent().getIntExtra("ArtistaIdentificadorPremium", -1);
            // Looks up the premium entry by the id from the intent; artista then comes from
            // duplicar() on that entry, and the views below are filled from artista.
            AppData.ARTISTA = AppData.ARTISTAS_PREMIUM.get(mId);
            artista = AppData.ARTISTA.duplicar();
            ArtistaFragment fragment = ArtistaFragment.newInstance();

            // Points the shared AppData.context at this activity; onResume and onStop do the same.
            AppData.context = this;

            TextView tvTipoEvento = findViewById(R.id.artista_tipoevento);
            String tipo_evento = artista.getTipo_espectaculo().getDescripcion();
            // Type ids above 100 show the live music string instead of the type's own description,
            // so an id of 101 reads as live music.
            if (artista.getTipo_espectaculo().getId() > 100) {
                tipo_evento = getString(R.string.live_music);
            }
            tvTipoEvento.setText(tipo_evento + ": ");

            TextView tvNartista = findViewById(R.id.artista_nartista);
            tvNartista.setText(artista.getNartista());

            // The detail fragment is added right away on this path. On the other path it is
            // added only after the request succeeds. Either way it replaces the one a recreated
            // activity gets back.
            getSupportFragmentManager().beginTransaction().replace(R.id.artista_detail_container, fragment).commit();
            // Each string from fotosToStringArray becomes one page of the pager.
            List<String> fotos = new ArrayList<>(artista.fotosToStringArray());
            artistaPagerAdapter = new ArtistaPagerAdapter(getSupportFragmentManager(), fotos);
            viewPager.setAdapter(artistaPagerAdapter);
            // Hides the spinner only once the name, type and pager are filled in.
            progressBar.setVisibility(View.GONE);
        }
        else if (getIntent().hasExtra("ArtistaIdentificadorOtros")) {

            mId = getIntent().getIntExtra("ArtistaIdentificadorOtros", -1);
            getArtista();
        }

    }


    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    //Servicio
    private void getArtista(){
        // Only taskServiceCompleted acts on the answer; the post and image callbacks are empty.
        // The user's token goes with the request.
        GetAsync ga = new GetAsync(new TaskDelegateService()
        {
            @Override
            public void taskServiceCompleted (JSONObject data){
                // A null answer counts as a failed request and is retried.
                if (data != null) {
                    try {
                        // Anything other than "OK" in STATUS counts as a failure and goes to the
                        // retry branch below.
                        String status = (String) data.get("STATUS");
                        if (status.equals("OK")) {
                            Gson gson = new Gson();

                            JSONArray jsonArray = data.getJSONArray("DATA");
                            // Each element overwrites artista, so only the last entry of DATA is
                            // kept. An empty DATA leaves artista null: there is no artist to show,
                            // so the screen stays on the progress bar.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                                JsonElement element = gson.fromJson(jsonObject.toString(), JsonElement.class);
                                artista = gson.fromJson(element, Artista.class);
                            }
                            if (artista == null) return;

                            // Stores the fetched artist in AppData.ARTISTA, the same place the
                            // premium path uses.
                            AppData.ARTISTA = artista.duplicar();
                            TextView tvTipoEvento = findViewById(R.id.artista_tipoevento);
                            String tipo_evento = artista.getTipo_espectaculo().getDescripcion();
                            if (artista.getTipo_espectaculo().getId() > 100) {
                                tipo_evento = getString(R.string.live_music);
                            }
                            tvTipoEvento.setText(tipo_evento + ": ");

                            TextView tvNartista = findViewById(R.id.artista_nartista);
                            tvNartista.setText(artista.getNartista());
                            List<String> fotos = new ArrayList<>(artista.fotosToStringArray());
                            artistaPagerAdapter = new ArtistaPagerAdapter(getSupportFragmentManager(), fotos);
                            viewPager.setAdapter(artistaPagerAdapter);
                            progressBar.setVisibility(View.GONE);
                            RETRIES = MAX_RETRIES;
                            ArtistaFragment fragment = ArtistaFragment.newInstance();
                            // The answer may come after the user has left the screen; the fragment
                            // is then kept for the return.
                            getSupportFragmentManager().beginTransaction().replace(R.id.artista_detail_container, fragment).commitAllowingStateLoss();

                        } else {
                            // Each retry calls getArtista again, so a new GetAsync is built and
                            // sent for the same mId.
                            if (RETRIES > 0) {
                                RETRIES--;
                                getArtista();
                            }
                        }

                    } catch (JSONException e) {
                        // A malformed answer is only logged and not retried, so the progress bar
                        // stays visible.
                        e.printStackTrace();
                    }
                } else {
                    if (RETRIES > 0) {
                        RETRIES--;
                        getArtista();
                    }
                }
            }
            @Override public boolean taskServicePost(JSONObject data) { return false; }
            @Override public void taskGetImage(Bitmap bm) { }
        }, AppData.CURRENT_USER.getToken());

        // Builds the resource path from the id, so an id of 7 requests "artista/7".
        ga.execute("artista/" + mId);
    }




    @Override
    protected void onResume() {
        super.onResume();
        // Points the shared context back at this activity whenever it returns to the foreground.
        AppData.context = this;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The shared context is set here too.
        AppData.context = this;
    }
}
