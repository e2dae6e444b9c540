package com.example.updatalibrary.callback;

import com.example.updatalibrary.Model.Version;

/**
 * 检查版本回调
 *
 */

public interface UpdateCallback {

    /**
     * @param result      result[0]是否有新版 result[1]是否强制更新
     * @param versionData 版本号数据
     */
    void onResult(boolean[] result, Version versionData);

    void onError(String msg);

}
