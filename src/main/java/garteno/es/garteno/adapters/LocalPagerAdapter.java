/*
 * Gives a ViewPager one LocalPagerFragment per photo URL, passing each page its photo, the total
 * count and its zero-based index. An empty list becomes a single AppData.NO_IMAGE entry, so the
 * pager never has zero pages. Because getItemPosition returns POSITION_NONE, every page is rebuilt
 * after setFotos and picks up the new total.
 */
package garteno.es.garteno.adapters;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

import garteno.es.garteno.fragments.LocalPagerFragment;
import garteno.es.garteno.utils.AppData;

public class LocalPagerAdapter extends FragmentStatePagerAdapter {
    List<String> fotos;
    public LocalPagerAdapter(FragmentManager fm, List<String> fotos) {
        super(fm);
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
    public int getItemPosition(@NonNull Object object) {
        // Pages built before setFotos hold the old photo and total, so each is built again.
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = LocalPagerFragment.getInstance(fotos.get(position), fotos.size(), position);
        return fragment;
    }

    public List<String> getFotos() {
        return fotos;
    }

    public void setFotos(List<String> fotos) {
        // Unlike the constructor, this keeps the given list object without copying it, so the
        // NO_IMAGE entry below is added to the caller's list.
        this.fotos = fotos;
        if(this.fotos.size()<=0){
            this.fotos.add(AppData.NO_IMAGE);
        }
        notifyDataSetChanged();
    }
}
