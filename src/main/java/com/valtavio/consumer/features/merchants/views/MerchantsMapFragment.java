/*
 * Shows the shared ShopViewModel's in-store merchants as coloured dot markers on a Google MapView
 * that the fragment builds itself, and forwards the fragment's lifecycle calls to that MapView.
 * Merchant updates flow from the view model through updateMap, which redraws every marker, fills
 * the guid-to-marker map and fits the camera around all dots. Tapping a marker writes the selected
 * merchant back to the view model, whose observer then opens that marker's info window, and
 * tapping the info window opens the merchant's details screen. The floating button reports the
 * map's visible centre and a radius in miles to the host activity. onCreateView must run before
 * any forwarded lifecycle call, because mapView is created there.
 */
package com.valtavio.consumer.features.merchants.views;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.valtavio.consumer.R;
import com.valtavio.consumer.features.merchants.models.Merchant;
import com.valtavio.consumer.features.merchants.viewmodels.ShopViewModel;
import com.valtavio.consumer.features.merchants.views.mapinfowindow.MerchantInfoWindowView;
import com.valtavio.consumer.features.shared.BaseFragment;
import com.valtavio.consumer.utilities.UiUtils;
import com.valtavio.consumer.utilities.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class MerchantsMapFragment extends BaseFragment
        implements GoogleMap.OnMarkerClickListener, GoogleMap.InfoWindowAdapter, GoogleMap.OnInfoWindowClickListener, View.OnClickListener {

    /**
     * Callback that the host activity must implement; onAttach casts the activity to it, and the
     * floating button's handler is its only caller.
     */
    public interface LocationSearchListener {
        /**
         * The radius is an int count of miles taken from the longer half-extent of the visible
         * map.
         */
        void onLocationSearch(Location location, int radiusFromCenterToEdgeMiles);
    }

    public static final String TAG = "MerchantsMapFragment";

    /**
     * Holds the attached activity, set in onAttach.
     */
    public LocationSearchListener locationSearchListener;
    public FloatingActionButton floatingActionButton;

    public ShopViewModel shopViewModel;
    public MapView mapView;
    /**
     * Maps a merchant guid to the marker currently drawn for it. updateMap empties and refills it,
     * so it only holds markers from the latest redraw. The selected-merchant observer reads it to
     * find the marker to focus.
     */
    public HashMap<String, Marker> markers;

    public MerchantsMapFragment() {
        this.markers = new HashMap<String, Marker>();
    }

    public static MerchantsMapFragment newInstance() {
        return new MerchantsMapFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface fails here, at attach time, and not
            // later when the floating button is tapped.
            locationSearchListener = (LocationSearchListener) activity;
        } catch (ClassCastException e) {
            // Rethrows with a message naming the interface the host is missing.
            throw new ClassCastException(activity.toString()
                    + " must implement MerchantsNearbyMapFragment.LocationSearchListener");
        }
    }

    @Override
    public void onClick(View view) {
        if (view == floatingActionButton) {
            // The map is fetched asynchronously, so the search is reported only once the GoogleMap
            // is ready, using the camera position at that moment.
            mapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {

                    // get currently displayed visible region location
                    Location centerLocation = new Location("map");
                    // The camera target is the centre of the screen, which is what gets searched
                    // around.
                    LatLng centerLatLng = googleMap.getCameraPosition().target;
                    centerLocation.setLatitude(centerLatLng.latitude);
                    centerLocation.setLongitude(centerLatLng.longitude);

                    // calculate total distance from center to an edge
                    LatLngBounds latLngBounds = googleMap.getProjection().getVisibleRegion().latLngBounds;
                    // Half the visible width is measured along the centre latitude, from the
                    // bounds centre to the southwest longitude.
                    Location centerToLeftEdge = new Location("center");
                    centerToLeftEdge.setLatitude(latLngBounds.getCenter().latitude);
                    centerToLeftEdge.setLongitude(latLngBounds.getCenter().longitude);
                    Location leftEdgeFromCenter = new Location("leftEdgeFromCenter");
                    leftEdgeFromCenter.setLatitude(latLngBounds.getCenter().latitude);
                    leftEdgeFromCenter.setLongitude(latLngBounds.southwest.longitude);
                    // Location.distanceTo gives metres along the ellipsoid, so this is a real
                    // ground distance and not a difference in degrees.
                    float centerToLeftEdgeMeters = centerToLeftEdge.distanceTo(leftEdgeFromCenter);
                    Location centerToTopEdge = new Location("center");
                    centerToTopEdge.setLatitude(latLngBounds.getCenter().latitude);
                    centerToTopEdge.setLongitude(latLngBounds.getCenter().longitude);
                    // Half the visible height is measured along the centre longitude, up to the
                    // northeast latitude.
                    Location topEdgeFromCenter = new Location("topEdgeFromCenter");
                    topEdgeFromCenter.setLatitude(latLngBounds.northeast.latitude);
                    topEdgeFromCenter.setLongitude(latLngBounds.getCenter().longitude);
                    float centerToTopEdgeMeters = centerToTopEdge.distanceTo(topEdgeFromCenter);
                    int distance;
                    // The larger half-extent is used, so the radius reaches the farther edge of
                    // the visible area. For example, 4000 m across and 6000 m up picks the 6000 m
                    // value before it is converted to miles.
                    if (centerToLeftEdgeMeters > centerToTopEdgeMeters) {
                        // display width here must be greater than display height
                        distance = Utils.convertMetersToClosestHighestMiles(centerToLeftEdgeMeters);
                    } else {
                        // display width here must be less than or equal to display height
                        distance = Utils.convertMetersToClosestHighestMiles(centerToTopEdgeMeters);
                    }
                    locationSearchListener.onLocationSearch(centerLocation, distance);
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Scoping the view model to the activity shares the same ShopViewModel, and so the same
        // merchants and selection, with other fragments of that activity.
        shopViewModel = ViewModelProviders.of(requireActivity()).get(ShopViewModel.class);
        View view = inflater.inflate(R.layout.fragment_merchants_map, container, false);

        // MapView
        if (view instanceof ViewGroup) {
            ViewGroup rootView = (ViewGroup) view;
            GoogleMapOptions gMapOptions = new GoogleMapOptions();
            // The initial camera centres on the user's known location. If there is none yet, it
            // falls back to a fixed coordinate. Both use zoom, tilt and bearing 0.
            if (shopViewModel.getUserLocation().getValue() != null) {
                LatLng alhambra = new LatLng(shopViewModel.getUserLocation().getValue().getLatitude(), shopViewModel.getUserLocation().getValue().getLongitude());
                CameraPosition alhambraCamera = new CameraPosition(alhambra, 0, 0, 0);
                gMapOptions.camera(alhambraCamera);
            } else {
                LatLng simiValley = new LatLng(34.391700, -118.542600);
                CameraPosition simiValleyCamera = new CameraPosition(simiValley, 0, 0, 0);
                gMapOptions.camera(simiValleyCamera);
            }

            // When the fragment's view is recreated, the previous MapView still exists, so it is
            // destroyed before a new one replaces it.
            if (mapView != null) {
                mapView.onDestroy();
            }
            mapView = new MapView(requireActivity(), gMapOptions);
            mapView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Forwarding savedInstanceState lets the MapView restore its own camera and state
            // saved by onSaveInstanceState.
            mapView.onCreate(savedInstanceState);

            // initialize the singleton `MapsInitializer`
            MapsInitializer.initialize(requireActivity());
            // Map setup waits for the async GoogleMap, and the fragment also registers itself as
            // the marker, info-window and info-window-click handler there.
            mapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    // Map setup runs even while the fragment is hidden; marker updates are skipped
                    // while hidden and onHiddenChanged redraws on show.
                    if (MerchantsMapFragment.this.isAdded()) {
                        UiUtils.styleGoogleMap(requireActivity(), googleMap);
                        googleMap.getUiSettings().setMapToolbarEnabled(false);
                        // setMyLocationEnabled needs the fine location permission at runtime, so
                        // the blue dot is turned on only when it has already been granted.
                        if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                            googleMap.setMyLocationEnabled(true);
                        }
                        googleMap.setOnMarkerClickListener(MerchantsMapFragment.this);
                        googleMap.setInfoWindowAdapter(MerchantsMapFragment.this);
                        googleMap.setOnInfoWindowClickListener(MerchantsMapFragment.this);
                    }
                }
            });
            // The MapView is added after everything else in the root layout, so it is drawn above
            // earlier children.
            rootView.addView(mapView);
        }

        // FloatingActionButton
        floatingActionButton = view.findViewById(R.id.fab);
        // The fragment is the click listener; onClick identifies this button by comparing
        // references.
        floatingActionButton.setOnClickListener(this);

        // observe updated merchants every time they come in
        shopViewModel.getInStoreMerchants().observe(getViewLifecycleOwner(), new Observer<LinkedHashMap<String, Merchant>>() {
            @Override
            public void onChanged(LinkedHashMap<String, Merchant> merchantList) {
                if (merchantList != null) {
                    // Copying values() keeps the LinkedHashMap's insertion order for the markers.
                    updateMap(new ArrayList<Merchant>(merchantList.values()));
                }
            }
        });
        shopViewModel.getSelectedMerchant().observe(getViewLifecycleOwner(), new Observer<Merchant>() {
            @Override
            public void onChanged(Merchant merchant) {
                // The lookup uses the latest redraw's markers, so a merchant that is not plotted
                // yet is ignored.
                Marker marker = markers.get(merchant.getGuid());
                if (marker != null) {
                    final Marker finalMarker = marker;
                    mapView.getMapAsync(new OnMapReadyCallback() {
                        @Override
                        public void onMapReady(GoogleMap googleMap) {
                            // The info window and camera move run only after the map finishes
                            // loading, and only while the fragment is visible.
                            if (MerchantsMapFragment.this.isVisible()) {
                                googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                                    @Override
                                    public void onMapLoaded() {
                                        finalMarker.showInfoWindow();
                                        googleMap.animateCamera(CameraUpdateFactory.newLatLng(finalMarker.getPosition()));
                                    }
                                });
                            }
                        }
                    });
                }
            }
        });
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    /**
     * updateMap does nothing while the fragment is hidden, so becoming visible redraws from the
     * view model's current merchants.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && (shopViewModel.getInStoreMerchants().getValue() != null)) {
            updateMap(new ArrayList<Merchant>(shopViewModel.getInStoreMerchants().getValue().values()));
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Markers are tagged with their Merchant in updateMap; a marker with any other tag is
        // ignored.
        if (marker.getTag() != null && marker.getTag() instanceof Merchant) {
            shopViewModel.setSelectedMerchant((Merchant) marker.getTag());
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public View getInfoContents(@NonNull Marker marker) {
        // A new view is built for each info window request and filled from the tagged merchant. A
        // marker without a merchant tag gets an empty view.
        MerchantInfoWindowView view = new MerchantInfoWindowView(requireActivity());
        if (marker.getTag() != null && marker.getTag() instanceof Merchant) {
            view.update((Merchant) marker.getTag());
        }
        return view;
    }

    @Override
    public View getInfoWindow(@NonNull Marker marker) {
        // Returning null keeps the map's default info-window frame, with getInfoContents providing
        // only the inside.
        return null;
    }

    @Override
    public void onInfoWindowClick(@NonNull Marker marker) {
        Merchant merchant = null;
        if (marker.getTag() != null && marker.getTag() instanceof Merchant) {
            Object object = marker.getTag();
            merchant = (Merchant) object;
        }
        if (merchant != null) {
            // The details screen is opened by guid, not by passing the Merchant object.
            startActivity(MerchantDetailsActivity.newIntent(requireActivity(), merchant.getGuid()));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        mapView.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * Redraws run only while the fragment is visible, after the map is ready and loaded. Each
     * redraw clears every existing marker and the guid map, so the merchants passed in replace
     * what was shown. An empty or null list leaves the map blank and the camera unmoved.
     */
    public void updateMap(final List<Merchant> merchants) {
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                if (MerchantsMapFragment.this.isVisible()) {
                    googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                        @Override
                        public void onMapLoaded() {
                            final GoogleMap map = googleMap;
                            map.clear();
                            markers.clear();
                            ArrayList<Marker> googleMapMarkers = new ArrayList<>();
                            if (merchants != null) {
                                for (int i = 0; i < merchants.size(); i++) {
                                    Merchant merchant = merchants.get(i);
                                    MarkerOptions markerOptions = new MarkerOptions();
                                    markerOptions.position(new LatLng(merchant.getLatitude(), merchant.getLongitude()));
                                    markerOptions.title(merchant.getGroupName());
                                    // Create a drawable scaled to the size we want
                                    Drawable image;
                                    // Each marker icon is a square bitmap as wide as the
                                    // dot-diameter dimension, with the chosen circle drawable
                                    // painted over its whole area.
                                    int dimension = getResources().getDimensionPixelSize(R.dimen.map_marker_dot_diameter);
                                    Bitmap bitmap = Bitmap.createBitmap(dimension, dimension, Bitmap.Config.ARGB_8888);
                                    // Create a canvas to draw on
                                    Canvas canvas = new Canvas(bitmap);
                                    // The aggregator id picks the circle drawable: ids 2, 4 and 5
                                    // have their own, and every other id uses the default shape.
                                    switch (merchant.getAggregatorId()) {
                                        case 2:
                                            image = ContextCompat.getDrawable(requireActivity(), R.drawable.shape_circle_color_rebate_type_gift_card);
                                            break;
                                        case 4:
                                            image = ContextCompat.getDrawable(requireActivity(), R.drawable.shape_circle_color_rebate_type_print);
                                            break;
                                        case 5:
                                            image = ContextCompat.getDrawable(requireActivity(), R.drawable.shape_circle_color_rebate_type_hotel);
                                            break;
                                        default:
                                            image = ContextCompat.getDrawable(requireActivity(), R.drawable.shape_circle_color_rebate_type_swipe);
                                    }
                                    // Specify the bounds of the image
                                    image.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
                                    // Tell the image to draw itself on your canvas
                                    image.draw(canvas);
                                    markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
                                    // Anchoring at the bitmap's centre puts the middle of the dot
                                    // on the merchant's coordinate rather than its bottom edge.
                                    markerOptions.anchor(0.5f, 0.5f);
                                    // show marker on map and tag it with its merchant
                                    Marker newMarker = map.addMarker(markerOptions);
                                    newMarker.setTag(merchant);
                                    googleMapMarkers.add(newMarker);
                                    // If two merchants share a guid, both markers are drawn, but
                                    // the map keeps only the later one.
                                    markers.put(merchant.getGuid(), newMarker);
                                }
                            }
                            // fit the camera to the bounds of all markers plotted on the map, using the minimum and
                            // maximum latitudes and the shortest longitude range that covers every marker
                            if (googleMapMarkers.size() > 0) {
                                double minLatitude = Double.POSITIVE_INFINITY;
                                double maxLatitude = Double.NEGATIVE_INFINITY;
                                // NaN marks that no longitude has been seen yet, and the first
                                // point sets both ends of the range.
                                double minLongitude = Double.NaN;
                                double maxLongitude = Double.NaN;
                                for (int i = 0; i < googleMapMarkers.size(); ++i) {
                                    LatLng point = googleMapMarkers.get(i).getPosition();
                                    minLatitude = Math.min(minLatitude, point.latitude);
                                    maxLatitude = Math.max(maxLatitude, point.latitude);
                                    final double lng = point.longitude;
                                    if (Double.isNaN(minLongitude)) {
                                        minLongitude = lng;
                                        maxLongitude = lng;
                                    } else {
                                        final boolean contained;
                                        // When min is greater than max, the range wraps across the
                                        // 180 degree meridian, so membership is the union of the
                                        // two sides.
                                        if (minLongitude <= maxLongitude) {
                                            contained = minLongitude <= lng && lng <= maxLongitude;
                                        } else {
                                            contained = minLongitude <= lng || lng <= maxLongitude;
                                        }
                                        if (!contained) {
                                            // compute the cost of extending range to include the new point, if lng is on the left side of  [min, max]
                                            final double cost1 = ((minLongitude - lng + 360) % 360);
                                            // cost of extending range to the right side (max)
                                            final double cost2 = ((lng - maxLongitude + 360) % 360);
                                            // Ties extend the max side.
                                            if (cost1 < cost2) {
                                                minLongitude = lng;
                                            } else {
                                                maxLongitude = lng;
                                            }
                                        }
                                    }
                                }
                                // This check always passes here, since at least one marker exists
                                // and the first one sets minLongitude.
                                Preconditions.checkState(!Double.isNaN(minLongitude), "no included points");
                                // A southwest longitude greater than the northeast one makes
                                // LatLngBounds treat the range as crossing the 180 degree
                                // meridian, which matches the wrapped case above.
                                LatLngBounds markersBounds = new LatLngBounds(new LatLng(minLatitude, minLongitude), new LatLng(maxLatitude, maxLongitude));
                                // `newLatLngBounds(LatLngBounds bounds, int padding)` takes padding in pixels
                                // hence compute padding from pixels
                                int pixels = getResources().getDimensionPixelSize(R.dimen.map_marker_dot_diameter);
                                // The padding is half a dot diameter, so dots on the edge of the
                                // bounds are not cut off. For example, a 24 px dot gives 12 px of
                                // padding.
                                map.animateCamera(CameraUpdateFactory.newLatLngBounds(markersBounds, pixels / 2));
                            }
                        }
                    });
                }
            }
        });
    }
}
