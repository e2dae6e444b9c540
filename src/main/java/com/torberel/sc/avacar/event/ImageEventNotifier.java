/*
 * Shared java.util.Observable for photo updates: notifyImage sends an IndexedValue tagged 8 that
 * carries the Bitmap, while notifyImageReset and notifyImageSaved send tags 9 and 10 with no
 * value. Each call marks the observable changed before notifying, since delivery is skipped
 * otherwise. Observers run synchronously on the caller's thread.
 */
package com.torberel.sc.avacar.event;

import android.graphics.Bitmap;

import com.torberel.sc.avacar.model.IndexedValue;

import java.util.Observable;

/**
 *  用来通知照片更新的事件
 */
public class ImageEventNotifier extends Observable {
    private static ImageEventNotifier instance = new ImageEventNotifier();

    public static ImageEventNotifier getInstance() {
        if (null == instance) {
            instance = new ImageEventNotifier();
        }
        return instance;
    }

    public void notifyImage(Bitmap bitmap) {
        setChanged();

        IndexedValue indexedValue = new IndexedValue();
        indexedValue.index = 8;
        indexedValue.value = bitmap;

        notifyObservers(indexedValue);
    }

    public void notifyImageReset() {
        setChanged();

        IndexedValue indexedValue = new IndexedValue();
        indexedValue.index = 9;

        notifyObservers(indexedValue);
    }

    public void notifyImageSaved() {
        setChanged();

        IndexedValue indexedValue = new IndexedValue();
        indexedValue.index = 10;

        notifyObservers(indexedValue);
    }
}
