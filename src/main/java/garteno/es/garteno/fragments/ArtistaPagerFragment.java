/*
 * Builds one page of a photo slider: one image loaded through AppData.getGlide and a
 * "position/size" label. getInstance puts the photo URL, the total count and the zero-based index
 * into the arguments. onCreate reads them back, using NO_IMAGE, 0 and 0 for any missing key, and
 * onCreateView uses those fields.
 */
package garteno.es.garteno.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import garteno.es.garteno.R;
import garteno.es.garteno.utils.AppData;

public class ArtistaPagerFragment extends Fragment {
    String foto;
    int size=0;
    int position=0;

    static String FOTO = "FOTO";
    static String SIZE = "SIZE";
    static String POSITION = "POSITION";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.slider_artista, container, false);

        ImageView ivFotoArtista =(ImageView)rootView.findViewById(R.id.image);
        TextView tvNumPage = (TextView)rootView.findViewById(R.id.tvNumFoto);

        // Converts the zero-based index to a one-based label, for example position 2 with size 5
        // gives "3/5".
        tvNumPage.setText(((position+1)+"")+"/"+size);

        // Loads with the shared AppData.context rather than this fragment's own context.
        AppData.getGlide(AppData.context, foto,
                ivFotoArtista);
        return rootView;
    }

    public static ArtistaPagerFragment getInstance(String foto, int size, int pos){
        ArtistaPagerFragment artistaPagerFragment = new ArtistaPagerFragment();
        Bundle args = new Bundle();
        args.putString(FOTO, foto);
        args.putInt(SIZE, size);
        args.putInt(POSITION, pos);
        artistaPagerFragment.setArguments(args);
        return artistaPagerFragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is assumed non-null, so instances must come from getInstance.
        if(getArguments().containsKey(FOTO)){
            foto = getArguments().getString(FOTO);
        }else{
            foto=AppData.NO_IMAGE;
        }
        if(getArguments().containsKey(SIZE)){
            size = getArguments().getInt(SIZE);
        }else{
            size = 0;
        }
        if(getArguments().containsKey(POSITION)){
            position = getArguments().getInt(POSITION);
        }else{
            position =0;
        }
    }
}
