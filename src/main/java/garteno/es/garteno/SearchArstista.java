/*
 * Lists every artist in short form. It fetches "artista/allmin" with the current user's token,
 * stores the parsed ArtistaMin list in AppData.ARTISTAMIN and shows a copy in a RecyclerView. The
 * search field filters that copy as the user types. A failed or non-OK reply triggers a new
 * request while the shared retry count lasts.
 */
package garteno.es.garteno;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.SearchView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

import garteno.es.garteno.Service.GetAsync;
import garteno.es.garteno.Service.TaskDelegateService;
import garteno.es.garteno.adapters.ArtistaMinAdapter;
import garteno.es.garteno.model.ArtistaMin;
import garteno.es.garteno.utils.AppData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchArstista extends AppCompatActivity {

    /**
     * These three views are filled by ButterKnife.bind, which must run after setContentView.
     */
    @BindView(R.id.search_artista_list)
    RecyclerView mRecyclerView;
    @BindView(R.id.filtrar_artista)
    SearchView svArtista;
    @BindView(R.id.progressBar2)
    ProgressBar progressBar;

    ArtistaMinAdapter artistaMinAdapter;
    List<ArtistaMin> misArtistas;
    /**
     * Static, so the remaining retry count is shared by every instance of this screen and kept
     * between openings.
     */
    static int RETRIES=3;
    static final int MAX_RETRIES=3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_arstista);

        ButterKnife.bind(this);

        svArtista.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the SearchView; filtering already happens on
                // every text change.
                return false;
            }

            // Case-insensitive substring match on the artist name. Empty text matches every
            // artist. Before the list has loaded there is nothing to filter yet.
            @Override
            public boolean onQueryTextChange(String newText) {
                if (misArtistas == null) return false;
                List<ArtistaMin> mArtistaMin=new ArrayList<>();
                for (ArtistaMin artista:misArtistas) {
                    String name=artista.getNartista();
                    if (name.toLowerCase().contains(newText.toLowerCase())){
                        mArtistaMin.add(artista);
                    }
                }
                // Only the adapter gets the filtered list; misArtistas stays whole, so clearing
                // the text brings every artist back.
                artistaMinAdapter.setDataSet(mArtistaMin);
                artistaMinAdapter.notifyDataSetChanged();
                return false;
            }
        });
        cargarArtistaMin();

    }

    //--------------------------- LLENADO DE LA LISTA
    private void cargarArtistaMin() {
        // A null reply or a STATUS other than "OK" calls cargarArtistaMin again while RETRIES is
        // above zero. Starting from 3, the count goes 3, 2, 1, 0, giving up to four requests, and
        // only a success resets it.
        GetAsync ga= new GetAsync(new TaskDelegateService() {
            @Override
            public void taskServiceCompleted(JSONObject data) {
                if (data!=null){
                    try {
                        if (((String) data.get("STATUS")).equals("OK")) {

                            // Each successful load replaces AppData.ARTISTAMIN with a new list
                            // rather than adding to the old one.
                            AppData.ARTISTAMIN = new ArrayList<>();
                            Gson gson = new Gson();
                            JSONArray jsonArray = data.getJSONArray("DATA");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                                JsonElement element = gson.fromJson(jsonObject.toString(), JsonElement.class);
                                ArtistaMin artistaMin = gson.fromJson(element, ArtistaMin.class);
                                AppData.ARTISTAMIN.add(artistaMin);
                            }
                            showViews();
                            RETRIES=MAX_RETRIES;
                        }else{
                            if (RETRIES>0){
                                RETRIES--;
                                cargarArtistaMin();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Log.d("GENEROS", AppData.ARTISTAMIN.toString());
                }else{
                    if (RETRIES>0){
                        RETRIES--;
                        cargarArtistaMin();
                    }
                }
            }

            @Override
            public boolean taskServicePost(JSONObject data) {
                return false;
            }

            @Override
            public void taskGetImage(Bitmap bm) {

            }
        },AppData.CURRENT_USER.getToken());
        ga.execute("artista/allmin");
    }

    private void showViews() {
        // The copy keeps the filter's source apart from the shared AppData list.
        misArtistas = new ArrayList<>(AppData.ARTISTAMIN);
        artistaMinAdapter = new ArtistaMinAdapter(this, this, misArtistas, AppData.AMIN_FROM_SEARCH);
        mRecyclerView.setAdapter(artistaMinAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The progress bar is hidden only after a successful load; failed retries leave it
        // showing.
        progressBar.setVisibility(View.GONE);
    }
}
