/*
 * Callback whose resetFlags clears hint state, plus the ApiCallback methods it inherits.
 */
package com.torberel.sc.avacar.ui.honer;

import com.torberel.sc.avacar.ui.ApiCallback;

public interface HonerHintsView extends ApiCallback {
    void resetFlags();
}
