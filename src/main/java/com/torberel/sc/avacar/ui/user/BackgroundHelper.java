package com.torberel.sc.avacar.ui.user;

import android.widget.ImageView;

import com.torberel.sc.avacar.R;
import com.torberel.sc.avacar.util.ImageLoader;

/**
 * The full-screen background shared by the login, registration and password screens, loaded
 * through Glide so the large picture is scaled to the view.
 */
public class BackgroundHelper {

    public static void applyBackground(ImageView view) {
        ImageLoader.load(view, R.mipmap.avacar_login_bg);
    }
}
