/*
 * Request body carrying only the new nickname, set once at construction.
 */
package com.torberel.sc.avacar.net.entity.personal;

public class EditNickReq {

    private String nickname;

    public EditNickReq(String nickname) {
        this.nickname = nickname;
    }
}
