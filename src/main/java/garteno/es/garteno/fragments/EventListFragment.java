/*
 * Shows AppData.EVENTOS_MIN in a RecyclerView through EventListAdapter, but only when the type
 * passed to getInstance equals AppData.LISTA_EVENTO_PRIMARY; for any other type the RecyclerView
 * gets no adapter. The type travels in the arguments under "FragmentEventList" and is read in
 * onCreate, before onCreateView calls showViews. After the adapter is set, a delayed post scrolls
 * the list back to its first item.
 */
package garteno.es.garteno.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import garteno.es.garteno.R;
import garteno.es.garteno.adapters.EventListAdapter;
import garteno.es.garteno.utils.AppData;

public class EventListFragment extends Fragment{

    EventListAdapter ela ;
    RecyclerView mRecyclerView;
    int tipoFragment=0;

    public static EventListFragment getInstance (int tipoFragment){
        EventListFragment fragment = new EventListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("FragmentEventList", tipoFragment);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i("TEST", "Entra Oncreate Fragment");
        super.onCreate(savedInstanceState);
        // If the key is missing, tipoFragment keeps its default of 0.
        if(getArguments().containsKey("FragmentEventList")){
            tipoFragment = getArguments().getInt("FragmentEventList");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i("TEST", "Entra Oncreate View Fragment Artista");
        View mainView = inflater.inflate(R.layout.fragment_events_list, container, false);
        mRecyclerView = (RecyclerView) mainView.findViewById(R.id.event_recycle_view);
        showViews();
        return mainView;
    }

    private void showViews(){
       if(tipoFragment==AppData.LISTA_EVENTO_PRIMARY){
           ela = new EventListAdapter(getContext(),getActivity(), AppData.EVENTOS_MIN);
           ela.notifyDataSetChanged();
           mRecyclerView.setAdapter(ela);
           // One span, vertical and not reversed, so the grid behaves as a single-column list.
           final GridLayoutManager llm = new GridLayoutManager(getContext(),1,GridLayoutManager.VERTICAL,false);
           mRecyclerView.setLayoutManager(llm);
           Runnable r = new Runnable() {
               @Override
               public void run() {
                   llm.scrollToPositionWithOffset(0,0);
               }
           };
           // Created on the thread that runs onCreateView, so the scroll runs on that thread's
           // looper 250 ms later, after this method has returned. It puts item 0 at offset 0, the
           // top of the list.
           Handler h = new Handler();
           h.postDelayed(r, 250);

       }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
