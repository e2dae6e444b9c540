package com.torberel.sc.avacar.net.entity.honer;

import com.torberel.sc.avacar.net.entity.BaseResp;

public class HonerAllResp extends BaseResp {

    /**
     * activity : {"honor":"驾驶等级","current":"90.00","target":"150","leaf":"225","trees":"0.23","remainFuel":"81.00","percent":"0.60","hints":0,"percentage":"60%"}
     * mileage : {"current":"4,224","target":"6000","honor":"超级驾驶员","percent":"70","hints":1}
     * status : {"current":"58.00","target":"100.00","honor":"无畏无惧","percent":"58","hints":8}
     */

    private HonerAll data;

    /**
     * Holds the activity, mileage and status parts shown above. Returns null until data is set or
     * filled.
     */
    public HonerAll getData() {
        return data;
    }

    public void setData(HonerAll data) {
        this.data = data;
    }

}
