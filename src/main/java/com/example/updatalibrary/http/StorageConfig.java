/*
 * Exposes the absolute path of the primary external storage directory as a shared constant.
 */
package com.example.updatalibrary.http;

import android.os.Environment;

/**
 *
 * 配置文件夹
 */

public interface StorageConfig {

    String externalStorageDir = Environment.getExternalStorageDirectory().getAbsolutePath();
}
