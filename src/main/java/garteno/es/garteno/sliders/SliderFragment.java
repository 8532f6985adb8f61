/*
 * Shows one slider page for either a featured event or a premium artist from AppData's shared
 * lists, with a title, an image and a "position/total" counter. newSliderFragment packs the
 * position, slider type and total into the argument bundle, and onCreate reads them back into
 * fields. onCreateView then builds the view and a click handler from those fields. The position is
 * checked against the current list size both when drawing and when clicked, so a list that has
 * changed size gives a placeholder or no action instead of an out-of-range get.
 */
package garteno.es.garteno.sliders;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import garteno.es.garteno.ArtistaInfo;
import garteno.es.garteno.EventoArtistaLocal;
import garteno.es.garteno.R;
import garteno.es.garteno.utils.AppData;

public class SliderFragment extends Fragment {

    /**
     * These keys are shared by newSliderFragment and onCreate, so both sides must use the same
     * constant.
     */
    public  static String POSICION = "Posicion";
    public  static String TIPO_SLIDER = "TipoSlider";
    public  static String SIZE = "NumPages";

    private int posicion;
    private int tipoSlider;
    private int size;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.slider_destacado, container, false);


        TextView tvTitulo = rootView.findViewById(R.id.txt_slider_destacado);
        final ImageView imgView = rootView.findViewById(R.id.image);
        TextView tvNumPage = rootView.findViewById(R.id.tvNumFoto);
        // The counter is 1-based: position 0 of 5 shows "1/5". The total is the size captured when
        // the page was created, not the current list size.
        tvNumPage.setText((posicion+1)+"/"+size);

        switch (tipoSlider){
            case AppData.IS_DESTACADO:


                //Si la posición es correcta la meto en el slider, e no quiero meter cualquier cosa...

                if(posicion>=0 && posicion < AppData.EVENTOS_DESTACADOS.size() && posicion < AppData.EVENTOS_DESTACADOS.size() ) {
                    tvTitulo.setText(AppData.EVENTOS_DESTACADOS.get(posicion).getNombre());
                    String url = AppData.EVENTOS_DESTACADOS.get(posicion).getFoto();
                    // A null or empty photo URL falls back to AppData.NO_IMAGE, so Glide always
                    // gets something to load.
                    if (url == null || url.equals("")){
                        url = AppData.NO_IMAGE;
                    }

                    AppData.getGlide(AppData.context,url,imgView);

                }else{
                    // An out-of-range position shows a placeholder title and the noimageslider
                    // drawable instead of list data.
                    tvTitulo.setText(getString(R.string.no_title));
                    imgView.setImageDrawable(getResources().getDrawable( R.drawable.noimageslider));
                }
                break;
            case AppData.IS_PREMIUM:
                if(posicion >= 0 && posicion < AppData.ARTISTAS_PREMIUM.size() &&
                        posicion < AppData.ARTISTAS_PREMIUM.size() ) {
                    String nombre=AppData.ARTISTAS_PREMIUM.get(posicion).getNartista();
                    tvTitulo.setText(nombre);
                    String url = AppData.ARTISTAS_PREMIUM.get(posicion).getFotoperfil();
                    if (url == null || url.equals("")){
                        url = AppData.NO_IMAGE;
                    }

                    AppData.getGlide(AppData.context,url,imgView);

                }else {
                    tvTitulo.setText(getString(R.string.no_title));
                    imgView.setImageDrawable(getResources().getDrawable( R.drawable.noimageslider));
                }
                break;
        }


        rootView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                switch (tipoSlider){
                    case AppData.IS_DESTACADO:
                        // Only open the event if the position still exists in the list
                        if (posicion >= 0 && posicion < AppData.EVENTOS_DESTACADOS.size()) {
                            Intent intent2 = new Intent(AppData.context, EventoArtistaLocal.class);
                            // Events are opened by their id under the "IdEvento" extra.
                            intent2.putExtra("IdEvento",AppData.EVENTOS_DESTACADOS.get(posicion).getId());
                            startActivity(intent2);
                        }

                        break;
                    case AppData.IS_PREMIUM:
                        // Only open the artist if the position still exists in the list
                        if (posicion < 0 || posicion >= AppData.ARTISTAS_PREMIUM.size())
                            break;
                        Intent intent = new Intent(AppData.context, ArtistaInfo.class);
                        // Artists are opened by the list position itself, not an id, so this extra
                        // only has meaning against the same ARTISTAS_PREMIUM order.
                        intent.putExtra("ArtistaIdentificadorPremium",posicion);
                        startActivity(intent);
                        break;
                }

            }
        });
        return rootView;
    }

    /**
     * Creates a page through the argument bundle rather than through constructor fields, so
     * onCreate can restore the values when the fragment is recreated.
     */
    public static SliderFragment newSliderFragment(int pos,int tipoSlider, int size){
        SliderFragment sliderFragment = new SliderFragment();
        Bundle args = new Bundle();
        args.putInt(POSICION, pos);
        args.putInt(TIPO_SLIDER, tipoSlider);
        args.putInt(SIZE, size);

        sliderFragment.setArguments(args);
        return sliderFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i("TEST", "Entra Oncreate Fragment");
        super.onCreate(savedInstanceState);

        // Each missing key defaults to -1. A -1 position fails every range check, so the page
        // shows the placeholder and ignores clicks. A -1 type matches no case, which leaves the
        // layout's own title and image in place.
        if (getArguments().containsKey(POSICION)) {
            posicion = getArguments().getInt(POSICION);
        } else
            posicion = -1;

        if (getArguments().containsKey(TIPO_SLIDER)) {
            tipoSlider = getArguments().getInt(TIPO_SLIDER);
        } else
            tipoSlider = -1;


        if (getArguments().containsKey(SIZE)) {
            size = getArguments().getInt(SIZE);
        } else
            size = -1;

    }

}
