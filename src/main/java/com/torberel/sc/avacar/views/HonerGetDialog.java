/*
 * Cancelable dialog that shows an icon, a date and a description picked by a numeric type, and
 * reports its OK button through OkListener. The constructor does all the setup at once: it removes
 * the title, makes the background transparent, inflates the layout, and binds the views and the
 * button. As a result, showHonerInfo can be called right after construction.
 */
package com.torberel.sc.avacar.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.torberel.sc.avacar.R;

/**
 * 获得荣誉勋章对话框
 */

public class HonerGetDialog extends Dialog {

    private View contentView = null;
    protected Handler handler = new Handler();
    private Context context;
    private ImageView typeIcon;
    private TextView dateText;
    private TextView descText;
    private OkListener okListener;

    public HonerGetDialog(Context context) {
        super(context);
        this.context = context;
        Window window = getWindow();
        // requestFeature must come before the setContentView call below, or the framework throws.
        window.requestFeature(Window.FEATURE_NO_TITLE);// 去掉标题
        window.setBackgroundDrawable(new ColorDrawable());
        this.setCancelable(true);// 设置成可以取消
        // With a null context nothing is inflated, the view fields stay null, and showHonerInfo
        // cannot be used.
        if (context != null) {
            contentView = LayoutInflater.from(context).inflate(R.layout.dlg_honer_get, null);
            setContentView(contentView);
            bindViews();
            bindOkClick();
        }
    }


    private void bindViews() {
        typeIcon = contentView.findViewById(R.id.iv_honer_type);
        dateText = contentView.findViewById(R.id.tv_honer_date);
        descText = contentView.findViewById(R.id.tv_honer_desc);
    }

    public void showHonerInfo(int type, String date, String desc) {
        dateText.setText(date);
        // Types 1 and 2 insert desc into a format string, and type 3 uses fixed text and ignores
        // desc. Any other type shows the type-1 icon and leaves the description text as it was.
        switch (type) {
            case 1:
                typeIcon.setImageResource(R.mipmap.avacar_honer_get_oil);
                descText.setText(String.format(context.getString(R.string.avacar_honer_get_oil_desc), desc));
                break;
            case 2:
                typeIcon.setImageResource(R.mipmap.avacar_honer_get_mileage);
                descText.setText(String.format(context.getString(R.string.avacar_honer_get_mileage_desc_old), desc));
                break;
            case 3:
                typeIcon.setImageResource(R.mipmap.avacar_honer_get_carstat);
                descText.setText(R.string.avacar_honer_get_carstat_desc);
                break;
            default:
                typeIcon.setImageResource(R.mipmap.avacar_honer_get_oil);
                break;
        }
    }

    private void bindOkClick() {
        // The OK button only notifies the listener; it does not dismiss the dialog.
        findViewById(R.id.tv_ok).setOnClickListener(v -> {
            if (okListener != null) okListener.onOk();
        });
    }

    public void setOkListener(OkListener okListener) {
        this.okListener = okListener;
    }

    public interface OkListener {
        void onOk();
    }
}
