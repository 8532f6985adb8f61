package garteno.es.garteno.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import garteno.es.garteno.R;
import garteno.es.garteno.utils.AppData;

/**
 * {@link Fragment} subclass that shows the current user's favourite artists, venues and events
 * as three tabs.
 * Activities that contain this fragment must implement the
 * {@link FavoritoFragment.OnFragmentInteractionListener} interface.
 * Use the {@link FavoritoFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class FavoritoFragment extends Fragment {

    private OnFragmentInteractionListener mListener;
    TabLayout tabLayout;
    ViewPager viewPager;

    public FavoritoFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment. Both parameters are not used.
     *
     * @return A new instance of fragment FavoritoFragment.
     */
    public static FavoritoFragment newInstance(String param1, String param2) {
        FavoritoFragment fragment = new FavoritoFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_favorito, container, false);

        tabLayout = (TabLayout) view.findViewById(R.id.tab_layout_favoritos);
        viewPager = (ViewPager) view.findViewById(R.id.pager_favoritos);
        // The pages are children of this fragment, so they go with it when it is replaced.
        viewPager.setAdapter(new FavoritosPagerAdapter(getChildFragmentManager()));
        // Keeps the three pages alive, so swiping does not load them again.
        viewPager.setOffscreenPageLimit(2);
        tabLayout.setupWithViewPager(viewPager);

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    public class FavoritosPagerAdapter extends FragmentPagerAdapter {

        public FavoritosPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return FavoritoArtistaFragment.newInstance();
                case 1:
                    return FavoritoLocalFragment.newInstance();
                default:
                    // from 0 lists the user's favourite events; the id is not used then.
                    return FavoritoEventoFragment.newInstance(AppData.FROM_FAVORITOS, -1);
            }
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "Artistas";
                case 1:
                    return "Locales";
                default:
                    return "Eventos";
            }
        }
    }
}
