/*
 * Shows one artist's details: the description, buttons for web, Facebook, Twitter and Instagram
 * links, a favourite toggle and a button that opens the event history. onCreate stores
 * AppData.ARTISTA.duplicar() in artista, and every later read and favourite update goes through
 * that object. A link button is selected only when its URL is non-null and non-empty, and a click
 * opens the URL with ACTION_VIEW only while the button is selected. The favourite toggle posts to
 * the server and changes both the button and artista only when the reply has STATUS "OK".
 */
package garteno.es.garteno.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import garteno.es.garteno.HistoricoEventosActivity;
import garteno.es.garteno.R;
import garteno.es.garteno.Service.PostAsync;
import garteno.es.garteno.Service.TaskDelegateService;
import garteno.es.garteno.model.Artista;
import garteno.es.garteno.utils.AppData;

import org.json.JSONException;
import org.json.JSONObject;

public class ArtistaFragment extends Fragment {

    private OnFragmentInteractionListener mListener;
    Artista artista = null;

    final static int MAX_RETRIES = 4;
    /**
     * Static, so a single counter starting at MAX_RETRIES is shared by every ArtistaFragment
     * instance.
     */
    static int RETRIES = MAX_RETRIES;

    public ArtistaFragment() {
    }


    public static ArtistaFragment newInstance() {
        ArtistaFragment fragment = new ArtistaFragment();
        Bundle args = new Bundle();
        // Only the presence of this key is checked in onCreate; the stored 0 is never read back.
        args.putInt("ArtistaIdentificadorPremium", 0);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i("TEST", "Entra Oncreate Fragment");
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null here, so instances are expected to come from
        // newInstance.
        if (getArguments().containsKey("ArtistaIdentificadorPremium")) {
            artista = AppData.ARTISTA.duplicar();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.i("TEST", "Entra Oncreate View Fragment Artista");
        View mainView = inflater.inflate(R.layout.artista_info, container, false);
        TextView tvDescArtista = (TextView) mainView.findViewById(R.id.artista_descripcion);
        String descripcion = artista.getDesc_espectaculo();
        tvDescArtista.setText(descripcion);

        LinearLayout ll = (LinearLayout)mainView.findViewById(R.id.llPrimeraFila);
        // The first row of the artista_info layout is always hidden for artists.
        ll.setVisibility(View.GONE);


        ImageButton ibWeb = (ImageButton)mainView.findViewById(R.id.artista_web);
        ibWeb.setSelected(false);
        // Selected marks "has a link"; the listener below uses it to ignore clicks when there is
        // nothing to open.
        if(!(artista.getPweb()==null || artista.getPweb().equals(""))){

            ibWeb.setSelected(true);
        }
        ibWeb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An unselected button (no URL) does nothing on click. The Facebook, Twitter and
                // Instagram listeners below follow the same pattern.
                if(v.isSelected()) {
                    String url = artista.getPweb();
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                }
            }
        });

        ImageButton ibFacebook = (ImageButton)mainView.findViewById(R.id.artista_facebook);
        ibFacebook.setSelected(false);
        if(!(artista.getFacebook()==null || artista.getFacebook().equals(""))){

            ibFacebook.setSelected(true);
        }
        ibFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(v.isSelected()) {
                    String url = artista.getFacebook();
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                }
            }
        });
        ImageButton ibTwitter = (ImageButton)mainView.findViewById(R.id.artista_twitter);
        ibTwitter.setSelected(false);
        if(!(artista.getTwitter()==null || artista.getTwitter().equals(""))){

            ibTwitter.setSelected(true);
        }
        ibTwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(v.isSelected()) {
                    String url = artista.getTwitter();
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                }
            }
        });

        ImageButton ibInstagram = (ImageButton)mainView.findViewById(R.id.artista_instagram);
        ibInstagram.setSelected(false);
        if(!(artista.getInstagram()==null || artista.getInstagram().equals(""))){

            ibInstagram.setSelected(true);
        }
        ibInstagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(v.isSelected()) {
                    String url = artista.getInstagram();
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                }
            }
        });
        ImageButton ibCompartir = (ImageButton)mainView.findViewById(R.id.artista_share);
        ibCompartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        ImageButton ibFavorito = (ImageButton)mainView.findViewById(R.id.artista_favorito);
        // The starting state comes from artista, which cambiarFavorito keeps updated, so a view
        // rebuilt later for the same fragment shows the latest known state.
        ibFavorito.setSelected(artista.getEsFavorito());
        ibFavorito.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selected means the artist is a favourite now, so a click sends a removal (false)
                // and an unselected button sends an add (true).
                if(v.isSelected()){
                    cambiarFavorito(false, (ImageButton) v, artista.getId());
                }else{
                    cambiarFavorito(true, (ImageButton) v, artista.getId());
                }
            }
        });

        Button btnHistorico = (Button)mainView.findViewById(R.id.artista_historico);
        btnHistorico.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), HistoricoEventosActivity.class);
                // AppData.FROM_ARTISTAS under "FROM_LOCALES_ARTISTAS_FAV" marks the request as
                // coming from an artist, and the artist id goes under the same key used elsewhere
                // for ids.
                intent.putExtra("FROM_LOCALES_ARTISTAS_FAV", AppData.FROM_ARTISTAS);
                intent.putExtra("ArtistaIdentificadorPremium", artista.getId());
                getContext().startActivity(intent);
            }
        });
        return mainView;
    }


    /**
     * Same request shape as the list adapter's version: "hacer" "1" or "0" plus the user's token,
     * posted to favorito/usuario/artista/<id>, for example "favorito/usuario/artista/7" for id 7.
     * A null reply, a STATUS other than "OK" or a missing STATUS (JSONException, only logged)
     * leaves the button and artista unchanged.
     */
    private void cambiarFavorito(boolean hacer,final ImageButton ib, int idArtista){

        Map<String, String> postData = new HashMap<String, String>();
        if(hacer){
            postData.put("hacer", "1");
        }else{
            postData.put("hacer", "0");
        }
        postData.put("token", AppData.CURRENT_USER.getToken());

        PostAsync task = new PostAsync(new TaskDelegateService() {
            @Override
            public void taskServiceCompleted(JSONObject response) {

            }

            @Override
            public boolean taskServicePost(JSONObject response) {
                try {
                    if(response!=null) {
                        if (((String) response.get("STATUS")).equals("OK")) {
                            ib.setSelected(!ib.isSelected());
                            // Copies the new button state into artista so that onCreateView reads
                            // it if the view is built again.
                            artista.setEsFavorito(ib.isSelected());
                        }
                    }
                }catch (JSONException e){
                    Log.e("EVENT_LIST", e.getLocalizedMessage());
                }
                return false;
            }

            @Override
            public void taskGetImage(Bitmap bm) {

            }
        }, postData);
        task.execute(new String [] {
                "favorito/usuario/artista"+ '/' + idArtista });
    }
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
