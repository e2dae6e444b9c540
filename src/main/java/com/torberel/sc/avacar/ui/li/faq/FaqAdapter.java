/*
 * Binds each FaqModel to an FAQItem view created in code, with que as the title, ans as the
 * message, and folding turned off. The adapter reads the list passed to its constructor directly,
 * so a caller's changes show up after a notify call.
 */
package com.torberel.sc.avacar.ui.li.faq;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.torberel.sc.avacar.bean.FaqModel;
import com.torberel.sc.avacar.views.FAQItem;

import java.util.List;

public class FaqAdapter extends RecyclerView.Adapter {
    private List<FaqModel> faqs;

    public FaqAdapter(List<FaqModel> faqs) {
        this.faqs = faqs;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // This cast holds because onCreateViewHolder only ever returns a FaqViewHolder.
        bindHolder((FaqViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public FaqViewHolder createHolder(ViewGroup parent, int viewType) {
        return new FaqViewHolder(new FAQItem(parent.getContext()));
    }

    public void bindHolder(FaqViewHolder holder, int position) {
        FaqModel fm = faqs.get(position);
        holder.item.setTitle(fm.que);
        holder.item.setMsg(fm.ans);
        holder.item.setCanFold(false);
    }

    @Override
    public int getItemCount() {
        return faqs.size();
    }

    static class FaqViewHolder extends RecyclerView.ViewHolder {

        private FAQItem item;

        FaqViewHolder(View itemView) {
            super(itemView);
            // The cast relies on createHolder always passing an FAQItem as the item view.
            item = (FAQItem) itemView;
        }
    }
}
