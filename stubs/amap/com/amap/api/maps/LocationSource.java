// Stand-in for the AMap 3D map SDK interface com.amap.api.maps.LocationSource.
// Here: the map activates the source when my-location is on and gets fixes back through the
// listener it passes.
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {
    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
