/*
 * Shows a fixed list of question-and-answer entries in a vertical RecyclerView, with a title and a
 * back button that closes the screen. initViews builds the views and the adapter first, then
 * creates the presenter and calls attach, which delivers the entries to showFaqs. The activity and
 * the adapter share one list instance, so a refresh changes that list's contents in place and then
 * notifies the adapter. onDestroy detaches the presenter.
 */
package com.torberel.sc.avacar.ui.li.faq;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.torberel.sc.avacar.R;
import com.torberel.sc.avacar.bean.FaqModel;
import com.torberel.sc.avacar.ui.base.BaseLocationActivity;

import java.util.ArrayList;
import java.util.List;

public class FAQActivity extends BaseLocationActivity implements View.OnClickListener, FaqView {
    private RecyclerView recyclerView;
    private FaqAdapter adapter;
    /**
     * This is the same list object handed to the adapter in initAdapter, so it must be changed in
     * place and never reassigned, or the adapter stops seeing updates.
     */
    private List<FaqModel> faqs;

    private FaqPresenter presenter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_faq;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        initRecyclerView();
        initTitle();
        initBackButton();
        initAdapter();

        // init MVP
        presenter = new FaqPresenter(this);
        // This must run after initAdapter, because attach calls showFaqs synchronously and that
        // method uses faqs and adapter.
        presenter.attach();
    }

    private void initAdapter() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        faqs = new ArrayList<>();
        adapter = new FaqAdapter(faqs);
        recyclerView.setAdapter(adapter);
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.rv);
    }

    private void initBackButton() {
        findViewById(R.id.tv_back).setOnClickListener(this);
    }

    private void initTitle() {
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.avacar_personal_setting_help);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                this.finish();
                break;
            default:
                break;
        }
    }

    /**
     * Receives the FAQ list from the presenter.
     *
     * @param model A collection of {@link FaqModel} which contains data itself.
     */
    @Override
    public void showFaqs(List<FaqModel> model) {
        if (model == null) {
            return;
        }
        // The list is cleared before filling, so a repeated delivery replaces the entries instead
        // of duplicating them; a null list returns early and keeps the current content.
        faqs.clear();
        faqs.addAll(model);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.detach();
    }
}
