/*
 * Builds each page of an artist's photo pager from its own copy of the photo list, giving
 * ArtistaPagerFragment the photo, the page count and the page position.
 */
package garteno.es.garteno.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import garteno.es.garteno.fragments.ArtistaPagerFragment;
import garteno.es.garteno.utils.AppData;

/**
 * Photo pager of an artist that is never empty: with no photos it shows a single placeholder page.
 */
public class ArtistaPagerAdapter extends FragmentPagerAdapter {
    List<String> fotos;
    public ArtistaPagerAdapter(FragmentManager fm, List<String> fotos) {
        super(fm);
        // A copy, so the placeholder added below never reaches the caller's list.
        this.fotos = new ArrayList<>(fotos);
        if(this.fotos.size()<=0){
            this.fotos.add(AppData.NO_IMAGE);
        }
    }

    @Override
    public int getCount() {
        return fotos.size();
    }

    @Override
    public Fragment getItem(int position) {
        // With no photos, for example, this is the one NO_IMAGE page, with count 1 and position 0.
        Fragment fragment = ArtistaPagerFragment.getInstance(fotos.get(position), fotos.size(), position);
        return fragment;
    }
}
