/*
 * Renders compact event rows with a name, id, picture, day, month and one description line. The
 * from value passed to the constructor picks the variant: favourites shows a favourite button that
 * starts selected, artists shows the venue, locales shows the list of artists, and any other value
 * enables the share button. Tapping a row opens EventoArtistaLocal for that event. The favourite
 * button posts the same request as the full event list and, on an OK reply, only flips its
 * selected state.
 */
package garteno.es.garteno.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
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

import garteno.es.garteno.EventoArtistaLocal;
import garteno.es.garteno.R;
import garteno.es.garteno.Service.PostAsync;
import garteno.es.garteno.Service.TaskDelegateService;
import garteno.es.garteno.model.EventosContent;
import garteno.es.garteno.utils.AppData;

import org.json.JSONException;
import org.json.JSONObject;

public class EventMinAdapter extends RecyclerView.Adapter<EventMinAdapter.MyViewHolder> {

    private Context context;

    private List<EventosContent.EventoMin> mDataset;
    private Activity activity;
    /**
     * Mode value compared against AppData.FROM_FAVORITOS, FROM_ARTISTAS and FROM_LOCALES to choose
     * what each row shows and which actions are wired.
     */
    private int from;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final ImageView mFotoPerfil;
        public final ImageView compartir;
        public final TextView tvNEvento;
        public final TextView idEvento;
        public final TextView desEvento;
        public final TextView tvDia;
        public final TextView tvMes;
        public final Button favorito;

        public MyViewHolder(View view) {
            super(view);

            mView = view;
            mFotoPerfil = (ImageView) view.findViewById(R.id.image_miniatura);
            compartir = (ImageView) view.findViewById(R.id.evento_share);
            tvNEvento = (TextView) view.findViewById(R.id.nevento);
            idEvento = (TextView) view.findViewById(R.id.idevento);
            desEvento = (TextView) view.findViewById(R.id.desc_evento);
            tvDia = (TextView) view.findViewById(R.id.dia);
            tvMes = (TextView) view.findViewById(R.id.mes);
            favorito = (Button) view.findViewById(R.id.btn_favorito);
        }

    }


    public EventMinAdapter(Context context, Activity activity, List<EventosContent.EventoMin> myDataset, int from) {

        this.context = context;
        // The dataset is a copy, so both the constructor and setDataSet are unaffected by later
        // changes to the caller's list.
        this.mDataset = new ArrayList<>(myDataset);
        this.activity = activity;
        this.from = from;

    }

    public void setDataSet(List<EventosContent.EventoMin> eventos){
        mDataset = new ArrayList<>(eventos);
        this.notifyDataSetChanged();
    }

    @Override
    public EventMinAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.event_list_short_item, parent, false);
        MyViewHolder vh = new MyViewHolder(v);
        return vh;
    }


    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {

        holder.tvNEvento.setText(AppData.ucFirst(mDataset.get(position).getNombre()).trim());
        holder.idEvento.setText(""+ mDataset.get(position).getId());

        final int idEvento = mDataset.get(position).getId();


        String url = mDataset.get(position).getFoto();

        // A null or empty picture URL falls back to AppData.NO_USER_IMAGE.
        if (url == null || url.equals("")) url = AppData.NO_USER_IMAGE;

        AppData.getGlide(context, url , holder.mFotoPerfil);

        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, EventoArtistaLocal.class);
                intent.putExtra("IdEvento", idEvento);
                activity.startActivity(intent);
            }
        });

        // The favourite button is reset to GONE on every bind, so only the favourites mode shows
        // it on a recycled holder.
        holder.favorito.setVisibility(View.GONE);

        if (from == AppData.FROM_FAVORITOS) {

            holder.favorito.setVisibility(View.VISIBLE);
            holder.favorito.setSelected(true);
            holder.favorito.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if(view.isSelected())
                        cambiarFavorito(false, (Button) view, idEvento);
                    else
                        cambiarFavorito(true, (Button) view, idEvento);
                }
            });
        }


        // The default line is the description with its first letter upper-cased and "..."
        // appended. The artists and locales modes overwrite it just below.
        holder.desEvento.setText(AppData.ucFirst(mDataset.get(position).getDescripcion()).trim() + "...");

        if (from == AppData.FROM_ARTISTAS) {
            holder.desEvento.setText(AppData.ucFirst(mDataset.get(position).getLocal()).trim());
        }

        if (from == AppData.FROM_LOCALES) {

            String sArtista = "";

            // Builds a list of artists with each name lower-cased, passed through ucFirst and
            // followed by ", ". For example two artists give "Aa, Bb, " before the trailing
            // separator is cut.
            for (String artista : mDataset.get(position).getArtistas()) {
                sArtista += AppData.ucFirst(artista.toLowerCase()) + ", ";
            }

            // Context.getColor(int) exists only from API 23 (M), so on older devices the text
            // keeps its layout colour.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                holder.desEvento.setTextColor(context.getColor(R.color.colorBusquedas));
            }

            // Drops the trailing ", " left by the loop. An event with no artists leaves an empty
            // string, shown as it is.
            holder.desEvento.setText(sArtista.substring(0, Math.max(0, sArtista.length()-2)));
        }

        holder.tvDia.setText(mDataset.get(position).getDay(context));
        holder.tvMes.setText(mDataset.get(position).getMonth(context));

        // The share click is wired only outside the locales, artists and favourites modes; in
        // those modes this code attaches no listener.
        if (from!= AppData.FROM_LOCALES && from!= AppData.FROM_ARTISTAS && from != AppData.FROM_FAVORITOS) {
            holder.compartir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The row's event is read by the position captured at bind time when the share
                    // button is tapped.
                    AppData.compartirEvento(context,mDataset.get(position),null);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * Posts the same add-or-remove favourite request as the full event list, to the same path with
     * the same token. On an OK status only the pressed button's selected state flips; this layout
     * has no count to update.
     */
    private void cambiarFavorito(boolean hacer, final Button ib, int idEvento){

        final Map<String, String> postData = new HashMap<>();

        if (hacer) {
            postData.put("hacer", "1");

        } else {
            postData.put("hacer", "0");

        }
        postData.put("token", AppData.CURRENT_USER.getToken());

        PostAsync task = new PostAsync(new TaskDelegateService() {
            @Override
            public void taskServiceCompleted(JSONObject result) {}

            @Override
            public boolean taskServicePost(JSONObject data) {

                try {
                    if(data != null) {

                        if(((String)data.get("STATUS")).equals("OK")) {

                            ib.setSelected(!ib.isSelected());
                        }
                    }

                } catch (JSONException e) {
                    Log.e("EVENT_LIST", e.getLocalizedMessage());
                }

                return false;
            }

            @Override
            public void taskGetImage(Bitmap bm) {}

        }, postData);
        task.execute("favorito/usuario/evento/"+idEvento);
    }
}
