package com.torberel.sc.avacar.util;

import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.model.LatLng;
import com.torberel.sc.avacar.MyApplication;

public class CoordinateUtil {

    /**
     * A position in the map's datum (GCJ-02) as GPS (WGS-84), which a geo: URI carries; outside
     * China it is unchanged. The map SDK converts only towards its datum, so its shift is taken
     * back, twice to settle.
     */
    public static LatLng convert(LatLng map) {
        LatLng gps = map;
        for (int i = 0; i < 2; i++) {
            CoordinateConverter converter = new CoordinateConverter(MyApplication.getAppContext());
            converter.from(CoordinateConverter.CoordType.GPS);
            converter.coord(gps);
            LatLng shifted = converter.convert();
            gps = new LatLng(gps.latitude + map.latitude - shifted.latitude,
                    gps.longitude + map.longitude - shifted.longitude);
        }
        return gps;
    }
}
