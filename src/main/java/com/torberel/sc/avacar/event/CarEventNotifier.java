/*
 * Shared java.util.Observable that broadcasts car status changes as IndexedValue objects carrying
 * only an index, 3 or 4, with no value. Observers registered on getInstance() tell the two
 * notifications apart by that index.
 */
package com.torberel.sc.avacar.event;

import com.torberel.sc.avacar.model.IndexedValue;

import java.util.Observable;

/**
 * 用来通知车信息发现的改变
 *
 */

public class CarEventNotifier extends Observable {

    private static CarEventNotifier instance = new CarEventNotifier();

    public static CarEventNotifier getInstance() {
        if (null == instance) {
            instance = new CarEventNotifier();
        }
        return instance;
    }

    /**
     * 车信发现A发生了变动
     */
    public void notifyStatusA() {
        // setChanged must come first, because Observable's notifyObservers delivers nothing unless
        // the changed flag is set.
        setChanged();

        IndexedValue value = new IndexedValue();
        value.index = 3;

        notifyObservers(value);
    }

    /**
     * 车信发现B发生了变动
     */
    public void notifyStatusB() {
        setChanged();

        IndexedValue value = new IndexedValue();
        value.index = 4;

        notifyObservers(value);
    }
}
