package com.torberel.sc.avacar.net.config;

import b.a.g_2;

public class RxSchedulers {

    /**
     * Maps an upstream of T to one of T, so items pass through unchanged. One generic method
     * serves every element type.
     */
    public static <T> g_2<T, T> applySchedulers() {

        return upstream -> upstream.b(b.a.g.a_2.a())
                .a(b.a.a.b.a_2.a());
    }
}
