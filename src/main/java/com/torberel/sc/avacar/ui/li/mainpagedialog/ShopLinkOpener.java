/*
 * Opens a fixed item page in one of two installed apps through an ACTION_VIEW intent on an
 * app-scheme address. The address strings are built when the object is created by joining fixed
 * shop and item ids into URL text. openJdItem and openTaobaoItem each check that the matching
 * package is installed before starting the intent.
 */
package com.torberel.sc.avacar.ui.li.mainpagedialog;

import android.content.Intent;
import android.net.Uri;

import com.torberel.sc.avacar.MyApplication;
import com.torberel.sc.avacar.util.AppInfoUtil;

public class ShopLinkOpener {
    /**
     * These ids are spliced into the address strings below by the field initializers. Changing an
     * id afterwards does not rebuild those strings.
     */
    private String jdShopId = "682040";
    private String jdSkuId = "28782223659";
    private String taobaoShopId = "106763467";
    private String taobaoItemId = "570807041857";

    /**
     * 淘宝APP店铺地址
     */
    private String taobaoShopAppUrl = "taobao://shop.m.taobao.com/shop/shop_index.htm?shop_id="
            + taobaoShopId;

    /**
     * 淘宝H5店铺地址
     */
    private String taobaoShopWebUrl = "https://shop.m.taobao.com/shop/shop_index.htm?shop_id="
            + taobaoShopId;

    /**
     * 京东APP店铺地址
     */
    private String jdShopAppUrl = "openApp.jdMobile://virtual?params="
            + "{\"category\":\"jump\",\"des\":\"jshopMain\","
            + "\"shopId\":\"" + jdShopId
            + "\",\"sourceType\":\"M_sourceFrom\",\"sourceValue\":\"dp\"}";

    /**
     * 京东H5店铺地址
     */
    private String jdShopWebUrl = "http://shop.m.jd.com/?shopId=" + jdShopId;

    /**
     * 淘宝APP商品地址
     */
    private String taobaoItemAppUrl = "taobao://item.taobao.com/item.htm?id=" +
            taobaoItemId;
    /**
     * 淘宝H5商品地址
     */
    private String taobaoItemWebUrl = "https://item.taobao.com/item.htm?id=" + taobaoItemId;

    /**
     * 京东APP商品地址
     */
    private String jdItemAppUrl = "openApp.jdMobile://virtual?params"
            + "={\"category\":\"jump\",\"des\":\"productDetail\","
            + "\"skuId\":\"" + jdSkuId + "\",\"sourceType\":\"JSHOP_SOURCE_TYPE\","
            + "\"sourceValue\":\"JSHOP_SOURCE_VALUE\"}";

    /**
     * 京东H5商品地址
     */
    private String jdItemWebUrl = "https://item.m.jd.com/product/" + jdSkuId
            + ".html";

    /**
     * 京东应用包名
     */
    private String jdPackageName = "com.jingdong.app.mall";

    /**
     * 淘宝应用包名
     */
    private String taobaoPackageName = "com.taobao.taobao";

    public void openJdItem() {
        // When the package is not installed, the method returns without starting anything.
        if (AppInfoUtil.isPackageInstalled(jdPackageName)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(jdItemAppUrl));

            // The context is the application, not an Activity, so FLAG_ACTIVITY_NEW_TASK is needed
            // for startActivity to succeed.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // If no installed activity accepts the address, startActivity throws
            // ActivityNotFoundException, which is not caught here.
            MyApplication.getAppContext().startActivity(intent);
        }
    }

    public void openTaobaoItem() {
        // Same package check as openJdItem, using the package and address named by the taobao
        // fields.
        if (AppInfoUtil.isPackageInstalled(taobaoPackageName)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(taobaoItemAppUrl));

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MyApplication.getAppContext().startActivity(intent);
        }
    }
}
