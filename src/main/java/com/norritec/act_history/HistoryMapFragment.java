/*
 * Shows one recorded workout on a Google map inside the history-details screen: the route as a
 * polyline, a magenta marker at its last point, and a red marker for each placemark. The route and
 * placemark data are read from the host activity's workouts and placemarks lists, by casting
 * getActivity() to activity_historyDetails_tab. onCreateView wires the views and requests the map
 * asynchronously, and the drawing and settings methods use googleMap, which is set only in
 * onMapReady. The map lock flag and the map type index are kept on the Myapp application object. A
 * snapshot draws a temporary route line, runs MapSnapshotTask with the fragment's handler, and any
 * message posted to that handler removes the line again.
 */
package com.norritec.act_history;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.github.pengrad.mapscaleview.MapScaleView;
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
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.norritec.data.PlacemarkData;
import com.norritec.data.WorkoutData;
import com.norritec.gpsloggerlite.Myapp;
import com.norritec.gpsloggerlite.R;
import com.norritec.misc.DialogUtil;
import com.norritec.misc.GeneralUtils;
import com.norritec.misc.Logout;
import app.dialog.InputDialog;
import app.dialog2.OnDialogResultListener;
import app.workout.db.PlacemarkTable;

/**
 * Gets clicks and camera events from the map through these listener interfaces, once onMapReady
 * has registered the fragment for them.
 */
public class HistoryMapFragment extends Fragment implements
        GoogleMap.OnMarkerClickListener,
        GoogleMap.OnInfoWindowClickListener,
        GoogleMap.OnCameraMoveStartedListener,
        GoogleMap.OnCameraMoveListener,
        GoogleMap.OnCameraIdleListener {
    /**
     * Gets the fragment's lifecycle calls forwarded from onCreateView, onResume, onPause,
     * onSaveInstanceState and onDestroy.
     */
    private MapView mapView;
    /**
     * Stays null until onMapReady runs, which is why the map-type spinner listener checks it
     * before use.
     */
    GoogleMap googleMap; // map object in google map

    private MapScaleView scaleView;
    /**
     * Replaced on each drawRoute or redrawRoute call, and handed to MapSnapshotTask when a
     * snapshot starts.
     */
    Polyline routePolyline;   // workout route polyline in main map
    /**
     * Exists only between takeSnapshot and onSnapshotFinished, which removes it and sets it back
     * to null.
     */
    Polyline snapshotPolyline; // workout route polyline in map snapshot
    /**
     * Removed and recreated each time the route is drawn, so only one end marker is kept in this
     * field.
     */
    Marker lastMarker; // end marker of all workout route
    ImageButton snapshotButton, lockButton;
    Spinner mapTypeSpinner;
    ProgressBar progressBar;

    Myapp app;
    Handler handler;
    /**
     * The camera starts here at zoom 0 in onMapReady, before drawRoute animates to the end of the
     * route.
     */
    private LatLng defaultLocation = new LatLng(39.0, -100.0);

    /**
     * Serves both image buttons and picks the action by comparing the clicked view with the two
     * fields.
     */
    View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ImageButton ib = (ImageButton) v;
            if (ib.equals(lockButton)) {   // Google lock
                // The flag lives on the application object so the lock carries over to the next
                // map view; the icon is updated before the gestures are switched.
                app.googleMapLock = !app.googleMapLock;
                lockButton.setImageResource(app.googleMapLock ? R.drawable.icon_lock_gray : R.drawable.icon_unlock_gray);
                applyLockState();
            } else if (ib.equals(snapshotButton)) {  //  Snapshot
                takeSnapshot();
            }
        }
    };

    /**
     * Must run before any other use of these view fields; the progress bar stays hidden until a
     * snapshot starts.
     */
    public void initViews(View rootview) {
        snapshotButton = rootview.findViewById(R.id.ibtn_mapCapture);
        lockButton = rootview.findViewById(R.id.ibtn_lock);
        mapTypeSpinner = rootview.findViewById(R.id.spinner_map_type);
        progressBar = rootview.findViewById(R.id.progressBar1);
        progressBar.setVisibility(View.GONE);
        scaleView = rootview.findViewById(R.id.scaleView);
    }

    // Draw the route for the snapshot and start the snapshot task
    public void takeSnapshot() {
        Log.v("gpslogger_app", "OnBtnSnapShot_Click() ");

        // Returns before anything is drawn, so no temporary snapshot line is left on the map when
        // there is no connection.
        if (!GeneralUtils.isNetworkConnected(getActivity())) {
            DialogUtil.showMessage(getActivity(),getActivity(), getString(R.string.GOOGLE_MAP_SNAPSHOT), getString(R.string.NO_INTERNET_CONNECTION));
            return;
        }

        activity_historyDetails_tab my_act = (activity_historyDetails_tab) getActivity();
        progressBar.setVisibility(View.VISIBLE);
        // The extra line is added before the task starts and is taken away again in
        // onSnapshotFinished.
        drawSnapshotRoute();

        // The handler passed here is created in onCreateView; a message sent to it ends the
        // snapshot on this fragment.
        MapSnapshotTask async = new MapSnapshotTask(getActivity(), getActivity(), my_act.workouts, my_act.summaryId, googleMap, routePolyline, handler);
        async.execute("");
    }

    /**
     * Index 0 gives normal, 1 gives terrain, and any other value gives satellite, so a stored
     * index of 2 shows satellite imagery.
     */
    public void applyMapType() {
        int idx = app.getMapTypeIndex();
        if (idx == 0) {
            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        } else if (idx == 1) {
            googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
        } else {
            googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        }
    }

    // move_camera : if true, move camera to the last position
    public void drawRoute(boolean move_camera) {
        // An empty workout list returns here, before the old route and end marker are removed, so
        // the map keeps what it showed.
        activity_historyDetails_tab my_act = (activity_historyDetails_tab) getActivity();
        if (my_act.workouts.size() == 0) return;
        if (routePolyline != null) routePolyline.remove();
        if (lastMarker != null) lastMarker.remove();

        // 0x80FF0000 is a red line at about half opacity, 10 pixels wide.
        PolylineOptions pt = new PolylineOptions();
        pt.width(10);
        pt.color(0x80FF0000);
        int len = my_act.workouts.size();
        WorkoutData w = null;
        for (int i = 0; i < len; i++) {  // draw route
            w = my_act.workouts.get(i);
            // Only the last sample gets the magenta marker; with three samples the polyline has
            // three points and the marker sits on the third.
            if (i == len - 1)    // last marker
                lastMarker = googleMap.addMarker(new MarkerOptions()
                        .position(new LatLng(w.getLatitude(), w.getLongitude()))
                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_MAGENTA)));
            pt.add(new LatLng(w.getLatitude(), w.getLongitude()));
        }
        // w is left holding the last sample after this loop, and the camera move below targets it.
        routePolyline = googleMap.addPolyline(pt);

        // Each placemark marker shows its name as the title and formatSnippet's text in the info
        // window; onInfoWindowClick later finds the placemark again from this same position.
        for (int i = 0; i < my_act.placemarks.size(); i++) { //draw placemark marker
            PlacemarkData p = my_act.placemarks.get(i);
            String snippet_str = p.formatSnippet(app);
            MarkerOptions mo = new MarkerOptions()
                    .position(new LatLng(p.lat, p.lng))
                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED))
                    .title(p.name)
                    .snippet(snippet_str);
            googleMap.addMarker(mo);
        }

        if (move_camera) {
            CameraPosition.Builder camPosBuilder = new CameraPosition.Builder();
            camPosBuilder.target(new LatLng(w.getLatitude(), w.getLongitude()));
            // Zoom 17 is used for the end point, replacing the zoom 0 start set in onMapReady.
            camPosBuilder.zoom(17f);
            CameraPosition camPos = camPosBuilder.build();
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(camPos));
        }
    }

    /**
     * Draws the route as a wider, fully opaque line with the same end marker, but adds no
     * placemarks and leaves the camera where it is. With an empty list it still removes the old
     * route and adds a polyline with no points.
     */
    public void redrawRoute() {
        activity_historyDetails_tab my_act = (activity_historyDetails_tab) getActivity();
        if (routePolyline != null) routePolyline.remove();
        if (lastMarker != null) lastMarker.remove();

        PolylineOptions pt = new PolylineOptions();
        pt.width(25);
        pt.color(0xFFF04040);
        int len = my_act.workouts.size();
        for (int i = 0; i < len; i++) {  // draw route
            WorkoutData w = my_act.workouts.get(i);
            if (i == len - 1) {
                lastMarker = googleMap.addMarker(new MarkerOptions()
                        .position(new LatLng(w.getLatitude(), w.getLongitude()))
                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_MAGENTA)));
            }
            pt.add(new LatLng(w.getLatitude(), w.getLongitude()));
        }
        routePolyline = googleMap.addPolyline(pt);
    }

    // draw the workout route before taking the snapshot
    void drawSnapshotRoute() {
        activity_historyDetails_tab my_act = (activity_historyDetails_tab) getActivity();
        PolylineOptions pt = new PolylineOptions();
        pt.width(25);
        pt.color(0xFFF04040);
        for (int i = 0; i < my_act.workouts.size(); i++) {  // draw route
            WorkoutData w = my_act.workouts.get(i);
            pt.add(new LatLng(w.getLatitude(), w.getLongitude()));
        }
        snapshotPolyline = googleMap.addPolyline(pt);
    }

    /**
     * The list index and the clicked marker are captured for the result callback; only a positive
     * result leads to a rename.
     */
    public void showPlacemarkDialog(PlacemarkData p, int pos, Marker marker) {
        String msg = p.getLocationInfo(app);
        InputDialog dlg = new InputDialog();
        dlg.showInput(getActivity(), getActivity(), getActivity().getString(R.string.placemark), msg, p.name, "", getActivity().getString(R.string.OK), getActivity().getString(R.string.CANCEL), R.drawable.ic_launcher);
        dlg.display();
        dlg.setResultListener(new OnDialogResultListener() {
            @Override
            public void onDialogResult(String result, int id) {
                if (id == InputDialog.resultPositive) {
                    renamePlacemark(dlg.getInputText(), pos, marker);
                }
            }
        });
    }

    /**
     * Does nothing if the name is unchanged. Otherwise it saves the new name to the list and to
     * the database file, then swaps the marker.
     */
    public void renamePlacemark(String strNew, int pos, Marker marker) {
        activity_historyDetails_tab my_act = (activity_historyDetails_tab) getActivity();
        PlacemarkData p = my_act.placemarks.get(pos);
        if (!p.name.equals(strNew)) {
            p.name = strNew;
            my_act.placemarks.set(pos, p);
            PlacemarkTable.updatePlacemarkInFile(getActivity(), "workout.db", p);
            String snippet_str = p.formatSnippet(app);
            // The title and snippet are fixed when a marker is created, so the marker is removed
            // and a new one is added at the same coordinates, which keeps coordinate lookup in
            // onInfoWindowClick working for it.
            marker.hideInfoWindow();
            marker.remove();
            googleMap.addMarker(new MarkerOptions()
                    .position(new LatLng(p.lat, p.lng))
                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED))
                    .title(p.name)
                    .snippet(snippet_str));
        }
    }

    /**
     * Runs for any message the handler gets, whatever its content.
     */
    public void onSnapshotFinished() {
        Log.v("gpslogger_app", "gmap_snap_shot_post_handler() ");
        progressBar.setVisibility(View.GONE);
        if (snapshotPolyline != null) {
            snapshotPolyline.remove();
            snapshotPolyline = null;
        }
        DialogUtil.showMessage(getActivity(),getActivity(), getString(R.string.app_name), getString(R.string.GMAP_UPDATE));
    }

    public void applyLockState() {
        boolean lock = app.googleMapLock;
        // A locked map has every gesture turned off, including pan, zoom, tilt and rotate.
        googleMap.getUiSettings().setAllGesturesEnabled(!lock);
        app.googleMapLock = lock;
    }


    public void setInfoWindowListener()
    {
        googleMap.setOnInfoWindowClickListener(this);
    }


    @Override
    public void onCameraIdle() {
        Log.d("gpslogger_app", "onCameraIdle: ");
        CameraPosition pos = googleMap.getCameraPosition();
        if (scaleView != null) {
            scaleView.update(pos.zoom, pos.target.latitude);
        }
    }

    @Override
    public void onCameraMove() {
        Log.d("gpslogger_app", "onCameraMove: ");
        CameraPosition pos = googleMap.getCameraPosition();
        if (scaleView != null) {
            scaleView.update(pos.zoom, pos.target.latitude);
        }
    }

    @Override
    public void onCameraMoveStarted(int i) {
        Log.d("gpslogger_app", "onCameraMoveStarted: ");
        CameraPosition pos = googleMap.getCameraPosition();
        if (scaleView != null) {
            scaleView.update(pos.zoom, pos.target.latitude);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logout.e("gpslogger_app", "DetialMap:onCreateView");
        activity_historyDetails_tab my_act = (activity_historyDetails_tab) getActivity();
        // initViews runs first so that the button, spinner and progress bar fields are set before
        // listeners are attached below.
        View rootview = inflater.inflate(R.layout.activity_history_details_map, null);
        initViews(rootview);
        app = (Myapp) getActivity().getApplication();

        //google map initialize
        try {
            // A failure here is printed and ignored, and the map is still requested below.
            MapsInitializer.initialize(getActivity().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        mapView = rootview.findViewById(R.id.map);
        // MapView needs its onCreate call before the map is requested and before its other
        // lifecycle calls.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                googleMap = map;
                googleMap.getUiSettings().setMyLocationButtonEnabled(false);
                googleMap.setMyLocationEnabled(true);
                CameraPosition cameraPosition;
                cameraPosition = new CameraPosition.Builder().target(defaultLocation).zoom(0f).build();
                // If there are no workouts, drawRoute returns early and the camera stays at this
                // default view at zoom 0.
                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                drawRoute(true);
                // Lock and map type are applied only now, because both need googleMap to be set.
                applyLockState();
                applyMapType();
                setInfoWindowListener();
                map.setOnCameraMoveListener(HistoryMapFragment.this);
                map.setOnCameraIdleListener(HistoryMapFragment.this);
            }

        });
        // The icon shows the lock state stored on the application object, before any click toggles
        // it.
        lockButton.setImageResource(app.googleMapLock ? R.drawable.icon_lock_gray : R.drawable.icon_unlock_gray);
        lockButton.setOnClickListener(buttonClickListener);
        snapshotButton.setOnClickListener(buttonClickListener);
        mapTypeSpinner.setSelection(app.getMapTypeIndex());
        mapTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A selection reported before the map is ready is dropped here, and the stored map
                // type is left unchanged.
                if (googleMap == null) return;
                switch (position) {
                    case 0:
                        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                        break;
                    case 1:
                        googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                        break;
                    case 2:
                        googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                        break;
                }
                // The position is saved even if it matches no case above, and applyMapType would
                // then show satellite.
                app.setMapType(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Created after the map request, so takeSnapshot only gets a non-null handler once
        // onCreateView has finished.
        handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                onSnapshotFinished();
            }
        };

        return rootview;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onDestroyView() {
        Logout.e("gpslogger_app", "");
        super.onDestroyView();
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // find the placemark at the marker position and let user rename it

        activity_historyDetails_tab my_act = (activity_historyDetails_tab) getActivity();
        // -1 stays in place when no placemark matches the marker, for example for the end marker
        // of the route.
        int idx = -1;
        for (int i = 0; i < my_act.placemarks.size(); i++) {
            PlacemarkData p = my_act.placemarks.get(i);
            // Matching uses exact double equality. This works because each placemark marker is
            // created from p.lat and p.lng unchanged. If two placemarks share a
            // position, the first one in the list wins.
            if ((p.lat == marker.getPosition().latitude) && (p.lng == marker.getPosition().longitude)) {
                idx = i;
                break;
            }
        }
        if (idx == (-1)) {
            Log.d("gpslogger_app", "onInfoWindowClick: not found");
            return;
        }
        Log.d("gpslogger_app", "onInfoWindowClick: " + my_act.placemarks.get(idx).name);
        showPlacemarkDialog(my_act.placemarks.get(idx), idx, marker);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false also lets the map's default marker-click handling run after the info
        // window is shown.
        marker.showInfoWindow();        //force display infowindow when click on the icon
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // MapView needs its pause and resume calls forwarded from the fragment to follow the
        // screen's state.
        mapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets MapView store its own state in the bundle that onCreate later passes back to it.
        mapView.onSaveInstanceState(outState);
    }
}
