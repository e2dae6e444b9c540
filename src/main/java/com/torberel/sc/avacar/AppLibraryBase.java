package com.torberel.sc.avacar;

import com.github.moduth.blockcanary.BlockCanaryContext;

/**
 * Empty subclass of {@link BlockCanaryContext}, passed to the SDK that
 * {@link MyApplication} starts during onCreate.
 *
 *@see BlockCanaryContext
 *@see MyApplication
 */
public class AppLibraryBase extends BlockCanaryContext {
}
