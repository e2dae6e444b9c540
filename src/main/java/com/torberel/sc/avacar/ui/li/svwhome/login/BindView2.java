/*
 * Callbacks the login presenter uses to read credentials, toggle controls, show loading, report
 * errors and navigate.
 */
package com.torberel.sc.avacar.ui.li.svwhome.login;

public interface BindView2 {
    String getAccount();
    String getPassword();
    void setLoginEnabled(boolean enabled);
    void showLoading();
    void hideLoading();
    void onLoginSuccess();
    void navigateToCheck(String phone, String uuid, String authCode);

    void showError(Object object);
}
