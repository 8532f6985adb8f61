/*
 * Supplies slider pages for a pager from one of two shared lists in AppData, chosen by the slider
 * type given at construction. getCount and getItem read the same list, so the page count and the
 * total handed to each page agree. Any other type yields zero pages.
 */
package garteno.es.garteno.sliders;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import garteno.es.garteno.utils.AppData;

public class MyPageAdapter extends FragmentPagerAdapter {
    int slider = -1;

    public MyPageAdapter(FragmentManager fm, int Slider) {
        super(fm);
        this.slider=Slider;
    }

    @Override
    public int getCount() {
        if (slider == AppData.IS_DESTACADO) {
            return AppData.EVENTOS_DESTACADOS.size();
        } else if (slider == AppData.IS_PREMIUM){
            return AppData.ARTISTAS_PREMIUM.size();
        }else {
            return 0;
        }
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return super.getItemPosition(object) ;
    }

    @Override
    public Fragment getItem(int position) {

        int size=0;
        if (slider == AppData.IS_DESTACADO) {
            size= AppData.EVENTOS_DESTACADOS.size();
        }
         // These are two separate ifs rather than an else-if; an unknown type leaves size at 0.
         if (slider == AppData.IS_PREMIUM){
            size= AppData.ARTISTAS_PREMIUM.size();
        }

        return SliderFragment.newSliderFragment( position,slider, size);
    }
}
