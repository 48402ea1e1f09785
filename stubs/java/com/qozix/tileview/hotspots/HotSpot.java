// Stand-in for TileView's HotSpot, which no registry serves: a Region of the map (base pixels) with a tap listener.
package com.qozix.tileview.hotspots;

import android.graphics.Region;

public class HotSpot extends Region {
    public interface HotSpotTapListener {
        void onHotSpotTap(HotSpot hotSpot, int x, int y);
    }

    private HotSpotTapListener listener;

    public void setHotSpotTapListener(HotSpotTapListener listener) {
        this.listener = listener;
    }

    public HotSpotTapListener getHotSpotTapListener() {
        return listener;
    }
}
