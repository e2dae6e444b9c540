/*
 * Display methods MsgPresenter calls to show cached account details.
 */
package com.torberel.sc.avacar.ui.li.svwhome.svmmsg;

public interface MsgView {
    void showName(String name);

    void showGender(String gender);

    void showScore(String score);
}
