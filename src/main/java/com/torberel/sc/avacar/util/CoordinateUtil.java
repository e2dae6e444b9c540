package com.torberel.sc.avacar.util;

import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.model.LatLng;
import com.torberel.sc.avacar.MyApplication;

public class CoordinateUtil {

    /** A GPS (WGS-84) position in the map's datum (GCJ-02); outside China it is unchanged. */
    public static LatLng convert(LatLng gps) {
        CoordinateConverter converter = new CoordinateConverter(MyApplication.getAppContext());
        converter.from(CoordinateConverter.CoordType.GPS);
        converter.coord(gps);
        return converter.convert();
    }
}
