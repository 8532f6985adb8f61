/*
 * Lists the artists of the event held in AppData.EVENTO in a vertical RecyclerView, using
 * ArtistaListfromEventAdapter. showViews reads the list each time the view is created, so the rows
 * show AppData.EVENTO as it was at that moment.
 */
package garteno.es.garteno.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import garteno.es.garteno.R;
import garteno.es.garteno.adapters.ArtistaListfromEventAdapter;
import garteno.es.garteno.utils.AppData;

public class ArtistaListFragment extends Fragment {
    ArtistaListfromEventAdapter ela ;
    RecyclerView mRecyclerView;

    public static ArtistaListFragment newInstance(int sectionNumber) {
        ArtistaListFragment artistaListFragment = new ArtistaListFragment();
        Bundle args = new Bundle();
        // The section number is stored but never read in this class.
        args.putInt("section_number", sectionNumber);
        artistaListFragment.setArguments(args);
        return artistaListFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.artista_list_fragment, container, false);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.artista_recycle_view);
        showViews();
        return rootView;
    }
    private void showViews(){

        // The host activity must be an AppCompatActivity, or this cast throws ClassCastException.
        ela = new ArtistaListfromEventAdapter(getContext(),(AppCompatActivity)getActivity(), AppData.EVENTO.getArtistas());
        // Tells RecyclerView that changes to the adapter's items do not change the RecyclerView's
        // own size, so it can skip a full layout pass.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(ela);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }
}
