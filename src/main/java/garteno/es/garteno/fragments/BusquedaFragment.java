package garteno.es.garteno.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import garteno.es.garteno.R;
import garteno.es.garteno.adapters.BusquedasAdapter;
import garteno.es.garteno.model.FiltroContent;

/**
 * {@link Fragment} subclass that lists the current user's saved searches.
 * Activities that contain this fragment must implement the
 * {@link BusquedaFragment.OnFragmentInteractionListener} interface.
 * Use the {@link BusquedaFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class BusquedaFragment extends Fragment {

    private OnFragmentInteractionListener mListener;
    RecyclerView recyclerView;

    public BusquedaFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment BusquedaFragment.
     */
    public static BusquedaFragment newInstance() {
        BusquedaFragment fragment = new BusquedaFragment();
        return fragment;
    }

    /**
     * The saved searches are read again each time the view is created.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_busqueda, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.busquedas_recycle_view);
        BusquedasAdapter busquedasAdapter = new BusquedasAdapter(this.getContext(), this.getActivity());
        busquedasAdapter.setDataSet(FiltroContent.getFiltros());
        recyclerView.setAdapter(busquedasAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.getContext()));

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
}
