/*
 * Keeps a LinkPinView and its own LinkDeviceApiImpl, both set once in the constructor; the
 * interface it implements declares no methods, so this class has none either.
 */
package com.torberel.sc.avacar.linkdevice.impl2;

import com.torberel.sc.avacar.linkdevice.LinkDeviceApi;
import com.torberel.sc.avacar.linkdevice.impl.LinkDeviceApiImpl;
import com.torberel.sc.avacar.linkdevice2.LinkDevicePresenter;
import com.torberel.sc.avacar.ui.linkdevice.LinkPinView;

public class LinkDevicePresenterImpl implements LinkDevicePresenter {
    private LinkPinView view;
    private LinkDeviceApi service;

    public LinkDevicePresenterImpl(LinkPinView view) {
        this.view = view;
        this.service = new LinkDeviceApiImpl();
    }
}
