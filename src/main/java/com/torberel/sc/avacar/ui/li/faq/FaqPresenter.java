/*
 * Loads the FAQ entries from a FaqRepository when attach is called and passes non-null results to
 * the view. The view is held only through a WeakReference, so the presenter does not keep the
 * screen alive, and detach clears that reference.
 */
package com.torberel.sc.avacar.ui.li.faq;

import com.torberel.sc.avacar.bean.FaqModel;

import java.lang.ref.WeakReference;
import java.util.List;

public class FaqPresenter {

    private WeakReference<FaqView> view;

    public FaqPresenter(FaqView view) {
        this.view = new WeakReference<>(view);
    }

    public void detach() {
        if (view != null) {
            view.clear();
        }
    }

    public void attach() {
        repository.loadFaqs(new FaqRepository.Callback() {
            @Override
            public void onLoaded(List<FaqModel> faqs) {
                if (faqs != null) {
                    view.get().showFaqs(faqs);
                }
            }
        });
    }

    private FaqRepository repository = new FaqRepository();
}
