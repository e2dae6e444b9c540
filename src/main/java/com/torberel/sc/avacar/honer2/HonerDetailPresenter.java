/*
 * Contract for honer detail: three calls fetch by token and year, each sending results to a
 * different view method, and two turn fetched data into display rows.
 */
package com.torberel.sc.avacar.honer2;

import com.torberel.sc.avacar.net.entity.honer.HonerAll;
import com.torberel.sc.avacar.net.entity.honer.HonerDetailResp;
import com.torberel.sc.avacar.table.greendao.model.HonerDetail;

import java.util.List;

public interface HonerDetailPresenter {
    void loadDetail(String token, String year);

    List<HonerDetail> buildDetailListFromAll(HonerAll all, HonerDetailResp.HonerDetailData data);

    void updateDetail(String token, String year);

    List<HonerDetail> buildDetailListFromDetail(HonerDetail last, HonerDetailResp.HonerDetailData data);

    void refreshDetail(String token, String year);
}
