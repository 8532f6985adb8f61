/*
 * Shows the artists of an event as RecyclerView rows. Each row has a photo pager, a description, a
 * show type, a name, link buttons, a favourite toggle and a history button. onBindViewHolder fills
 * a recycled MyViewHolder from mDataset. It uses each button's selected state as a flag: link
 * buttons are selected only when the artist has a non-empty URL, and their click listeners read
 * that flag. The favourite button starts from the model's flag and calls cambiarFavorito. That
 * method posts to the server and flips the button and the model only when the reply reports STATUS
 * OK.
 */
package garteno.es.garteno.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import garteno.es.garteno.HistoricoEventosActivity;
import garteno.es.garteno.R;
import garteno.es.garteno.Service.PostAsync;
import garteno.es.garteno.Service.TaskDelegateService;
import garteno.es.garteno.model.Artista;
import garteno.es.garteno.utils.AppData;

import org.json.JSONException;
import org.json.JSONObject;

public class ArtistaListfromEventAdapter extends RecyclerView.Adapter<ArtistaListfromEventAdapter.MyViewHolder> {
    private List<Artista> mDataset;
    private Context context;
    private AppCompatActivity activity;
    ArtistaPagerAdapter artistaPagerAdapter;

    public ArtistaListfromEventAdapter(Context context, AppCompatActivity activity, List<Artista> myDataset) {
        this.context = context;
        this.activity = activity;
        // The constructor keeps its own copy, so later changes to the caller's list don't reach
        // the rows.
        this.mDataset = new ArrayList<>(myDataset);
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public List<Artista> getArtistas() {
        return mDataset;
    }

    public void setArtistas(List<Artista> artistas) {
        // Unlike the constructor, this keeps the given list itself rather than a copy.
        this.mDataset = artistas;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ArtistaListfromEventAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.artista_list_item, parent, false);

        ArtistaListfromEventAdapter.MyViewHolder vh = new ArtistaListfromEventAdapter.MyViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ArtistaListfromEventAdapter.MyViewHolder holder, int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        final Artista artista = mDataset.get(position);

        // Each bind writes this adapter's context into the static AppData.context field, which is
        // shared state outside this adapter.
        AppData.context = context;
        // A new pager adapter is built on every bind, so a recycled row shows the photos of its
        // current artist. An artist with no photos gets the single placeholder page.
        AristaPagerAdapterNoFragment apa = new AristaPagerAdapterNoFragment(activity, artista.fotosToStringArray());
        holder.viewPager.setAdapter(apa);



        holder.tvDescArtista.setText(artista.getDesc_espectaculo());
        String tipo_evento = artista.getTipo_espectaculo().getDescripcion();
        // Show type ids above 100 show the live-music string instead of their own description. For
        // example, id 101 shows the live-music label, while id 100 keeps its description.
        if(artista.getTipo_espectaculo().getId() > 100)
            tipo_evento = context.getString(R.string.live_music);

        holder.tvTipoEvento.setText(tipo_evento+": ");

        holder.tvNartista.setText(artista.getNartista());
        // The reset is needed because holders are recycled. Without it, a row that earlier showed
        // an artist with a website would stay selected for an artist without one.
        holder.ibPweb.setSelected(false);
        if(artista.getPweb()!=null && !artista.getPweb().equals(""))
            holder.ibPweb.setSelected(true);

        holder.ibPweb.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The selected flag set during binding marks a non-empty URL, so a tap on an
                // unselected button does nothing. Otherwise it opens the URL with ACTION_VIEW.
                if(v.isSelected()) {
                    String url = artista.getPweb();
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
            }
        });
        holder.ibFacebook.setSelected(false);
        if(artista.getFacebook()!=null && !artista.getFacebook().equals(""))
            holder.ibFacebook.setSelected(true);

        holder.ibFacebook.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(v.isSelected()){
                    String url = artista.getFacebook();
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
            }
        });
        holder.ibTwitter.setSelected(false);
        if(artista.getTwitter()!=null && !artista.getTwitter().equals(""))
            holder.ibTwitter.setSelected(true);

        holder.ibTwitter.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(v.isSelected()) {
                    String url = artista.getTwitter();
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
            }
        });
        holder.ibInstagram.setSelected(false);
        if(artista.getInstagram()!=null && !artista.getInstagram().equals(""))
            holder.ibInstagram.setSelected(true);

        holder.ibInstagram.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(v.isSelected()) {
                    String url = artista.getInstagram();
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
            }
        });
        holder.ibCompartir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }

        });
        // The button's initial state comes from the model's favourite flag, which cambiarFavorito
        // updates after a successful post. Rebinding a recycled row therefore shows the latest
        // state.
        holder.ibFavorito.setSelected(artista.getEsFavorito());
        holder.ibFavorito.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A selected button means the artist is already a favourite, so a tap asks the
                // server to unmark it (hacer false). An unselected button asks to mark it.
                if(v.isSelected()) {


                    cambiarFavorito(false, (ImageButton) v, artista.getId(), artista);
                }else {
                    cambiarFavorito(true, (ImageButton)v, artista.getId(), artista);
                }

            }
        });

        holder.btnHistorico.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens the history screen with two extras: a marker saying it was started from
                // artists, and this artist's id.
                Intent intent = new Intent(getContext(), HistoricoEventosActivity.class);
                intent.putExtra("FROM_LOCALES_ARTISTAS_FAV", AppData.FROM_ARTISTAS);
                intent.putExtra("ArtistaIdentificadorPremium", artista.getId());
                getContext().startActivity(intent);
            }
        });

    }
    /**
     * Builds the POST body with hacer set to "1" to mark or "0" to unmark, plus the current user's
     * token. It then sends the request asynchronously through PostAsync. AppData.CURRENT_USER must
     * be set before this runs.
     */
    private void cambiarFavorito(boolean hacer, final ImageButton ib, int idArtista, final Artista artista) {
        // marca o desmarca el artista como favorito del usuario
        Map<String, String> postData = new HashMap<>();
        if(hacer)
            postData.put("hacer","1");
        else
            postData.put("hacer","0");

        postData.put("token", AppData.CURRENT_USER.getToken());

        PostAsync task = new PostAsync(new TaskDelegateService() {
            @Override
            public void taskServiceCompleted(JSONObject result) {
            }

            @Override
            public boolean taskServicePost(JSONObject idusuario) {
                try {
                    // Only a non-null reply whose STATUS is "OK" flips the button. The model is
                    // then set to match the button, so a failed or empty reply leaves both as they
                    // were.
                    if(idusuario != null && ((String)idusuario.get("STATUS")).equals("OK")) {
                        ib.setSelected(!ib.isSelected());
                        artista.setEsFavorito(ib.isSelected());
                    }
                } catch (JSONException e) {
                    // A reply without a STATUS key throws JSONException. It is only logged, and
                    // the button and model stay unchanged.
                    Log.e("EVENT_LIST", e.getLocalizedMessage());
                }
                return false;
            }

            @Override
            public void taskGetImage(Bitmap bm) {

            }

        }, postData);

        // The artist id is appended to the path. For example, id 42 posts to
        // favorito/usuario/artista/42.
        task.execute("favorito/usuario/artista/"+idArtista);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        ImageButton ibFavorito,  ibCompartir, ibInstagram, ibTwitter, ibFacebook, ibPweb  ;
        TextView tvDescArtista, tvTipoEvento, tvNartista;
        ViewPager viewPager;
        Button btnHistorico;
        LinearLayout llPrimeraLinea;

        public MyViewHolder(View mainView) {
            super(mainView);
            mView = mainView;
            ibFavorito = mainView.findViewById(R.id.artista_favorito);
            ibCompartir = mainView.findViewById(R.id.artista_share);
            ibInstagram = mainView.findViewById(R.id.artista_instagram);
            ibTwitter = mainView.findViewById(R.id.artista_twitter);
            ibFacebook = mainView.findViewById(R.id.artista_facebook);
            ibPweb = mainView.findViewById(R.id.artista_web);
            btnHistorico = mainView.findViewById(R.id.artista_historico);
            tvNartista = mainView.findViewById(R.id.artista_nartista);
            tvTipoEvento = mainView.findViewById(R.id.artista_tipoevento);
            tvDescArtista = mainView.findViewById(R.id.artista_descripcion);
            viewPager = mainView.findViewById(R.id.artista_fotos_container);
            LinearLayout llPrimeraFila = mainView.findViewById(R.id.llPrimeraFila);
            // The layout's first row is always hidden in this list.
            llPrimeraFila.setVisibility(View.GONE);


        }
    }
}
