/*
 * Loads the current user's favourite artists from favorito/usuario/artistas and shows them in a
 * vertical RecyclerView. onCreateView finds the views, hides the empty-list message and starts a
 * GET request carrying the user's token. When the reply has STATUS OK, its DATA array is turned
 * into ArtistaMin objects, and startViews builds the adapter, hides the progress bar and shows the
 * empty message if nothing came back.
 */
package garteno.es.garteno.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

import garteno.es.garteno.R;
import garteno.es.garteno.Service.GetAsync;
import garteno.es.garteno.Service.TaskDelegateService;
import garteno.es.garteno.adapters.ArtistaMinAdapter;
import garteno.es.garteno.model.ArtistaMin;
import garteno.es.garteno.utils.AppData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link Fragment} subclass that lists the current user's favourite artists.
 * Use the {@link FavoritoArtistaFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class FavoritoArtistaFragment extends Fragment {
    public FavoritoArtistaFragment() {
        // Required empty public constructor
    }

    /**
     * Filled only by the OK branch of the request callback, which replaces any earlier list before
     * startViews reads it.
     */
    private List<ArtistaMin> artistas;
    RecyclerView recyclerView;
    ProgressBar progressBar;
    TextView noFav;

    View mView;

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment FavoritoArtistaFragment.
     */

    public static FavoritoArtistaFragment newInstance() {

        FavoritoArtistaFragment fragment = new FavoritoArtistaFragment();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_favorito_artista, container, false);
        mView = view;

        recyclerView = (RecyclerView) view.findViewById(R.id.favorito_artista_recycle_view);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBarLogin);
        noFav = (TextView) view.findViewById(R.id.tvNoFav);
        // Hidden until startViews finds an empty result; a reply other than OK leaves it hidden
        // and the progress bar visible.
        noFav.setVisibility(View.GONE);

        // The view fields are assigned before the request starts because the callback writes to
        // them.
        getArtistasFavoritos();

        return view;
    }


    private void getArtistasFavoritos() {

        // The token goes to GetAsync, so AppData.CURRENT_USER must be set before this view is
        // created.
        GetAsync task = new GetAsync(new TaskDelegateService() {
            @Override
            public void taskServiceCompleted(JSONObject result) {
                try {
                    if (result != null) {
                        if (((String) result.get("STATUS")).equals("OK")) {
                            artistas = new ArrayList<>();

                            Gson gson = new Gson();
                            JSONArray jsonArray = result.getJSONArray("DATA");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                                // Each element is turned back into text and parsed by Gson twice,
                                // first into a generic JsonElement and then into ArtistaMin, so
                                // field mapping follows Gson's rules for that class.
                                JsonElement mJson = gson.fromJson(jsonObject.toString(), JsonElement.class);
                                ArtistaMin am = gson.fromJson(mJson, ArtistaMin.class);
                                artistas.add(am);
                            }
                            startViews();
                        }
                    }
                } catch (JSONException e) {
                    // A missing STATUS or DATA key ends up here; startViews isn't reached, so the
                    // progress bar keeps showing.
                    Log.e("EVENT_LIST", e.getLocalizedMessage());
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
        task.execute("favorito/usuario/artistas");

    }

    private void startViews() {
        // The adapter gets the artist list together with AppData.AMIN_FROM_FAVORITOS as its last
        // argument.
        ArtistaMinAdapter ama = new ArtistaMinAdapter(this.getContext(), this.getActivity(), artistas, AppData.AMIN_FROM_FAVORITOS);
        progressBar.setVisibility(View.GONE);
        recyclerView.setAdapter(ama);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.getContext()));

        // An OK reply with DATA [] gives size 0, which shows the no-favourites message above an
        // empty list.
        if (artistas == null || artistas.size() == 0)
            noFav.setVisibility(View.VISIBLE);
    }
}
