// Stand-in for the Baidu location SDK's LocationClient: no device, so a fix is the location the
// setting "stub_location" ("lat,lng" in the app's default SharedPreferences) gives, else the first
// place of the place table. start() and each requestLocation() while started report one fix to
// the listeners on the main thread.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.baidu.stub.PlaceTable;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private boolean started;

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    /**
     * The option is ignored here, unlike the Baidu client, which applies its coordinate type and
     * GPS choices.
     */
    public void setLocOption(LocationClientOption option) {
    }

    public void start() {
        started = true;
        requestLocation();
    }

    public void stop() {
        started = false;
        main.removeCallbacksAndMessages(null);
    }

    public void requestLocation() {
        if (started) main.post(this::report);
    }

    private void report() {
        BDLocation location = currentLocation();
        for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
            listener.onReceiveLocation(location);
        }
    }

    private BDLocation currentLocation() {
        String setting = PreferenceManager.getDefaultSharedPreferences(context).getString("stub_location", null);
        if (setting != null) {
            String[] parts = setting.split(",");
            try {
                return new BDLocation(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()));
            } catch (RuntimeException badSetting) {
                // falls back to the place table
            }
        }
        PlaceTable.Place first = PlaceTable.PLACES.get(0);
        return new BDLocation(first.lat, first.lng);
    }
}
