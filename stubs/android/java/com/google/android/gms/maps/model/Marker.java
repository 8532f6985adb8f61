// A plain stand-in for Google Maps' Marker: it keeps its position, title, snippet, tag and icon.
package com.google.android.gms.maps.model;

public class Marker {

    /**
     * Position, title and snippet are fixed once the marker is made, while Google Maps' Marker can
     * change them with setters.
     */
    private final LatLng position;
    private final String title;
    private final String snippet;
    private Object tag;
    private BitmapDescriptor icon;

    public Marker(MarkerOptions options) {
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }
}
