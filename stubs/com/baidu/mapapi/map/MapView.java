// Stand-in for the Baidu map view: a plain FrameLayout with no renderer; its BaiduMap keeps what the map
// would show (markers, status, my-location) so the code runs and a test can read it.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final BaiduMap map = new BaiduMap();

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMap getMap() {
        return map;
    }

    public void showZoomControls(boolean show) {
        // no zoom controls are drawn
    }

    public void onResume() {
        // nothing is rendered, so there is nothing to restart
    }

    public void onPause() {
        // nothing is rendered, so there is nothing to stop
    }

    public void onDestroy() {
        map.clear();
    }
}
