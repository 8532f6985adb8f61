/*
 * Shows two lists of events, upcoming and past, for one of three sources chosen by the from
 * argument: the user's favourites, one artist or one venue. onCreate reads from and idTarget back
 * from the arguments set by newInstance. onCreateView builds the endpoint path and fires two GET
 * requests on it, one with ?proximos=1 and one with ?anteriores=1. Each reply with STATUS OK is
 * parsed into EventoMin objects and given its own RecyclerView, and a shared counter hides the
 * progress bar once both requests have succeeded.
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

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

import garteno.es.garteno.R;
import garteno.es.garteno.Service.GetAsync;
import garteno.es.garteno.Service.TaskDelegateService;
import garteno.es.garteno.adapters.EventMinAdapter;
import garteno.es.garteno.model.EventosContent;
import garteno.es.garteno.utils.AppData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link Fragment} subclass that lists upcoming and past events, either the
 * user's favourites or those of an artist or a venue.
 * Use the {@link FavoritoEventoFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class FavoritoEventoFragment extends Fragment {

    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    static final String TARGET = "ARTISTA_O_LOCAL";
    static final String FROM = "DESDE";

    RecyclerView recyclerViewProximos;
    RecyclerView recyclerViewPasados;

    ProgressBar progressBar;

    /**
     * maxRequest counts the replies still awaited. from and idTarget keep 0 and -1 when the
     * fragment has no arguments.
     */
    int maxRequest = 2, from = 0, idTarget = -1;

    public FavoritoEventoFragment() {
        // Required empty public constructor
    }


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment FavoritoEventoFragment.
     */

    public static FavoritoEventoFragment newInstance(int from, int idTarget) {

        FavoritoEventoFragment fragment = new FavoritoEventoFragment();
        Bundle args = new Bundle();

        args.putInt(FROM, from);
        // idTarget is stored for every source, although the favourites path doesn't use it.
        args.putInt(TARGET, idTarget);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            from = getArguments().getInt(FROM);
            idTarget = getArguments().getInt(TARGET);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_favorito_evento, container, false);

        recyclerViewProximos = (RecyclerView) rootView.findViewById(R.id.recycler_next_events);
        recyclerViewPasados = (RecyclerView) rootView.findViewById(R.id.recycler_past_events);
        progressBar = (ProgressBar) rootView.findViewById(R.id.mProgress);
        progressBar.setVisibility(View.VISIBLE);

        // Reset each time the view is created, so a recreated view waits for its own two replies.
        maxRequest = 2;


        String urlRest;
        // For example, from = AppData.FROM_ARTISTAS with idTarget 7 gives evento/artista/7, and
        // the two requests go to evento/artista/7?proximos=1 and evento/artista/7?anteriores=1.
        // Any unlisted from value falls back to the favourites path.
        switch (from) {
            case AppData.FROM_FAVORITOS:
                urlRest = "favorito/usuario/evento";
                break;
            case AppData.FROM_ARTISTAS:
                urlRest = "evento/artista/" + idTarget;
                break;
            case AppData.FROM_LOCALES:
                urlRest = "evento/local/" + idTarget;
                break;
            default:
                urlRest = "favorito/usuario/evento";
        }

        // Both requests start together and may finish in either order; the next flag captured by
        // each callback decides which list it fills.
        getEvents(urlRest, true);
        getEvents(urlRest, false);

        return rootView;
    }


    private void getEvents(String urlRest, final boolean next) {

        String query;

        if (next)
            query = "?proximos=1";
        else
            query = "?anteriores=1";


        GetAsync ga = new GetAsync(new TaskDelegateService() {
            @Override
            public void taskServiceCompleted(JSONObject data) {

                if (data != null) {

                    try {
                        if (((String) data.get("STATUS")).equals("OK")) {

                            List<EventosContent.EventoMin> eventos = new ArrayList<>();

                            Gson gson = new Gson();
                            JSONArray jsonArray = data.getJSONArray("DATA");

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                                JsonElement mJson = gson.fromJson(jsonObject.toString(), JsonElement.class);
                                EventosContent.EventoMin eventoMin = gson.fromJson(mJson, EventosContent.EventoMin.class);

                                eventos.add(eventoMin);
                            }

                            // The adapter is also given from, the same source value that chose the
                            // endpoint.
                            EventMinAdapter eventMinAdapter = new EventMinAdapter(FavoritoEventoFragment.this.getContext(), FavoritoEventoFragment.this.getActivity(), eventos, from);


                            if (next) {
                                recyclerViewProximos.setAdapter(eventMinAdapter);
                                recyclerViewProximos.setLayoutManager(new LinearLayoutManager(FavoritoEventoFragment.this.getContext()));
                            } else {
                                recyclerViewPasados.setAdapter(eventMinAdapter);
                                recyclerViewPasados.setLayoutManager(new LinearLayoutManager(FavoritoEventoFragment.this.getContext()));

                            }


                            // Hide the progress bar once both requests have finished
                            maxRequest--;
                            // Only OK replies reach this countdown. Starting from 2, the first
                            // success leaves 1; the second reaches 0, hides the bar and restores
                            // 2. A non-OK or unparsable reply doesn't count, so the bar stays
                            // visible.
                            if (maxRequest <= 0) {
                                progressBar.setVisibility(View.GONE);
                                maxRequest = 2;
                            }

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Runs for every non-null reply, OK or not, and calls toString on
                    // AppData.ARTISTAMIN, which must therefore be non-null here.
                    Log.d("GENEROS", AppData.ARTISTAMIN.toString());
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
        // The query string is appended to the same base path for both calls, and the user's token
        // is passed to GetAsync.
        ga.execute(urlRest + query);

    }
}
