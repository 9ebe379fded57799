// Stand-in for the real Google Maps library (play-services-maps): not served by any registry.
// An androidx Fragment whose view is the plain map area; getMapAsync hands its GoogleMap to the
// callback on the main thread once the view exists.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();
    private boolean viewCreated;

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View area = new MapArea(inflater.getContext(), map);
        viewCreated = true;
        for (OnMapReadyCallback callback : waiting) deliver(callback);
        waiting.clear();
        return area;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (viewCreated) deliver(callback);
        else waiting.add(callback);
    }

    private void deliver(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }
}
