/*
 * Calls the presenter makes on the screen: read account and password, toggle buttons and loading,
 * and report results, errors and countdown seconds.
 */
package com.torberel.sc.avacar.ui.li.svwhome.chekidentity;

public interface CheckIdentityView {
    String getAccount();
    String getPassword();
    void showMessage(String message);
    void setCaptchaEnabled(boolean enable);
    void setLoginEnabled(boolean enable);
    void showLoading();
    void hideLoading();
    void showLoginResult(boolean success, boolean userIsBrandNew);
    void showError(Object error);
    void updateCaptchaCountdown(int seconds);
}
