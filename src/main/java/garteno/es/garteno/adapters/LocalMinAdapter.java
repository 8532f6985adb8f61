/*
 * Shows a list of LocalMin entries as rows inflated from artista_min, each with a name, id,
 * shortened description, profile image and favourite button. The adapter keeps its own copy of the
 * list, made in the constructor and again in setDataSet, so later edits to the caller's list are
 * not shown until setDataSet is called. A row tap opens LocalInfoActivity for that row's id. A tap
 * on the favourite button sends a PostAsync request through cambiarFavorito, and the button flips
 * only when the server answers with STATUS "OK".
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

import garteno.es.garteno.LocalInfoActivity;
import garteno.es.garteno.R;
import garteno.es.garteno.Service.PostAsync;
import garteno.es.garteno.Service.TaskDelegateService;
import garteno.es.garteno.model.LocalMin;
import garteno.es.garteno.utils.AppData;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalMinAdapter extends RecyclerView.Adapter<LocalMinAdapter.MyViewHolder> {

    private Context context;
    private Activity activity;
    private int from=0;


    private List<LocalMin> mDataset;

    public LocalMinAdapter(Context context, Activity activity, List<LocalMin> myDataset, int from) {
        this.context = context;
        // A new ArrayList, so adding to or removing from myDataset afterwards does not change the
        // rows.
        this.mDataset = new ArrayList<LocalMin>(myDataset);
        this.activity = activity;
    }

    public void setDataSet(List<LocalMin> artistas){
        this.mDataset = new ArrayList<LocalMin>(artistas);
        // Rebinds every visible row from the new copy.
        notifyDataSetChanged();
    }
    @Override
    public LocalMinAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.artista_min, parent, false);

        LocalMinAdapter.MyViewHolder vh = new LocalMinAdapter.MyViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final LocalMinAdapter.MyViewHolder holder, int position) {
        holder.tvNLocal.setText(AppData.ucFirst(mDataset.get(position).getNlocal()).trim()
        );
        holder.idLocal.setText(mDataset.get(position).getId()+"");

        // Final so the click listeners below can capture it; each bind sets new listeners on the
        // recycled holder, which replace those from the item it showed before.
        final int idlocal = mDataset.get(position).getId();

        String url = mDataset.get(position).getFotoperfil();
        // A null or empty photo URL falls back to AppData.NO_USER_IMAGE, so Glide always gets a
        // value to load.
        if (url==null || url.equals("") ) { url = AppData.NO_USER_IMAGE;}
        AppData.getGlide(context, url,
                holder.mFotoPerfil);
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, LocalInfoActivity.class);
                // The local's id travels under the key "ArtistaIdentificadorPremium", the same key
                // ArtistaFragment uses for an artist id.
                intent.putExtra("ArtistaIdentificadorPremium", idlocal);
                activity.startActivity(intent);
            }
        });

        holder.favorito.setVisibility(View.VISIBLE);
        // The selected state is reset to true on every bind and is not read from the LocalMin, so
        // each row starts out shown as a favourite.
        holder.favorito.setSelected(true);
        holder.favorito.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selected means the entry is a favourite now, so a click asks to remove it (hacer
                // false), and an unselected button asks to add it.
                if(v.isSelected()){
                    cambiarFavorito(false, (Button) v, idlocal);
                }else{
                    cambiarFavorito(true, (Button) v, idlocal);
                }
            }
        });

        // The "..." is always appended, however short the description is.
        holder.desLocal.setText(AppData.ucFirst(mDataset.get(position).getDescripcion()).trim()+"..."
        );

    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {

        public final View mView;
        public final TextView tvNLocal;
        public final TextView idLocal;
        public final TextView desLocal;
        public final ImageView mFotoPerfil;
        public final Button favorito;

        /**
         * Looks up each child view once per inflated row, so binds do not repeat findViewById.
         */
        public MyViewHolder(View view) {
            super(view);
            mView = view;
            mFotoPerfil = (ImageView) view.findViewById(R.id.image_miniatura);
            tvNLocal = (TextView) view.findViewById(R.id.nartista);
            idLocal = (TextView) view.findViewById(R.id.idnartista);
            desLocal = (TextView) view.findViewById(R.id.desc_artista);
            favorito = (Button)view.findViewById(R.id.btn_favorito);
        }
    }


    /**
     * Posts "hacer" ("1" adds, "0" removes) with the current user's token to
     * favorito/usuario/local/<id>; for id 42 the path is "favorito/usuario/local/42". The button
     * is toggled only in taskServicePost, so a null response or any STATUS other than "OK" leaves
     * it as it was.
     */
    private void cambiarFavorito(boolean hacer,final Button ib, int idLocal){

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
                        // JSONObject.get throws JSONException when STATUS is absent; the catch
                        // below only logs it, and the button keeps its state.
                        if (((String) response.get("STATUS")).equals("OK")) {
                            ib.setSelected(!ib.isSelected());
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
        // Appending the char '/' to a String gives "/", so the id follows "local/" directly.
        task.execute(new String [] {
                "favorito/usuario/local"+ '/' + idLocal });
    }

}
