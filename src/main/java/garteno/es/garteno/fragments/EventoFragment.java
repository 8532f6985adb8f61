/*
 * Fills an event detail screen from the shared AppData.EVENTO object and wires up its buttons:
 * sharing, dialing the venue, opening a map, opening a ticket link, and toggling attendance and
 * favourite status. onCreateView reads the event and its venue (getLocal) directly, so both must
 * be set before the view is created. The attendance and favourite buttons post the wanted state
 * through PostAsync. On an OK reply, the button's selected state, its count text and the matching
 * fields of AppData.EVENTO are updated together, so the shared event stays in step with the
 * screen.
 */
package garteno.es.garteno.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import garteno.es.garteno.R;
import garteno.es.garteno.Service.PostAsync;
import garteno.es.garteno.Service.TaskDelegateService;
import garteno.es.garteno.model.TipoEvento;
import garteno.es.garteno.utils.AppData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the details of the current event (AppData.EVENTO).
 */
public class EventoFragment extends Fragment {
    /**
     * Bundle key under which newInstance stores the section number.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    public EventoFragment() {
    }

    /**
     * The value goes into the arguments bundle instead of a constructor parameter, because the
     * framework rebuilds fragments through the empty constructor and restores only the arguments.
     */
    public static EventoFragment newInstance(int sectionNumber) {

        EventoFragment eventoFragment = new EventoFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        eventoFragment.setArguments(args);

        return eventoFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.evento_info, container, false);

        ImageView foto = (ImageView) rootView.findViewById(R.id.evento_foto);

        // Photo loading is delegated to AppData.getGlide, with this fragment's context, the
        // event's photo value and the target view.
        AppData.getGlide(this.getContext(), AppData.EVENTO.getFoto(), foto);


        TextView nevento = (TextView) rootView.findViewById(R.id.evento_nombre);
        // Long names get a smaller font: a 20-character name is drawn at 12sp, while a
        // 10-character one keeps the layout's size. Both branches show the name in upper case.
        if (AppData.EVENTO.getNombre().length() >= 18) {
            nevento.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            nevento.setText(AppData.EVENTO.getNombre().toUpperCase());
        } else {
            nevento.setText(AppData.EVENTO.getNombre().toUpperCase());
        }

        TextView precio = (TextView) rootView.findViewById(R.id.evento_precio);
        precio.setText("" + AppData.EVENTO.getPrecio());

        //Recoge el primer tipo de evento y si tiene id mayor de 100 pone en su lugar Live Music
        TextView tevento = (TextView) rootView.findViewById(R.id.evento_tipo);
        // get(0) needs at least one type in the event's list; an empty list throws
        // IndexOutOfBoundsException here.
        String tipo_evento = AppData.EVENTO.getTipo().get(0).getDescripcion();
        if (AppData.EVENTO.getTipo().get(0).getId() > 100)
            tipo_evento = getString(R.string.live_music);
        // The description is lowercased before ucFirst, and ": " is appended because the layout
        // places other text after this label.
        tevento.setText(AppData.ucFirst(tipo_evento.toLowerCase()) + ": ");


        TextView mes = (TextView) rootView.findViewById(R.id.evento_mes);
        // Month, day (below) and full date are all produced by the event from the current context,
        // so their wording follows that context's resources.
        mes.setText(AppData.EVENTO.getMonth(getContext()));

        ImageView compartir = (ImageView) rootView.findViewById(R.id.evento_share);

        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AppData.compartirEvento(getContext(), null, AppData.EVENTO);

            }
        });


        TextView dia = (TextView) rootView.findViewById(R.id.evento_dia);
        dia.setText(AppData.EVENTO.getDay(getContext()));


        TextView fecha_completa = (TextView) rootView.findViewById(R.id.evento_fecha_completa);
        // Built as full date, ", ", the a_las string, a space, then the hour, e.g. "<full date>,
        // <a_las> <hora>".
        fecha_completa.setText(AppData.EVENTO.getFullDate(getContext()) + ", " + getContext().getString(R.string.a_las) + " " + AppData.EVENTO.getHora());

        TextView descripcion = (TextView) rootView.findViewById(R.id.evento_descripcion);
        descripcion.setText(AppData.EVENTO.getDescripcion());

        TextView complet_dir = (TextView) rootView.findViewById(R.id.evento_direccion_local);
        // Address and locality are both lowercased before ucFirst; the address is also trimmed so
        // surrounding spaces don't end up before the comma.
        String sDireccion = AppData.ucFirst(AppData.EVENTO.getLocal().getDireccion().trim().toLowerCase()) + ", " + AppData.ucFirst(AppData.EVENTO.getLocal().
                getLocalidad().getDescripcion().toLowerCase());
        complet_dir.setText(sDireccion);

        TextView observaciones = (TextView) rootView.findViewById(R.id.evento_observaciones);
        observaciones.setText(AppData.EVENTO.getOfertas());

        TextView nLocal = (TextView) rootView.findViewById(R.id.evento_nombre_local);
        nLocal.setText(AppData.EVENTO.getLocal().getNlocal());

        Button telefono = (Button) rootView.findViewById(R.id.evento_telefono);
        String sTelefono = AppData.EVENTO.getLocal().getTelf();
        // The formatted number is only used for the button label; the dial intent below re-reads
        // the raw value.
        sTelefono = AppData.formatPhoneNumber(sTelefono, getContext());
        telefono.setText(sTelefono);
        telefono.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                String sTelefono = AppData.EVENTO.getLocal().getTelf();
                // Spaces are stripped before building the tel: URI, so a stored "912 345 678"
                // dials "tel:912345678".
                intent.setData(Uri.parse("tel:" + sTelefono.replace(" ", "")));
                getContext().startActivity(intent);
            }
        });

        Button asistir = (Button) rootView.findViewById(R.id.evento_asistencia);
        // Attendance state comes from the event, so the first tap sends the opposite of the stored
        // flag.
        asistir.setSelected(AppData.EVENTO.getAsistira());
        // The current attendee count becomes the button text; the selected state marks whether
        // this user attends.
        asistir.setText(AppData.EVENTO.getAsistentes() + "");
        asistir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Button ib = (Button) v;
                // Selected means the user already attends, so the tap asks to withdraw (false);
                // unselected asks to attend (true). The button itself only changes after the
                // server answers OK.
                if (ib.isSelected())
                    cambiarAsistencia(false, ib, AppData.EVENTO.getId());
                else
                    cambiarAsistencia(true, ib, AppData.EVENTO.getId());

            }
        });

        Button favorito = (Button) rootView.findViewById(R.id.evento_favorito);
        favorito.setSelected(AppData.EVENTO.getEsFavorito());
        favorito.setText(AppData.EVENTO.getNumFavoritos() + "");
        favorito.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same rule as attendance: a selected (favourite) button asks to remove, an
                // unselected one asks to add.
                if (v.isSelected())
                    cambiarFavorito(false, (Button) v, AppData.EVENTO.getId());
                else
                    cambiarFavorito(true, (Button) v, AppData.EVENTO.getId());

            }
        });

        ImageButton navegar = (ImageButton) rootView.findViewById(R.id.evento_navegar);
        navegar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With latitude 40.4, longitude -3.7 and venue name "Sala X", this gives
                // "geo:40.4,-3.7?z=19&q=Sala%20X"; Uri.encode keeps spaces and symbols in the name
                // from breaking the query.
                Uri gmmIntentUri = Uri.parse("geo:" + AppData.EVENTO.getLocal().getLatitud() + "," + AppData.EVENTO.getLocal().getLongitud() +
                        "?z=19&q=" + Uri.encode(AppData.EVENTO.getLocal().getNlocal()));
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                // Setting the package limits the intent to the Google Maps app instead of offering
                // a chooser.
                mapIntent.setPackage("com.google.android.apps.maps");
                getContext().startActivity(mapIntent);
            }
        });


        ImageButton ticket = (ImageButton) rootView.findViewById(R.id.evento_ticket);
        // A null or empty ticket link leaves the button unselected, and the click listener below
        // does nothing for an unselected button.
        if (AppData.EVENTO.getTickets() == null || AppData.EVENTO.getTickets().equals(""))
            ticket.setSelected(false);
        else
            ticket.setSelected(true);

        ticket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.isSelected()) {
                    String url = AppData.EVENTO.getTickets();
                    try {
                        // Any failure to open the link, such as ActivityNotFoundException when no
                        // app handles the URI, is reported with a toast and logged.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception e) {
                        Toast.makeText(getContext(), getString(R.string.something_was_wrong), Toast.LENGTH_SHORT).show();
                        Log.e("EVENTLISTADAPTER", e.getLocalizedMessage());
                    }
                }
            }
        });

        return rootView;
    }


    /**
     * Posts the wanted favourite state for event idEvento and applies it to the button and to
     * AppData.EVENTO only after the server answers OK.
     */
    private void cambiarFavorito(boolean hacer, final Button ib, int idEvento) {

        Map<String, String> postData = new HashMap<>();
        // The server receives the flag as "1" to add and "0" to remove.
        if (hacer)
            postData.put("hacer", "1");
        else
            postData.put("hacer", "0");
        // AppData.CURRENT_USER must be non-null, because its token goes into the request body.
        postData.put("token", AppData.CURRENT_USER.getToken());

        PostAsync task = new PostAsync(new TaskDelegateService() {
            @Override
            public void taskServiceCompleted(JSONObject result) {

            }

            @Override
            public boolean taskServicePost(JSONObject data) {

                try {
                    if (data != null) {
                        // STATUS must be a string; any value other than "OK" leaves the button and
                        // the event unchanged.
                        if (((String) data.get("STATUS")).equals("OK")) {
                            // The toggle comes first, so the next lines copy the new selected
                            // state into the event.
                            ib.setSelected(!ib.isSelected());
                            // COUNT must arrive as a JSON integer for this cast; the server's
                            // count replaces the local one instead of being incremented here.
                            int nFav = (int) data.get("COUNT");
                            AppData.EVENTO.setEsFavorito(ib.isSelected());
                            AppData.EVENTO.setNumFavoritos(nFav);
                            ib.setText(nFav + "");
                        }
                    }
                } catch (JSONException e) {
                    Log.e("EVENT_LIST", e.getLocalizedMessage());
                }

                return false;
            }

            @Override
            public void taskGetImage(Bitmap bm) {

            }
        }, postData);
        task.execute("favorito/usuario/evento/" + idEvento);

    }

    /**
     * Mirrors cambiarFavorito for attendance: same "1"/"0" flag and token, but a different
     * endpoint and the event's attendance fields.
     */
    private void cambiarAsistencia(boolean hacer, final Button ib, int idEvento) {

        Map<String, String> postData = new HashMap<>();
        if (hacer)
            postData.put("hacer", "1");
        else
            postData.put("hacer", "0");
        postData.put("token", AppData.CURRENT_USER.getToken());

        PostAsync task = new PostAsync(new TaskDelegateService() {
            @Override
            public void taskServiceCompleted(JSONObject result) {

            }

            @Override
            public boolean taskServicePost(JSONObject data) {

                try {
                    if (data != null) {
                        if (((String) data.get("STATUS")).equals("OK")) {
                            // Toggled before being copied into AppData.EVENTO.setAsistira, so the
                            // event stores the new state.
                            ib.setSelected(!ib.isSelected());
                            int nAsist = (int) data.get("COUNT");
                            AppData.EVENTO.setAsistira(ib.isSelected());
                            AppData.EVENTO.setAsistentes(nAsist);
                            ib.setText(nAsist + "");
                        }
                    }
                } catch (JSONException e) {
                    Log.e("EVENT_LIST", e.getLocalizedMessage());
                }

                return false;
            }

            @Override
            public void taskGetImage(Bitmap bm) {

            }
        }, postData);
        // The event id is appended as the last path segment, e.g. asistencia/usuario/evento/42.
        task.execute("asistencia/usuario/evento/" + idEvento);

    }
}
