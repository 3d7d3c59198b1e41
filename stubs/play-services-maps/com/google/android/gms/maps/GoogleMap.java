/*
 * Stand-in for GoogleMap from play-services-maps, which needs Google Play services to draw a map.
 * This one draws no tiles. It keeps the camera, map type, style and listeners; each added marker
 * is an image in the MapView at its projected point, and a tap on it runs the marker click
 * listener and, unless that consumes it, opens the info window and centres the camera on it. An
 * open info window is the adapter's view (or the title) in the MapView; a tap on it runs the info
 * window click listener. The map counts as loaded once the MapView has been laid out.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.LinkedHashMap;
import java.util.Map;

public final class GoogleMap {
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;

    private static final float MIN_ZOOM = 2.0f;
    private static final float MAX_ZOOM = 21.0f;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    private final MapView mapView;
    private final UiSettings uiSettings = new UiSettings();
    private final Map<Marker, MarkerOptions> markerOptions = new LinkedHashMap<>();
    private final Map<Marker, ImageView> markerViews = new LinkedHashMap<>();
    private final Marker.Host markerHost = this::showInfoWindow;
    private CameraPosition cameraPosition;
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private MapStyleOptions mapStyle;
    private OnMarkerClickListener onMarkerClickListener;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private InfoWindowAdapter infoWindowAdapter;
    private OnMapLoadedCallback onMapLoadedCallback;
    private Marker infoWindowMarker;
    private View infoWindow;

    GoogleMap(MapView mapView, CameraPosition camera) {
        this.mapView = mapView;
        this.cameraPosition = clampZoom(camera != null ? camera : new CameraPosition(new LatLng(0, 0), 0, 0, 0));
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = clampZoom(update.apply(cameraPosition, mapView.getWidth(), mapView.getHeight(), density()));
        mapView.requestLayout();
    }

    /** Moves at once; there is no animation to run. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker marker = new Marker(options, markerHost);
        ImageView view = new ImageView(mapView.getContext());
        if (options.getIcon() != null) {
            view.setImageBitmap(options.getIcon().getBitmap());
        }
        view.setOnClickListener(v -> onMarkerTapped(marker));
        markerOptions.put(marker, options);
        markerViews.put(marker, view);
        mapView.addView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return marker;
    }

    public void clear() {
        hideInfoWindow();
        for (View view : markerViews.values()) {
            mapView.removeView(view);
        }
        markerViews.clear();
        markerOptions.clear();
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int type) {
        this.mapType = type;
    }

    public void setMyLocationEnabled(boolean enabled) {
        this.myLocationEnabled = enabled;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Projection getProjection() {
        return new Projection(cameraPosition, mapView.getWidth(), mapView.getHeight(), density());
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        this.onMarkerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        this.onInfoWindowClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        this.infoWindowAdapter = adapter;
    }

    /** Keeps one callback; it runs once, when the map view has been laid out (at once if it has). */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        this.onMapLoadedCallback = callback;
        if (callback != null && mapView.isLaidOut() && mapView.getWidth() > 0 && mapView.getHeight() > 0) {
            mapView.post(this::deliverMapLoaded);
        }
    }

    /** Returns false when the style is not a JSON array of style rules, and keeps the old style. */
    public boolean setMapStyle(MapStyleOptions style) {
        if (style != null) {
            try {
                new JSONArray(style.getJson());
            } catch (JSONException e) {
                return false;
            }
        }
        this.mapStyle = style;
        return true;
    }

    /** Places the marker images and the info window; called by MapView after its own layout. */
    void onMapViewLaidOut(int width, int height) {
        Projection projection = getProjection();
        for (Map.Entry<Marker, ImageView> entry : markerViews.entrySet()) {
            MarkerOptions options = markerOptions.get(entry.getKey());
            View view = entry.getValue();
            Point point = projection.toScreen(entry.getKey().getPosition());
            int left = point.x - Math.round(options.getAnchorU() * view.getMeasuredWidth());
            int top = point.y - Math.round(options.getAnchorV() * view.getMeasuredHeight());
            view.layout(left, top, left + view.getMeasuredWidth(), top + view.getMeasuredHeight());
        }
        if (infoWindow != null) {
            // The window sits above the top centre of its marker.
            View markerView = markerViews.get(infoWindowMarker);
            int left = markerView.getLeft() + markerView.getWidth() / 2 - infoWindow.getMeasuredWidth() / 2;
            int bottom = markerView.getTop();
            infoWindow.layout(left, bottom - infoWindow.getMeasuredHeight(),
                    left + infoWindow.getMeasuredWidth(), bottom);
        }
        if (onMapLoadedCallback != null && width > 0 && height > 0) {
            mapView.post(this::deliverMapLoaded);
        }
    }

    private void deliverMapLoaded() {
        OnMapLoadedCallback callback = onMapLoadedCallback;
        onMapLoadedCallback = null;
        if (callback != null) {
            callback.onMapLoaded();
        }
    }

    private void onMarkerTapped(Marker marker) {
        if (onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker)) {
            return;
        }
        showInfoWindow(marker);
        animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
    }

    private void showInfoWindow(final Marker marker) {
        if (!markerViews.containsKey(marker)) {
            return;
        }
        Context context = mapView.getContext();
        View window = null;
        boolean defaultFrame = false;
        if (infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoWindow(marker);
            if (window == null) {
                window = infoWindowAdapter.getInfoContents(marker);
                defaultFrame = true;
            }
        }
        if (window == null) {
            // Without an adapter view the default window shows the title, and there is none
            // without a title.
            String title = markerOptions.get(marker).getTitle();
            if (title == null) {
                return;
            }
            TextView titleView = new TextView(context);
            titleView.setText(title);
            window = titleView;
            defaultFrame = true;
        }
        hideInfoWindow();
        if (window.getParent() instanceof ViewGroup) {
            ((ViewGroup) window.getParent()).removeView(window);
        }
        InfoWindowFrame frame = new InfoWindowFrame(context);
        if (defaultFrame) {
            frame.setBackgroundColor(Color.WHITE);
        }
        frame.addView(window);
        frame.setOnClickListener(v -> {
            if (onInfoWindowClickListener != null) {
                onInfoWindowClickListener.onInfoWindowClick(marker);
            }
        });
        infoWindow = frame;
        infoWindowMarker = marker;
        mapView.addView(frame, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private void hideInfoWindow() {
        if (infoWindow != null) {
            mapView.removeView(infoWindow);
            infoWindow = null;
            infoWindowMarker = null;
        }
    }

    private float density() {
        return mapView.getResources().getDisplayMetrics().density;
    }

    private static CameraPosition clampZoom(CameraPosition position) {
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, position.zoom));
        return zoom == position.zoom ? position
                : new CameraPosition(position.target, zoom, position.tilt, position.bearing);
    }

    /** An info window takes a tap as a whole, like the picture of it the real map draws. */
    private static final class InfoWindowFrame extends FrameLayout {
        InfoWindowFrame(Context context) {
            super(context);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {
            return true;
        }
    }
}
