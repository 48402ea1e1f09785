// Stand-in for the Estimote SDK's BeaconManager, which no registry serves: there is no beacon radio here, so it
// only keeps its listeners (fields monitoringListener, rangingListener) and the regions it monitors or ranges
// (fields monitored, ranged). connect() reports the service ready on the main thread; disconnect() stops it.
// Nothing in it invents beacons: sightings are handed to the registered listeners, as the device would.
package com.estimote.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class BeaconManager {
    public interface ServiceReadyCallback {
        void onServiceReady();
    }

    public interface MonitoringListener {
        void onEnteredRegion(Region region, List<Beacon> beacons);

        void onExitedRegion(Region region);
    }

    public interface RangingListener {
        void onBeaconsDiscovered(Region region, List<Beacon> beacons);
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Set<Region> monitored = new LinkedHashSet<>(), ranged = new LinkedHashSet<>();
    private MonitoringListener monitoringListener;
    private RangingListener rangingListener;

    public BeaconManager(Context context) {}

    public void setMonitoringListener(MonitoringListener listener) { monitoringListener = listener; }

    public void setRangingListener(RangingListener listener) { rangingListener = listener; }

    public void connect(ServiceReadyCallback callback) {
        main.post(callback::onServiceReady);
    }

    public void disconnect() {
        main.removeCallbacksAndMessages(null);
        monitored.clear();
        ranged.clear();
    }

    public void startMonitoring(Region region) { monitored.add(region); }

    public void stopMonitoring(Region region) { monitored.remove(region); }

    public void startRanging(Region region) { ranged.add(region); }

    public void stopRanging(Region region) { ranged.remove(region); }
}
