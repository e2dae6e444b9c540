/*
 * Empty contract that declares no methods, so implementers provide nothing.
 */
package com.torberel.sc.avacar.linkdevice2;

public interface LinkDevicePresenter {
}
