/*
 * Loads the current user's favourite venues from favorito/usuario/locales and shows them in a
 * vertical RecyclerView, following the same flow as FavoritoArtistaFragment. The views are found
 * and the empty-list message is hidden, then a GET request with the user's token is started. An OK
 * reply's DATA array is mapped to LocalMin objects before startViews builds the list.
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
import garteno.es.garteno.adapters.LocalMinAdapter;
import garteno.es.garteno.model.LocalMin;
import garteno.es.garteno.utils.AppData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link Fragment} subclass that lists the current user's favourite venues.
 * Use the {@link FavoritoLocalFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class FavoritoLocalFragment extends Fragment {
    public FavoritoLocalFragment() {
        // Required empty public constructor
    }

    /**
     * Replaced by a new list on each OK reply and read by startViews right after it is filled.
     */
    private List<LocalMin> locales;
    RecyclerView recyclerView;
    ProgressBar progressBar;
    TextView noFav;

    View mView;

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment FavoritoLocalFragment.
     */

    public static FavoritoLocalFragment newInstance() {

        FavoritoLocalFragment fragment = new FavoritoLocalFragment();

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
        View view = inflater.inflate(R.layout.fragment_favorito_local, container, false);
        mView = view;

        recyclerView = (RecyclerView) view.findViewById(R.id.favorito_local_recycle_view);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBarLogin);
        noFav = (TextView) view.findViewById(R.id.tvNoFavLoc);

        // Stays hidden unless an OK reply brings no venues; a failed request leaves only the
        // progress bar showing.
        noFav.setVisibility(View.GONE);

        // Called after every view lookup so the callback finds its fields assigned.
        getLocalesFavoritos();

        return view;
    }

    private void getLocalesFavoritos() {

        // AppData.CURRENT_USER must be set, because its token is read when the request is built.
        GetAsync task = new GetAsync(new TaskDelegateService() {
            @Override
            public void taskServiceCompleted(JSONObject result) {
                try {
                    if (result != null) {
                        if (((String) result.get("STATUS")).equals("OK")) {
                            locales = new ArrayList<>();

                            Gson gson = new Gson();
                            JSONArray jsonArray = result.getJSONArray("DATA");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                                // Each JSON object is parsed by Gson twice, first to a JsonElement
                                // and then to LocalMin, so field names follow Gson's mapping for
                                // that class.
                                JsonElement mJson = gson.fromJson(jsonObject.toString(), JsonElement.class);
                                LocalMin lm = gson.fromJson(mJson, LocalMin.class);
                                locales.add(lm);
                            }
                            startViews();
                        }
                    }
                } catch (JSONException e) {
                    // A missing STATUS or DATA key lands here; startViews is skipped and the
                    // progress bar stays visible.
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
        task.execute("favorito/usuario/locales");

    }

    private void startViews() {
        // The adapter is given the venue list and the fixed value 1 as its last argument.
        LocalMinAdapter ama = new LocalMinAdapter(this.getContext(), this.getActivity(), locales, 1);
        progressBar.setVisibility(View.GONE);
        recyclerView.setAdapter(ama);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.getContext()));

        // An OK reply with DATA [] gives size 0, so the no-favourites message is shown over an
        // empty list.
        if (locales == null || locales.size() == 0)
            noFav.setVisibility(View.VISIBLE);
    }
}
