/*
 * Adds nothing to BaseResp, so a phone-number change reply carries only the status fields.
 */
package com.torberel.sc.avacar.net.entity.personal;

import com.torberel.sc.avacar.net.entity.BaseResp;

public class ModifyPhoneResp extends BaseResp {
}
