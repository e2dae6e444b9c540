package com.torberel.sc.avacar.net.entity.account;

import com.torberel.sc.avacar.net.entity.BaseResp;

/**
 * Declares no members; all of its state comes from BaseResp.
 */
public class LoginGCResp extends BaseResp {
}
