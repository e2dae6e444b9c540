package com.torberel.sc.avacar.net.entity.honer;

/**
 * Body of honor/hintsClean: the honour type whose "new" hints are read ("1" oil, "2" mileage).
 */
public class HonerReadReq {

    private String type;

    public HonerReadReq(String type) {
        this.type = type;
    }
}
