/*
 * Lists artists in a compact row layout for one of two screens, chosen by the from value passed
 * in. Each row shows a capitalised name, the id as text, a profile photo or a fallback image, and
 * a shortened description. When from is AMIN_FROM_SEARCH, a tap returns the artist id to the
 * calling activity and closes it, and the favourite button is hidden. When from is
 * AMIN_FROM_FAVORITOS, a tap opens ArtistaInfo. The favourite button is then shown selected and
 * posts a mark or unmark request through cambiarFavorito.
 */
package garteno.es.garteno.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import garteno.es.garteno.ArtistaInfo;
import garteno.es.garteno.R;
import garteno.es.garteno.Service.PostAsync;
import garteno.es.garteno.Service.TaskDelegateService;
import garteno.es.garteno.model.ArtistaMin;
import garteno.es.garteno.utils.AppData;

import org.json.JSONException;
import org.json.JSONObject;

public class ArtistaMinAdapter extends RecyclerView.Adapter<ArtistaMinAdapter.MyViewHolder> {
    private List<ArtistaMin> mDataset;
    private Context context;
    private Activity activity;
    private int from;
    public  ArtistaMinAdapter(Context context, Activity activity, List<ArtistaMin> mDataset, int from){
        this.context=context;
        // The adapter keeps its own copy of the list, so the caller's later edits don't change
        // what it shows until setDataSet is called.
        this.mDataset=new ArrayList<ArtistaMin>(mDataset);
        this.activity=activity;
        this.from=from;
    }

    public void setDataSet(List<ArtistaMin> artistaMinList){
        // Replaces the data with a fresh copy. notifyDataSetChanged then makes the RecyclerView
        // rebind every visible row.
        this.mDataset=new ArrayList<ArtistaMin>(artistaMinList);
        notifyDataSetChanged();
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ArtistaMinAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent,
                                                             int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.artista_min, parent, false);
        ArtistaMinAdapter.MyViewHolder vh = new ArtistaMinAdapter.MyViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        holder.mNartista.setText(AppData.ucFirst(mDataset.get(position).getNartista()).trim());
        // The id is written into the row as text, and the click listener reads it back from that
        // view.
        holder.idArtista.setText(""+mDataset.get(position).getId());
        final int idartista = mDataset.get(position).getId();
        final String   url = mDataset.get(position).getFotoperfil();
        String foto = url;
        // A null or empty profile URL falls back to AppData.NO_USER_IMAGE, so Glide always gets a
        // non-empty source.
        if(url==null || url.equals("")) {
            foto = AppData.NO_USER_IMAGE;
        }
        AppData.getGlide(context,foto,holder.mFotoPerfil);

        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView tvid = (TextView) v.findViewById(R.id.idnartista);
                String sid = tvid.getText().toString();
                int id = Integer.parseInt(sid);


                // The two checks are independent. When from matches neither constant, a tap on the
                // row does nothing.
                if(from==AppData.AMIN_FROM_SEARCH) {
                    Intent intent = new Intent();
                    intent.putExtra("id", idartista);
                    // The search screen hands the chosen id back under the "id" extra with
                    // RESULT_OK and then finishes.
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                }
                if(from==AppData.AMIN_FROM_FAVORITOS) {
                    Intent intent = new Intent(context, ArtistaInfo.class);
                    intent.putExtra("ArtistaIdentificadorOtros", idartista);
                    activity.startActivity(intent);
                }
            }
        });
        // Search rows hide the favourite button. Favourite rows show it, start it selected and
        // attach the toggle listener.
        if(from==AppData.AMIN_FROM_SEARCH){
            holder.favorito.setVisibility(View.GONE);
        }else if(from==AppData.AMIN_FROM_FAVORITOS){
            holder.favorito.setVisibility(View.VISIBLE);
            holder.favorito.setSelected(true);
            holder.favorito.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // A selected button sends an unmark request (hacer false). An unselected one
                    // sends a mark request.
                    if(v.isSelected()) {

                        cambiarFavorito(false, (Button)v, idartista);
                    }else {
                        cambiarFavorito(true, (Button)v, idartista);
                    }

                }
            });
        }

        // The ellipsis is appended whatever the description's length.
        holder.descEspect.setText(AppData.ucFirst(mDataset.get(position).getDesc_espectaculo()).trim()+"...");

    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final ImageView mFotoPerfil;
        public final TextView mNartista;
        public final TextView idArtista;
        public final TextView descEspect;
        public final Button favorito;

        public MyViewHolder(View view) {
            super(view);
            mView = view;
            mFotoPerfil = view.findViewById(R.id.image_miniatura);
            mNartista = view.findViewById(R.id.nartista);
            idArtista=view.findViewById(R.id.idnartista);
            descEspect = view.findViewById(R.id.desc_artista);
            favorito = view.findViewById(R.id.btn_favorito)
            ;
        }
    }

    /**
     * Posts hacer ("1" to mark, "0" to unmark) and the current user's token to the artist's
     * favourite path. The call is asynchronous, and AppData.CURRENT_USER must be set before it
     * runs.
     */
    private void cambiarFavorito(boolean hacer, final Button ib, int idArtista) {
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
                    // On a non-null reply whose STATUS is "OK", only the button's selected state
                    // flips; nothing in mDataset changes. A rebind sets the button selected again.
                    if(idusuario != null && ((String)idusuario.get("STATUS")).equals("OK")) {
                        ib.setSelected(!ib.isSelected());
                    }
                } catch (JSONException e) {
                    // A reply without a STATUS key is only logged, and the button keeps its state.
                    Log.e("EVENT_LIST", e.getLocalizedMessage());
                }
                return false;
            }

            @Override
            public void taskGetImage(Bitmap bm) {

            }

        }, postData);

        // The artist id is appended to the path. For example, id 7 posts to
        // favorito/usuario/artista/7.
        task.execute("favorito/usuario/artista/"+idArtista);
    }
}
