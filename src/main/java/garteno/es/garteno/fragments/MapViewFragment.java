/*
 * Shows events on a Google map and opens an event's screen when its marker is tapped. getInstance
 * hands out one shared fragment. onCreateView creates the MapView and forwards lifecycle calls to
 * it; when the map is ready it adds one marker per entry in AppData.EVENTOS_MIN, tags it with the
 * event id and picks an icon by event type. If LocationService reports a location, the camera
 * moves there. The markers come from AppData.EVENTOS_MIN, not from the list kept through
 * setMisEventos and getMisEventos.
 */
package garteno.es.garteno.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;
import java.util.List;

import garteno.es.garteno.EventoArtistaLocal;
import garteno.es.garteno.R;
import garteno.es.garteno.Service.LocationService;
import garteno.es.garteno.model.EventosContent;
import garteno.es.garteno.utils.AppData;

public class MapViewFragment extends Fragment {

    private GoogleMap googleMap;
    double latitud;
    double longitud;
    MapView mMapView;
    /**
     * Shared instance; getInstance creates it on the first call and returns the same fragment
     * after that.
     */
    static MapViewFragment mapViewFragment = null;

    List<EventosContent.EventoMin> misEventos;

    public void setMisEventos(List<EventosContent.EventoMin> misEventos) {
        this.misEventos = misEventos;
    }

    public static MapViewFragment getInstance() {
        if(mapViewFragment==null) {
            mapViewFragment = new MapViewFragment();
        }
        return mapViewFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // inflate and return the layout
        View v = inflater.inflate(R.layout.layout_mapa, container,
                false);
        mMapView = (MapView) v.findViewById(R.id.mapView);
        // A MapView must be given its host's lifecycle calls by hand: onCreate here, then
        // onResume, onPause, onDestroy (when this view goes) and onLowMemory below. The onResume
        // right after creation starts drawing at once.
        mMapView.onCreate(savedInstanceState);
        mMapView.onResume();
        // Initializes the Maps classes such as BitmapDescriptorFactory before they are used; a
        // failure is printed and the map setup goes on.
        try {
            MapsInitializer.initialize(getActivity().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        mMapView.getMapAsync(new OnMapReadyCallback() {

            @Override
            public void onMapReady(GoogleMap mMap) {
                googleMap = mMap;
                googleMap.getUiSettings().setZoomControlsEnabled(true);
                googleMap.getUiSettings().setMapToolbarEnabled(true);

                // Event type code to marker drawable: 3 gives magia, 4 and 5 give baile, and any
                // other type, null included, gets musica below.
                HashMap<Integer, Integer> iconos = new HashMap<>();
                iconos.put(3, R.drawable.magia);
                iconos.put(4, R.drawable.baile);
                iconos.put(5,R.drawable.baile);
                // Location is read once, when the map is ready; if the service is not available
                // myPosition stays null and the camera is left where it is.
                LocationService ls = LocationService.getLocationManager(getContext());
                LatLng myPosition=null;

                if (ls.locationServiceAvailable) {
                    myPosition = new LatLng(ls.latitude, ls.longitude);
                }

                for (EventosContent.EventoMin e : AppData.EVENTOS_MIN) {
                    LatLng latLng = new LatLng(e.getLatitud(), e.getLongitud());
                    MarkerOptions markerOptions = new MarkerOptions().position(latLng).title(e.getLocal()).snippet(e.getNombre());
                    Marker marker = googleMap.addMarker(markerOptions);
                    // The tag carries the event id that the click listener reads back.
                    marker.setTag(e.getId());
                    Integer tipoEvento = e.getTipoevento();
                    if(iconos.containsKey(tipoEvento))
                        marker.setIcon(BitmapDescriptorFactory.fromResource(iconos.get(tipoEvento)));
                    else
                        marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.musica));
                }

                if (myPosition!=null) {

                    // Zoom to the user's position
                    CameraPosition cameraPosition = new CameraPosition.Builder().target(myPosition).zoom(16).build();
                    // Zoom 16 centres on the user's position with an animated move.
                    googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                }

                googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker marker) {
                        Intent intent=new Intent(getContext(),EventoArtistaLocal.class);
                        // Stays -1 when the tag is missing or not an Integer, and the activity is
                        // still started with that value.
                        int sendId=-1;
                        try {
                            sendId = (int) marker.getTag();
                        }
                        catch (ClassCastException e){
                            Log.e("ERROR_MAP_FRAGEMENT",e.getLocalizedMessage());

                        }
                        catch (Exception e){
                            Log.e("ERROR_MAP_FRAGEMENT",e.getLocalizedMessage());

                        }
                        intent.putExtra("IdEvento",sendId);
                        getContext().startActivity(intent);
                        // Returning false lets the map also run its default marker handling,
                        // showing the info window and centring the marker.
                        return false;
                    }
                });
            }
        });
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The MapView is destroyed with the fragment's view, not the fragment, since each
        // onCreateView makes a new one.
        mMapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Returns whatever setMisEventos stored, or null if it was never called.
     */
    public List<EventosContent.EventoMin> getMisEventos() {
        return misEventos;
    }
}
