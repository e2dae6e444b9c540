/*
 * Connects the personal-center screen to the personal API: each action starts one asynchronous
 * call and turns its callback into view updates. The view is held through a weak reference, so
 * each callback first fetches it and does nothing when the screen has been collected. Sign-in and
 * sign refresh both drive the view's refreshing flag, which signIn clears before its request and
 * which is set back to true on their failure paths.
 */
package com.torberel.sc.avacar.personal.contract.impl;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.torberel.sc.avacar.MyApplication;
import com.torberel.sc.avacar.R;
import com.torberel.sc.avacar.callback.SimpleCallback;
import com.torberel.sc.avacar.net.service.CommonCallback2;
import com.torberel.sc.avacar.net.service.CommonRespCallback;
import com.torberel.sc.avacar.net.service.HonnerCallback;
import com.torberel.sc.avacar.net.service.PersonalApi;
import com.torberel.sc.avacar.net.service.SignCallback;
import com.torberel.sc.avacar.net.service.UserInfoCallback;
import com.torberel.sc.avacar.net.service.impl.PersonalApiImpl;
import com.torberel.sc.avacar.net.entity.BaseResp;
import com.torberel.sc.avacar.net.entity.CommonResp;
import com.torberel.sc.avacar.net.entity.personal.UserInfoResp;
import com.torberel.sc.avacar.net.entity.req.ReqUnBindOBD;
import com.torberel.sc.avacar.net.entity.resp.ResSign;
import com.torberel.sc.avacar.net.entity.resp.RespSvwAccMsg;
import com.torberel.sc.avacar.personal.contract.PersonalCenterContract;
import com.torberel.sc.avacar.ui.user.personalcenter.PersonalInfoView;
import com.torberel.sc.avacar.util.SessionStore;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * 功    能：个人资料接口
 */
public class PersonalCenterPresenter implements PersonalCenterContract {

    /**
     * Weak so that a pending request does not keep a finished screen in memory; get() may return
     * null in any callback.
     */
    private WeakReference<PersonalInfoView> view;
    /**
     * Created in the constructor and used for every request; never replaced.
     */
    private PersonalApi model;

    public PersonalCenterPresenter(PersonalInfoView view) {
        this.view = new WeakReference<>(view);
        this.model = new PersonalApiImpl();
    }

    @Override
    public void loadUserInfo() {
        // A parsed profile goes to onUserInfoLoaded, a thrown error to onFailure, and a plain
        // BaseResp result to the view's onSuccess.
        model.getUserInfo(new UserInfoCallback() {
            @Override
            public void onSuccess(UserInfoResp resp) {
                // Reading the reference once into a local keeps the null check and the call on the
                // same object.
                PersonalInfoView personalInfoView = view.get();
                if (null != personalInfoView) {
                    personalInfoView.onUserInfoLoaded(resp);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                PersonalInfoView personalInfoView = view.get();
                if (null != personalInfoView) {
                    personalInfoView.onFailure(throwable);
                }
            }

            @Override
            public void onResult(BaseResp baseResp) {
                PersonalInfoView personalInfoView = view.get();
                if (null != personalInfoView) {
                    personalInfoView.onSuccess(baseResp);
                }
            }
        });
    }

    @Override
    public void uploadAvatar(File file) {
        // On a plain result the view gets the response's error description as its avatar URL
        // before onSuccess; on a thrown error the exception message takes that place before
        // onFailure.
        model.uploadAvatar(file, new CommonRespCallback() {
            @Override
            public void onResult(BaseResp baseResp) {
                PersonalInfoView personalInfoView = view.get();
                if (null != personalInfoView) {
                    personalInfoView.setAvatarUrl(baseResp.getErrorDesc());
                    personalInfoView.onSuccess(baseResp);
                }
            }

            @Override
            public void onSuccess(CommonResp resp) {
                PersonalInfoView personalInfoView = view.get();
                if (null != personalInfoView) {
                    // A full CommonResp goes to onCommonSuccess without touching the avatar URL.
                    personalInfoView.onCommonSuccess(resp);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                PersonalInfoView personalInfoView = view.get();
                if (null != personalInfoView) {
                    personalInfoView.setAvatarUrl(throwable.getMessage());
                    personalInfoView.onFailure(throwable);
                }
            }
        });
    }

    @Override
    public void unbindObd(ReqUnBindOBD req) {
        // A CommonResp success only makes the view show its progress indicator; errors and plain
        // results are forwarded as in loadUserInfo.
        model.unbindObd(req, new CommonCallback2() {
            @Override
            public void onSuccess(CommonResp commonResp) {
                PersonalInfoView personalInfoView = view.get();
                if (null != personalInfoView) {
                    personalInfoView.showProgress();
                }
            }

            @Override
            public void onError(Throwable throwable) {
                PersonalInfoView personalInfoView = view.get();
                if (null != personalInfoView) {
                    personalInfoView.onFailure(throwable);
                }
            }

            @Override
            public void onResult(BaseResp baseResp) {
                PersonalInfoView personalInfoView = view.get();
                if (null != personalInfoView) {
                    personalInfoView.onSuccess(baseResp);
                }
            }
        });
    }

    /**
     * Returns without any request when the view is gone. The refreshing flag is cleared before the
     * fetch, stays cleared on success, and is set back to true on each failure path: no data, an
     * unsuccessful or empty payload, or a thrown error.
     */
    @Override
    public void signIn(String id,String token) {
        if (view.get() == null) {
            return;
        }

        view.get().setRefreshing(false);

       model.fetchSign(id, token, new SignCallback() {

           // Toasts use the application context, which outlives the screen.
           private final Context context = MyApplication.getAppContext();
           @Override
           public void onSuccess(final ResSign sign) {
            if (view.get() == null) {
                 return;
            }

            // 无返回数据
            if (sign == null) {
                Toast.makeText(context, context.getString(R.string.sign_in_failure), Toast.LENGTH_SHORT).show();
                view.get().setRefreshing(true);
                return;
            }

            // 数据异常
            if (!sign.isSuccess() || sign.data == null) {
                // The server's error description is shown when present; a null or empty one falls
                // back to the generic sign-in failure text.
                String msg = TextUtils.isEmpty(sign.getErrorDesc()) ? context.getString(R.string.sign_in_failure) : sign.getErrorDesc();
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                view.get().setRefreshing(true);
                return;
            }

            // On success gold goes to setUnreadCount, num to onErrorCode, and raise into a
            // message; for raise 5 the message is "+5" followed by the gold-coin string resource.
            view.get().setUnreadCount(sign.data.gold);
            view.get().setRefreshing(false);
            view.get().onErrorCode(sign.data.num);
            view.get().onMessage("+" + sign.data.raise + MyApplication.instance.getString(R.string.gold_coin));
           }

           @Override
           public void onError(Throwable throwable) {
            if (view.get() == null) {
                 return;
            }
              Toast.makeText(context, context.getString(R.string.sign_in_failure), Toast.LENGTH_SHORT).show();
              view.get().setRefreshing(true);
           }
       });
    }

    /**
     * Tells the view it is empty before the request, then clears its sign data on any answer. With
     * data present, flag 1 clears the refreshing flag and flag 0 sets it, and both pass gold and
     * num on; any other flag, or null response or data, leaves the view cleared with the flag
     * untouched.
     */
    @Override
    public void refreshSign(String id,String token) {
        if (view.get() == null) {
            return;
        }

        view.get().onEmpty();

     model.fetchSignV2(id, token, new SignCallback() {
         @Override
         public void onSuccess(final ResSign sign) {
             if (view.get() == null) {
                 return;
             }
             // 重置签到信息
             view.get().clearData();

             // 数据正常
             if (sign != null && sign.data != null) {
                 if (sign.data.flag == 1) {
                     view.get().setRefreshing(false);
                     view.get().setUnreadCount(sign.data.gold);
                     view.get().onErrorCode(sign.data.num);

                 } else if (sign.data.flag == 0) {
                     view.get().setRefreshing(true);
                     view.get().setUnreadCount(sign.data.gold);
                     view.get().onErrorCode(sign.data.num);
                 }

             }
         }

         @Override
         public void onError(Throwable throwable) {
             if (view.get() == null) {
                 return;
             }
             // 重置签到信息
             view.get().clearData();
             // An error leaves the view cleared with refreshing set to true, the same flag state
             // as flag 0.
             view.get().setRefreshing(true);
         }
     });
    }

    @Override
    public void loadProgress(String id) {
        // Only the count reaches the view, through setMessageCount; onText has an empty body, so
        // text results are not passed on.
        model.getHonner(id, new HonnerCallback() {
            @Override
            public void onCount(int count) {
                if (view.get() != null) {
                    view.get().setMessageCount(count);
                }
            }

            @Override
            public void onText(String text) {

            }
        });
    }

    @Override
    public void logout() {

        // Success only hides the view's progress indicator; a failed server response goes to the
        // view's onSuccess with the response, and a thrown error to onFailure.
        model.logout(new SimpleCallback() {
            @Override
            public void onFailure(BaseResp baseResp) {
                if (view.get() != null) {
                    view.get().onSuccess(baseResp);
                }

            }

            @Override
            public void onSuccess() {
                if (view.get() != null) {
                    view.get().hideProgress();
                }
            }

            @Override
            public void onError(Throwable throwable) {
                if (view.get() != null) {
                    view.get().onFailure(throwable);
                }
            }
        });
    }

    @Override
    public void loadSvwAccMsg() {

        // The user id is read from SessionStore when the call starts rather than passed in.
        model.getUserMsg(SessionStore.getUserId(), new PersonalApiImpl.UserMsgCallback() {

            @Override
            public void onSuccess(RespSvwAccMsg resp) {

                if (null != view.get()) {
                    view.get().onAccountMessage(resp);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                if (null != view.get()) {
                    // On error the view receives null in place of a response, so onAccountMessage
                    // must accept null.
                    view.get().onAccountMessage((RespSvwAccMsg) null);
                }
            }
        });
    }
}
