/*
 * Builds the FAQ list from string resources through the application context. It hands the list to
 * the callback on the calling thread before loadFaqs returns. The list holds twelve entries in
 * resource order.
 */
package com.torberel.sc.avacar.ui.li.faq;

import android.content.Context;

import com.torberel.sc.avacar.MyApplication;
import com.torberel.sc.avacar.R;
import com.torberel.sc.avacar.bean.FaqModel;

import java.util.ArrayList;
import java.util.List;

public class FaqRepository {

    /**
     * Receives the built list. It is called at most once for each loadFaqs call, and not at all
     * when the callback passed in is null.
     */
    public interface Callback {
        void onLoaded(List<FaqModel> faqs);
    }

    public void loadFaqs(Callback callback) {
        Context context = MyApplication.getAppContext();
        List<FaqModel> faqModels = new ArrayList<>();
        // Each entry passes resource faq_aN as the first argument and faq_qN as the second, for N
        // from 1 to 12, so this order must match the FaqModel constructor's parameters.
        faqModels.add(new FaqModel(context.getString(R.string.faq_a1),context.getString(R.string.faq_q1)));
        faqModels.add(new FaqModel(context.getString(R.string.faq_a2),context.getString(R.string.faq_q2)));
        faqModels.add(new FaqModel(context.getString(R.string.faq_a3),context.getString(R.string.faq_q3)));
        faqModels.add(new FaqModel(context.getString(R.string.faq_a4),context.getString(R.string.faq_q4)));
        faqModels.add(new FaqModel(context.getString(R.string.faq_a5),context.getString(R.string.faq_q5)));
        faqModels.add(new FaqModel(context.getString(R.string.faq_a6),context.getString(R.string.faq_q6)));
        faqModels.add(new FaqModel(context.getString(R.string.faq_a7),context.getString(R.string.faq_q7)));
        faqModels.add(new FaqModel(context.getString(R.string.faq_a8),context.getString(R.string.faq_q8)));
        faqModels.add(new FaqModel(context.getString(R.string.faq_a9),context.getString(R.string.faq_q9)));
        faqModels.add(new FaqModel(context.getString(R.string.faq_a10),context.getString(R.string.faq_q10)));
        faqModels.add(new FaqModel(context.getString(R.string.faq_a11),context.getString(R.string.faq_q11)));
        faqModels.add(new FaqModel(context.getString(R.string.faq_a12),context.getString(R.string.faq_q12)));
        if (callback != null) {
            callback.onLoaded(faqModels);
        }
    }
}
