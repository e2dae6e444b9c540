/*
 * Shared java.util.Observable that pushes Honer data to observers registered on getInstance().
 * notifyOil, notifyMileage and notifyCarStat wrap their payload in an IndexedValue tagged 5, 6 and
 * 7. notifyEvent instead sends a Slot holding only a position, so observers must check the
 * argument's type before reading an index. Each method sets the changed flag first, because
 * Observable skips delivery otherwise and clears the flag after notifying.
 */
package com.torberel.sc.avacar.event;

import com.torberel.sc.avacar.model.IndexedValue;
import com.torberel.sc.avacar.model.Slot;
import com.torberel.sc.avacar.net.entity.honer.HonerCarStat;
import com.torberel.sc.avacar.net.entity.honer.HonerMileage;
import com.torberel.sc.avacar.net.entity.honer.HonerOil;

import java.util.Observable;

/**
 * 用来通知自定义的事件
 *
 */

public class HonerEventNotifier extends Observable {
    private static HonerEventNotifier instance = new HonerEventNotifier();

    public static HonerEventNotifier getInstance() {
        if (null == instance) {
            instance = new HonerEventNotifier();
        }
        return instance;
    }

    public void notifyOil(HonerOil honerOil) {
        setChanged();

        IndexedValue indexedValue = new IndexedValue();
        indexedValue.index = 5;
        indexedValue.value = honerOil;

        notifyObservers(indexedValue);
    }

    public void notifyMileage(HonerMileage honerMileage) {
        setChanged();

        IndexedValue indexedValue = new IndexedValue();
        indexedValue.index = 6;
        indexedValue.value = honerMileage;

        notifyObservers(indexedValue);
    }

    public void notifyCarStat(HonerCarStat honerCarStat) {
        setChanged();

        IndexedValue indexedValue = new IndexedValue();
        indexedValue.index = 7;
        indexedValue.value = honerCarStat;

        notifyObservers(indexedValue);
    }

    public void notifyEvent(int position) {
        setChanged();

        // Unlike the other methods here, the payload is a Slot rather than an IndexedValue.
        Slot slot = new Slot();
        slot.position = position;

        notifyObservers(slot);
    }
}
