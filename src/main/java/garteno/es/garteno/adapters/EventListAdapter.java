/*
 * Shows full event cards from the adapter's own list of EventoMin. Binding fills the texts,
 * computes the distance from the device position given by LocationService, loads the picture
 * through AppData.getGlide, and wires buttons that dial, share, open a map, open the event detail
 * screen or open the ticket URL. The favourite button posts a request through PostAsync and
 * changes its selected state and count only when the server answers OK. The constructor copies the
 * incoming list, while setEventos keeps the caller's list as given.
 */
package garteno.es.garteno.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import garteno.es.garteno.EventoArtistaLocal;
import garteno.es.garteno.R;
import garteno.es.garteno.Service.LocationService;
import garteno.es.garteno.Service.PostAsync;
import garteno.es.garteno.Service.TaskDelegateService;
import garteno.es.garteno.model.EventosContent;
import garteno.es.garteno.utils.AppData;

import org.json.JSONException;
import org.json.JSONObject;

public class EventListAdapter extends RecyclerView.Adapter<EventListAdapter.EventListHolder> {

    private Context context;
    private Activity activity;
    /**
     * Row data for this adapter. The constructor stores a copy, setEventos stores the given list
     * itself, and getEventos returns the live list.
     */
    private List<EventosContent.EventoMin> eventos;


    public class EventListHolder extends RecyclerView.ViewHolder {

        public final ImageView foto;
        public final TextView nombre;
        public final TextView nombreArtista;
        public final TextView fecha;
        public final TextView telefono;
        public final TextView precio;
        public final TextView local;
        public final TextView distancia;
        public final ImageButton compartir;
        public final Button favorito;
        public final ImageButton navegar;
        public final ImageButton ticket;
        public final LinearLayout loTelefono;

        public EventListHolder(View itemView) {
            super(itemView);

            foto = (ImageView) itemView.findViewById(R.id.event_item_foto);
            nombre = (TextView) itemView.findViewById(R.id.event_item_nartista);
            nombreArtista = (TextView) itemView.findViewById(R.id.event_item_artistas);
            fecha = (TextView) itemView.findViewById(R.id.event_item_fecha);
            telefono = (TextView) itemView.findViewById(R.id.evento_telefono);
            precio = (TextView) itemView.findViewById(R.id.event_item_precio);
            local = (TextView) itemView.findViewById(R.id.event_item_local);
            distancia = (TextView) itemView.findViewById(R.id.event_item_distancia);
            compartir = (ImageButton) itemView.findViewById(R.id.evento_share);
            favorito = (Button) itemView.findViewById(R.id.evento_favorito);
            navegar = (ImageButton) itemView.findViewById(R.id.evento_navegar);
            ticket = (ImageButton) itemView.findViewById(R.id.evento_ticket);
            loTelefono = (LinearLayout) itemView.findViewById(R.id.layout_evento_telefono);
        }

    }


    public EventListAdapter(Context context, Activity activity, List<EventosContent.EventoMin> mEventos) {
        this.context = context;
        this.activity = activity;
        this.eventos = new ArrayList<>(mEventos);
        this.notifyDataSetChanged();
    }

    public List<EventosContent.EventoMin> getEventos() {
        return eventos;
    }

    public void setEventos(List<EventosContent.EventoMin> eventos) {
        this.eventos = eventos;
        this.notifyDataSetChanged();
    }

    @NonNull
    @Override
    public EventListHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.event_list_item, parent, false);
        EventListHolder vh = new EventListHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull EventListHolder holder, int position) {

        final EventosContent.EventoMin e = eventos.get(position);

        LocationService ls = LocationService.getLocationManager(context);

        String distancia = context.getResources().getString(R.string.sin_datos);

        // A distance is computed only when the location service reports itself available;
        // otherwise the row shows the sin_datos text.
        if (ls.locationServiceAvailable) {

            double dist = AppData.getDistancia(ls.latitude,ls.longitude, e.getLatitud(), e.getLongitud());

            String unidad = " m";

            // Distances over 1000 m switch to kilometres, and both units are then rounded to two
            // decimals. For example 1534.567 becomes 1.534567, then round(153.4567) = 153, giving
            // "1.53 km". A value of 850.126 gives round(85012.6) = 85013, so "850.13 m". Exactly
            // 1000 stays in metres.
            if (dist > 1000) {
                dist = dist / 1000;
                unidad = " km";
            }

            double distRedondeada = Math.round(dist * 100.0)/100.0;

            distancia = distRedondeada + unidad;
        }

        // Names of 20 or more characters are cut to their first 20 characters plus "...". A name
        // of exactly 20 characters therefore also ends in "...".
        if (e.getNombre().length() >= 20) {
            holder.nombre.setText(e.getNombre().substring(0,20) + "...");
        } else {
            holder.nombre.setText(""+e.getNombre());
        }

        // The venue name is upper-cased before the same truncation rule is applied with a
        // 15-character limit.
        if (e.getLocal().length() >= 15) {
            holder.local.setText(e.getLocal().toUpperCase().substring(0,15) + "...");
        } else {
            holder.local.setText(""+e.getLocal().toUpperCase());
        }
        holder.precio.setText(": " + e.getPrecio() +" €");
        holder.fecha.setText(": " + e.getDia());

        String info = e.getTelefono();

        // A null or empty phone number is shown as the sin_informacion label. The dial listener
        // below still reads e.getTelefono() itself.
        if (info == null || info.equals("")) {
            info = context.getResources().getString(R.string.sin_informacion);
        }

        holder.telefono.setText(": " + info);
        holder.distancia.setText(": " + distancia);
        holder.favorito.setSelected(e.getEsFavorito());
        holder.favorito.setText("" + e.getNumFavoritos());


        holder.loTelefono.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // ACTION_DIAL opens the dialer with the number filled in without placing the call.
                // Spaces are stripped from the formatted number before it goes into the tel: URI.
                Intent intent = new Intent( Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + AppData.formatPhoneNumber(e.getTelefono(),context).replace(" ", "")));
                context.startActivity(intent);
            }
        });


        holder.compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AppData.compartirEvento(context, e, null);
            }
        });

        holder.favorito.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The selected state mirrors the favourite flag. A selected button asks to remove
                // the favourite ("hacer" 0), and an unselected one asks to add it ("hacer" 1). The
                // button only changes once the server replies.
                if(v.isSelected())
                    cambiarFavorito(false, (Button) v, e.getId());
                else
                    cambiarFavorito(true, (Button) v, e.getId());

            }

        });

        holder.navegar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The geo URI centres on the event's coordinates at zoom 19 and searches the
                // encoded venue name. setPackage limits the intent to the Google Maps app.
                Uri gmmIntentUri = Uri.parse("geo:"+e.getLatitud()+","+e.getLongitud()+"?z=19&q="+Uri.encode(e.getLocal()));
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                mapIntent.setPackage("com.google.android.apps.maps");
                context.startActivity(mapIntent);
            }
        });

        String foto = e.getFoto();

        // A null or empty picture URL falls back to AppData.NO_IMAGE before loading.
        if (foto == null || foto.equals("")) foto = AppData.NO_IMAGE;

        AppData.getGlide(context, foto,holder.foto);

        holder.foto.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {

                  Intent intent = new Intent(context, EventoArtistaLocal.class);
                  intent.putExtra("IdEvento",e.getId());
                  context.startActivity(intent);
            }
        });

        // Only the first artist is shown, lower-cased and then passed to ucFirst; ", +..." marks
        // that there are more. This requires every event to have at least one artist, since get(0)
        // is called unconditionally.
        String artistas = AppData.ucFirst(eventos.get(position).getArtistas().get(0).toLowerCase());

        if(eventos.get(position).getArtistas().size() > 1)
            artistas += ", +...";

        holder.nombreArtista.setText(artistas);

        // The ticket button's selected state marks that the event has a non-empty ticket URL, and
        // the click handler acts only when it is selected.
        if(eventos.get(position).getTickets() != null && !eventos.get(position).getTickets().equals(""))
            holder.ticket.setSelected(true);
        else
            holder.ticket.setSelected(false);

        holder.ticket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(v.isSelected()){
                    String url = eventos.get(position).getTickets();

                    // Any failure while parsing the URL or starting the viewer is caught, then
                    // shown as a toast and logged instead of propagating.
                    try {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        context.startActivity(i);
                    }catch(Exception ex){
                        Toast.makeText(context, context.getString(R.string.something_was_wrong), Toast.LENGTH_SHORT).show();
                        Log.e("EVENTLISTADAPTER", ex.getLocalizedMessage());
                    }
                }
            }
        });

    }


    @Override
    public int getItemCount() {
        return eventos.size();
    }
    /**
     * Sends the favourite change for one event as form data: "hacer" is 1 to add and 0 to remove,
     * plus the current user's token, to "favorito/usuario/evento/<id>". AppData.CURRENT_USER must
     * be set before this runs. On a reply whose STATUS is "OK", the pressed button flips its
     * selected state and shows the returned count. Any other status, or a null reply, leaves the
     * button unchanged.
     */
    private void cambiarFavorito(boolean hacer, final Button ib, int idEvento){

        final Map<String, String> postData = new HashMap<>();

        if (hacer)
            postData.put("hacer", "1");
        else
            postData.put("hacer", "0");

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

                            // The cast requires COUNT to arrive as an integer JSON value.
                            int nFav = (int) data.get("COUNT");

                            ib.setText("" + nFav);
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
