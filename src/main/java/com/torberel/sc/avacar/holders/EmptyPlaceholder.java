/*
 * Has no fields or methods; only type and identity tell instances apart.
 */
package com.torberel.sc.avacar.holders;

public class EmptyPlaceholder {
}
