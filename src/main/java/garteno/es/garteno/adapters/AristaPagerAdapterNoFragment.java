/*
 * Feeds a ViewPager one page per photo string. Each page is inflated from a layout that holds an
 * image and an "n/total" counter. The constructor copies the given list and adds AppData.NO_IMAGE
 * when the copy is empty, so the pager has at least one page. instantiateItem adds each page view
 * to the container and returns that view as the page key. isViewFromObject matches views by that
 * key, and destroyItem removes the same view.
 */
package garteno.es.garteno.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garteno.es.garteno.R;
import garteno.es.garteno.utils.AppData;

public class AristaPagerAdapterNoFragment extends PagerAdapter {

    Context context;
    List<String>  fotos;

    /**
     *
     * @param context -Contexto de la aplicacion
     * @param fotos - Lista de String con las fotos del artista.
     */

    public AristaPagerAdapterNoFragment(Context context, List<String> fotos) {
        this.context = context;
        // The copy keeps later edits to the caller's list from changing the count the pager has
        // already read. An empty input becomes a single placeholder entry.
        this.fotos = new ArrayList<>(fotos);
        if(this.fotos.size()<=0)
            this.fotos.add( AppData.NO_IMAGE);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return super.getItemPosition(object);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {

        // inflate view from layout file
        View view = LayoutInflater.from(container.getContext()).inflate(
                R.layout.image_slider2, container, false);

        // find view by id from layout
        ImageView ivFotos = view.findViewById(R.id.image);
        TextView tvNumfoto = view.findViewById(R.id.tvNumFoto);
        // Positions start at zero, so with three photos the first page reads 1/3 and the last
        // reads 3/3.
        tvNumfoto.setText((position+1)+"/"+fotos.size());

        // load the image from its URL
        AppData.getGlide(context,fotos.get(position),ivFotos);

        // add view to container
        container.addView(view);

        return view;

    }

    @Override
    public int getCount() {
        return fotos == null ? 0 : fotos.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // This is a reference-identity check against the root view that instantiateItem returned
        // for the page.
        return view == (LinearLayout) object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes exactly the view object that instantiateItem added and returned for this page.
        container.removeView((View) object);
    }

}
