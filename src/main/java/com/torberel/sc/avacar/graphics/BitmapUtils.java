package com.torberel.sc.avacar.graphics;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class BitmapUtils {

    public static byte[] compressToPng(Bitmap bmp, boolean recycle) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);

        // With recycle true, the bitmap cannot be drawn after this call.
        if (recycle) {
            bmp.recycle();
        }

        byte[] rawBytes = baos.toByteArray();
        try {
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rawBytes;
    }
}
