/*
 * Callbacks for the report presenter, adding a submit-success signal to ApiCallback.
 */
package com.torberel.sc.avacar.ui.user.settings;

import com.torberel.sc.avacar.ui.ApiCallback;

public interface ReportProblemView extends ApiCallback {
    void onSubmitSuccess();
}
