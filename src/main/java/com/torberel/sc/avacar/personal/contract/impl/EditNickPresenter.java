/*
 * Forwards a nickname edit to the personal API and routes its three outcomes to the nickname
 * screen: success, a failed server response, or a thrown error.
 */
package com.torberel.sc.avacar.personal.contract.impl;

import android.os.Handler;

import com.torberel.sc.avacar.callback.SimpleCallback;
import com.torberel.sc.avacar.net.service.PersonalApi;
import com.torberel.sc.avacar.net.service.impl.PersonalApiImpl;
import com.torberel.sc.avacar.net.entity.BaseResp;
import com.torberel.sc.avacar.net.entity.personal.EditNickReq;
import com.torberel.sc.avacar.personal.contract.EditNickContract;
import com.torberel.sc.avacar.ui.user.personalcenter.NickNameView;

public class EditNickPresenter implements EditNickContract {

    private NickNameView view;
    private PersonalApi model;

    public EditNickPresenter(NickNameView view) {
        this.view =view;
        this.model = new PersonalApiImpl();
    }



    @Override
    public void editNick(EditNickReq req) {
        model.editNick(req, new SimpleCallback() {
            @Override
            public void onFailure(BaseResp resp) {
                // A failed server response goes to the view's onSuccess together with the response
                // object.
                view.onSuccess(resp);
            }

            @Override
            public void onSuccess() {
                // new Handler() binds to the Looper of the thread running this callback, so that
                // thread must have one; onNickNameSaved then runs on a later turn of that loop.
                new Handler().post(() -> view.onNickNameSaved());
            }

            @Override
            public void onError(Throwable throwable) {

                view.onFailure(throwable);
            }
        });
    }
}
