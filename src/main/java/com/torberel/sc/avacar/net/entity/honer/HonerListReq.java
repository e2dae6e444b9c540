package com.torberel.sc.avacar.net.entity.honer;

public class HonerListReq {
}
