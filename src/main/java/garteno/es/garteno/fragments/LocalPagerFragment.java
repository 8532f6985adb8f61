/*
 * One page of the venue photo pager, showing a single photo and a "current/total" counter.
 * getInstance packs the photo, count and index into arguments; onCreate reads them back, falling
 * back to AppData.NO_IMAGE and 0 when missing, and onCreateView draws them.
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

public class LocalPagerFragment extends Fragment {

    /**
     * Argument keys shared by getInstance and onCreate, so both sides use the same names.
     */
    static String FOTO = "FOTO";
    static String SIZE = "SIZE";
    static String POSITION = "POSITION";


    String foto;
    int size = 0;
    int position = 0;

    /**
     * The framework needs a public no-argument constructor to recreate the page; the data arrives
     * through the arguments instead.
     */
    public LocalPagerFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.slider_artista, container, false);
        ImageView ivFotoArtista = (ImageView) rootView.findViewById(R.id.image);
        TextView tvNumPage = (TextView) rootView.findViewById(R.id.tvNumFoto);
        // The counter is one-based: position 0 of 5 photos shows "1/5".
        tvNumPage.setText((position+1)+"/"+size);
        // Loads through the shared AppData.context, which LocalFragment sets in onCreateView,
        // rather than this page's own context.
        AppData.getGlide(AppData.context, foto, ivFotoArtista);
        return rootView;
    }

    public static LocalPagerFragment getInstance (String foto, int size, int position) {
        LocalPagerFragment mFragment = new LocalPagerFragment();
        Bundle args = new Bundle();
        args.putString(FOTO,foto);
        args.putInt(SIZE,size);
        args.putInt(POSITION,position);
        mFragment.setArguments(args);
        return mFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments().containsKey(FOTO))
            this.foto = getArguments().getString(FOTO);
        else
            this.foto = AppData.NO_IMAGE;
        if(getArguments().containsKey(SIZE))
            this.size = getArguments().getInt(SIZE);
        else
            this.size = 0;
        if(getArguments().containsKey(POSITION))
            this.position = getArguments().getInt(POSITION);
        else
            this.position = 0;
    }
}
