/*
 * Fills the account-info screen from cached profile data: load asks MsgRepository for the parsed
 * record and, on success, pushes the name, total points and a gender label into the MsgView. The
 * repository answers synchronously, so the view's fields must already exist when load is called.
 * Errors are ignored, which leaves the screen's layout text as it is.
 */
package com.torberel.sc.avacar.ui.li.svwhome.svmmsg;

import com.torberel.sc.avacar.net.entity.resp.RespSvwAccMsg;

import java.lang.ref.WeakReference;

public class MsgPresenter {
    private WeakReference<MsgView> view;
    private MsgRepository repository;

    public MsgPresenter(MsgView view) {
        this.view = new WeakReference<>(view);
        repository = new MsgRepository();
    }

    public void load() {
        repository.loadMsg(new MsgRepository.MsgCallback() {
            @Override
            public void onSuccess(RespSvwAccMsg respSvwAccMsg) {
                if (respSvwAccMsg != null && respSvwAccMsg.data != null) {
                    view.get().showName(respSvwAccMsg.data.name);
                    view.get().showScore(respSvwAccMsg.data.totalIntegral);
                    String gender = respSvwAccMsg.data.gender;
                    String g = "";
                    // Maps "MALE" and "FEMALE" to display labels; any other value becomes an empty
                    // string, which showGender skips, so the layout text stays.
                    if ("MALE".equals(gender)) {
                        g = "男";
                    } else if ("FEMALE".equals(gender)) {
                        g = "女";
                    }
                    view.get().showGender(g);
                }
            }

            @Override
            public void onError() {

            }
        });
    }
}
