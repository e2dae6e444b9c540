/*
 * Holds the codes 1 to 3 for the mileage, drive-time and score rankings, plus a callback that
 * delivers ranking data or an error.
 */
package com.torberel.sc.avacar.ui.li.windcloudlist.activity;

import com.torberel.sc.avacar.ui.li.windcloudlist.model.WindAndCloudData;

public class WindCloudTypes {
    public static int typeMileage=1;
    public static int typeDriveTime=2;
    public static int typeDriveScore=3;
    public interface DataCallback {
        void onSuccess(WindAndCloudData data);
        void onError(Throwable t);
    }
}
