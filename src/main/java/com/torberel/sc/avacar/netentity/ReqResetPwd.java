/*
 * Pairs the old and new password; the constructor takes the old password first, then the new one.
 */
package com.torberel.sc.avacar.netentity;

/**
 * 修改密码请求实体类
 */
public class ReqResetPwd {
    public String oldPassword;
    public String newPassword;

    public ReqResetPwd(String oldPassword, String newPassword) {
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
    }
}
