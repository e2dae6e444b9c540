/*
 * Declares the single request a nickname-editing presenter must handle.
 */
package com.torberel.sc.avacar.personal.contract;

import com.torberel.sc.avacar.net.entity.personal.EditNickReq;

/**
 * 功    能：个人信息
 */
public interface EditNickContract {


    void editNick(EditNickReq req);

}
