// Stand-in for the cn.rick app framework's BaseBaiduMapActivity(the original is not available); see the class comment.
package cn.rick.core.activity;

import com.baidu.mapapi.map.MapView;

/**
 * Stand-in for the cn.rick app framework's BaseBaiduMapActivity (the original is not available): a
 * screen with a map; it passes the activity's resume/pause/destroy on to the MapView.
 */
public abstract class BaseBaiduMapActivity extends BaseCommonActivity {

    /** The screen's map (may be null before initView). */
    public abstract MapView getMapView();

    @Override
    protected void onResume() {
        super.onResume();
        MapView map = getMapView();
        if (map != null) {
            map.onResume();
        }
    }

    @Override
    protected void onPause() {
        MapView map = getMapView();
        if (map != null) {
            map.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        MapView map = getMapView();
        if (map != null) {
            map.onDestroy();
        }
        super.onDestroy();
    }
}
