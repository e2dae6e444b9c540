package com.torberel.sc.avacar;

import com.b.a.a.b_2;

/**
 * Empty subclass of {@link b_2}, passed to the SDK that
 * {@link MyApplication} starts during onCreate.
 *
 *@see b_2
 *@see MyApplication
 */
public class AppLibraryBase extends b_2 {
}
