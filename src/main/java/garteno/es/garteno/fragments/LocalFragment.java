/*
 * Shows one venue: a photo pager, its name cut to a set length, social and web link buttons, a
 * favourite toggle, a map navigation button and the description. newInstance puts an origin flag
 * and a venue id into the arguments, and onCreate reads them back and creates the pager adapter.
 * onCreateView binds the views, then either takes the venue from the current event in
 * AppData.EVENTO or fetches it by id through getLocal. Both paths end in setViews, which fills
 * every widget, so it needs the views bound and local set. Favourite changes go through
 * cambiarFavorito, which posts to the server and flips the button and the model only on an OK
 * answer.
 */
package garteno.es.garteno.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import garteno.es.garteno.HistoricoEventosActivity;
import garteno.es.garteno.R;
import garteno.es.garteno.Service.GetAsync;
import garteno.es.garteno.Service.PostAsync;
import garteno.es.garteno.Service.TaskDelegateService;
import garteno.es.garteno.adapters.LocalPagerAdapter;
import garteno.es.garteno.model.Local;
import garteno.es.garteno.utils.AppData;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalFragment extends Fragment {
    /**
     * Origin flag read from the arguments; onCreateView compares it with AppData.LF_FROM_EVENTO to
     * pick the venue's source, and it stays 0 when the key is missing.
     */
    private int from;
    /**
     * Venue id used in the "local/" request path; it stays -1 when the argument is absent.
     */
    private int idLocal = -1;
    private ViewPager viewPager;
    private LocalPagerAdapter localPagerAdapter;

    private TextView nlocal;
    private Button btn_opiniones;
    private ImageButton ibFacebook, ibPweb, ibTwitter, ibInstagram,
            ibCompartir, ibFavorito, navegar;

    private TextView descripcion;

    /**
     * Copy of the venue's photo list that setViews hands to the pager adapter.
     */
    List<String> fotos;
    /**
     * Null until it comes from the current event or the server response; setViews and every click
     * listener dereference it.
     */
    Local local = null;

    /**
     * Both values go into the arguments bundle rather than fields, so they are still there when
     * the framework recreates the fragment.
     */
    public static LocalFragment newInstance(int from, int idLocal) {
        LocalFragment fragment = new LocalFragment();
        Bundle args = new Bundle();
        args.putInt("FROM", from);
        args.putInt("ID_LOCAL", idLocal);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects the arguments bundle from newInstance; each key is read only when present, so
        // the field defaults hold otherwise.
        if(getArguments().containsKey("FROM"))
            this.from = getArguments().getInt("FROM",-1);
        if(getArguments().containsKey("ID_LOCAL"))
            this.idLocal = getArguments().getInt("ID_LOCAL",-1);
        // The adapter starts with an empty photo list so the pager can be attached in onCreateView
        // before the venue is known. setViews fills it later. Its pages are this fragment's
        // children, so they go and come back with it.
        this.localPagerAdapter = new LocalPagerAdapter(getChildFragmentManager(), new ArrayList<String>());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.local_info, container, false);
        this.viewPager = (ViewPager) rootView.findViewById(R.id.local_fotos_container);
        this.viewPager.setAdapter(this.localPagerAdapter);
        this.nlocal = (TextView) rootView.findViewById(R.id.local_nlocal);
        this.btn_opiniones = (Button) rootView.findViewById(R.id.local_btn_opiniones);
        this.ibFacebook = (ImageButton) rootView.findViewById(R.id.local_facebook);
        this.ibTwitter = (ImageButton) rootView.findViewById(R.id.local_twitter);
        this.ibInstagram = (ImageButton) rootView.findViewById(R.id.local_instagram);
        this.ibCompartir = (ImageButton) rootView.findViewById(R.id.local_share);
        this.ibFavorito = (ImageButton) rootView.findViewById(R.id.local_favorito);
        this.navegar = (ImageButton) rootView.findViewById(R.id.local_navegar);
        this.descripcion = (TextView) rootView.findViewById(R.id.local_descripcion);
        this.ibPweb = (ImageButton) rootView.findViewById(R.id.local_web);


        // The local of the current event is already loaded; otherwise fetch it by id
        if(this.from == AppData.LF_FROM_EVENTO) {
            this.local = AppData.EVENTO.getLocal();
            setViews();
        }
        else
            getLocal();

        // Publishes this fragment's context in a shared static; LocalPagerFragment pages pass
        // AppData.context to AppData.getGlide when loading photos.
        AppData.context = getContext();
        return rootView;
    }

    /**
     * Fills the bound views from local, replaces the pager's photos, and wires every button to the
     * current venue.
     */
    private void setViews() {
        String tres_puntos = "";
        this.fotos = new ArrayList<>(this.local.fotosToStringArray());
        this.localPagerAdapter.setFotos(this.fotos);
        // The name is cut to 30 characters, with "..." added only when cut: a 35-character name
        // shows its first 30 upper-cased characters plus "...", while a 12-character name shows
        // whole with no dots.
        int hasta = 30;
        if(this.local.getNlocal().length() > hasta)
            tres_puntos = "...";
        else
            hasta = this.local.getNlocal().length();

        this.nlocal.setText(this.local.getNlocal().toUpperCase()
                .substring(0, hasta)+tres_puntos);

        // Opens the reviews screen, passing the venue id under the extra key
        // "ArtistaIdentificadorPremium" and AppData.FROM_LOCALES as the origin.
        this.btn_opiniones.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), HistoricoEventosActivity.class);
                intent.putExtra("FROM_LOCALES_ARTISTAS_FAV", AppData.FROM_LOCALES);
                intent.putExtra("ArtistaIdentificadorPremium", LocalFragment.this.local.getId());
                getContext().startActivity(intent);
            }
        });

        // The selected state marks that a link exists: reset to false, then set only for a
        // non-null, non-empty URL, and the click handler acts only when it is selected, so a
        // button with no link does nothing.
        this.ibFacebook.setSelected(false);
        if(this.local.getFacebook() != null && !this.local.getFacebook().equals(""))
            this.ibFacebook.setSelected(true);

        this.ibFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(view.isSelected()) {
                    LocalFragment.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(LocalFragment.this.local.getFacebook())));
                }
            }
        });

        // Same rule for the web, Twitter and Instagram buttons that follow: selected only with a
        // non-empty URL, opened with ACTION_VIEW only when selected.
        this.ibPweb.setSelected(false);
        if(this.local.getWeb() != null && !this.local.getWeb().equals(""))
            this.ibPweb.setSelected(true);

        this.ibPweb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(view.isSelected()) {
                    String web = LocalFragment.this.local.getWeb();
                    LocalFragment.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(web)));
                }
            }
        });
        this.ibTwitter.setSelected(false);
        if(this.local.getTwitter() != null && !this.local.getTwitter().equals(""))
            this.ibTwitter.setSelected(true);
        this.ibTwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(view.isSelected()) {
                    LocalFragment.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(LocalFragment.this.local.getTwitter())));
                }
            }
        });
        this.ibInstagram.setSelected(false);
        if(this.local.getInstagram() != null && !this.local.getInstagram().equals(""))
            this.ibInstagram.setSelected(true);
        this.ibInstagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(view.isSelected()) {
                    LocalFragment.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(LocalFragment.this.local.getInstagram())));
                }
            }
        });
        this.ibCompartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        // The button starts from the stored favourite flag, and a tap asks for the opposite state:
        // selected sends hacer=false, unselected sends hacer=true, and the look changes only after
        // the server answers OK.
        this.ibFavorito.setSelected(this.local.getEsFavorito());
        this.ibFavorito.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(view.isSelected()) {
                    cambiarFavorito(false, (ImageButton) view, LocalFragment.this.local.getId());
                }
                else {
                    cambiarFavorito(true, (ImageButton) view, LocalFragment.this.local.getId());
                }

            }
        });

        // Builds a geo URI from the coordinates, zoom 19 and the encoded venue name, e.g. latitude
        // 40.4 and longitude -3.7 give "geo:40.4,-3.7?z=19&q=" followed by the name.
        this.navegar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Create a Uri from an intent string. Use the result to create an Intent.
                Uri gmmIntentUri = Uri.parse("geo:" + LocalFragment.this.local.getLatitud() + "," + LocalFragment.this.local.getLongitud() +"?z=19&q=" + Uri.encode(LocalFragment.this.local.getNlocal()));

                // Create an Intent from gmmIntentUri. Set the action to ACTION_VIEW
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);

                // Make the Intent explicit by setting the Google Maps package
                mapIntent.setPackage("com.google.android.apps.maps");

                // Attempt to start an activity that can handle the Intent
                getContext().startActivity(mapIntent);
            }
        });

        // The description reuses the cut rule with a 1000-character limit: 1200 characters show
        // the first 1000 plus "...", while 800 show whole.
        tres_puntos = "";
        hasta = 1000;
        if (this.local.getDescripcion().length() > hasta) {
            tres_puntos = "...";
        } else {
            hasta = this.local.getDescripcion().length();
        }
        this.descripcion.setText(this.local.getDescripcion().substring(0, hasta) + tres_puntos);
        // setJustificationMode exists only from API level 26, so older devices skip it and keep
        // the default alignment.
        if (android.os.Build.VERSION.SDK_INT >= 26) {
            this.descripcion.setJustificationMode(android.text.Layout.JUSTIFICATION_MODE_INTER_WORD);
        }
    }

    /**
     * Sends hacer as "1" or "0" with the user's token to "favorito/usuario/local/<id>"; the answer
     * is handled in taskServicePost, while taskServiceCompleted does nothing here.
     */
    private void cambiarFavorito(boolean hacer, final ImageButton ib, int idLocal) {
        Map<String, String> postData = new HashMap<>();
        if(hacer){
            postData.put("hacer", "1");
        } else {
            postData.put("hacer", "0");
        }
        postData.put("token", AppData.CURRENT_USER.getToken());
        PostAsync task = new PostAsync(new TaskDelegateService() {
            @Override
            public void taskServiceCompleted(JSONObject o) {
            }

            @Override
            public boolean taskServicePost(JSONObject o) {
                // Re-enabled before parsing, so a null answer, a non-OK status or a JSON error
                // still leaves the button usable.
                ib.setEnabled(true);
                try {
                    if(o!=null) {
                        // Flipping gives the requested state, because the button took no taps
                        // while waiting and so still shows the opposite of what was asked.
                        if(((String)o.get("STATUS")).equals("OK")) {
                            ib.setSelected(!ib.isSelected());
                            // Keeps the model in step with the button, so a rebuilt view starts
                            // from the new favourite state.
                            LocalFragment.this.local.setEsFavorito(ib.isSelected());
                        }
                    }
                } catch (JSONException e) {
                    Log.e("EVENT_LIST",e.getLocalizedMessage());
                }
                return false;
            }

            @Override
            public void taskGetImage(Bitmap o) {

            }
        }, postData);
        // The button takes no tap until the answer, so each request starts from the shown state.
        ib.setEnabled(false);
        // The venue id is appended to the path; the request data travels in postData.
        task.execute(new String[]{"favorito/usuario/local/"+idLocal});
    }

    /**
     * Fetches "local/<idLocal>" with the user's token and, on STATUS "OK", maps the answer to a
     * Local and calls setViews; a null or non-OK answer leaves the views unfilled, and JSON errors
     * are only logged.
     */
    private void getLocal() {
        GetAsync task = new GetAsync(new TaskDelegateService() {
            @Override
            public void taskServiceCompleted(JSONObject o) {
                try {
                    if(o!=null) {
                        if(((String)o.get("STATUS")).equals("OK")) {
                            Gson gson = new Gson();
                            // DATA is read as an array and only its first element is used.
                            JSONObject objectLocal = (JSONObject) o.getJSONArray("DATA").get(0);
                            // The org.json object is turned to text and parsed again, because Gson
                            // works on its own tree types, not on org.json objects.
                            JsonElement element = gson.fromJson(objectLocal.toString(), JsonElement.class);
                            local = gson.fromJson(element, Local.class);
                            setViews();
                        }
                    }
                } catch (JSONException e) {
                    Log.e("EVENT_LIST",e.getLocalizedMessage());
                }
            }

            @Override
            public boolean taskServicePost(JSONObject o) {
              return  false;
            }

            @Override
            public void taskGetImage(Bitmap o) {

            }
        }, AppData.CURRENT_USER.getToken());
        task.execute(new String[]{"local/"+idLocal});
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
        onDestroy();
    }
}
