/*
 * Process-wide java.util.Observable for app events; callers get the eagerly created shared
 * instance and register observers on it.
 */
package com.torberel.sc.avacar.event;

import java.util.Observable;

/**
 * 用来通知App相关事件
 */
public class AppEventNotifier extends Observable {

    private static AppEventNotifier instance = new AppEventNotifier();

    public static AppEventNotifier getInstance() {
        if (null == instance) {
            instance = new AppEventNotifier();
        }
        return instance;
    }

}
