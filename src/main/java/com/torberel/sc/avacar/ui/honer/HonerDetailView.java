/*
 * Callback for an honor detail screen: it passes the same HonerDetailData to the body, header and
 * footer methods, and onDetailLoaded signals that loading has ended.
 */
package com.torberel.sc.avacar.ui.honer;

import com.torberel.sc.avacar.net.entity.honer.HonerDetailResp;
import com.torberel.sc.avacar.ui.ApiCallback;

public interface HonerDetailView extends ApiCallback {
    void showDetail(HonerDetailResp.HonerDetailData honerData);

    void showDetailHeader(HonerDetailResp.HonerDetailData honerData);

    void showDetailFooter(HonerDetailResp.HonerDetailData honerData);

    void onDetailLoaded();
}
