/*
 * The presenter uses this contract to push the loaded FAQ list to its screen.
 */
package com.torberel.sc.avacar.ui.li.faq;

import com.torberel.sc.avacar.bean.FaqModel;

import java.util.List;

public interface FaqView {
    void showFaqs(List<FaqModel> fm);
}
