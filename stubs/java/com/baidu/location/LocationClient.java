package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu location client (a device service that cannot be had here). Each
 * start() gives one fix, posted later on the main thread: a network fix in the city that the
 * system property "location.city" names, or, with none set, a failed fix.
 */
public class LocationClient {
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
    }

    /** No fix is delivered to the listeners after this. */
    public void stop() {
        // Unlike Baidu's client, stop here also drops the registered listeners, so a later start
        // reaches none.
        listeners.clear();
    }

    public void start() {
        String city = System.getProperty("location.city", "");
        final BDLocation location = city.length() > 0 ? new BDLocation(BDLocation.TypeNetWorkLocation, city)
                : new BDLocation(BDLocation.TypeServerError, null);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }
}
