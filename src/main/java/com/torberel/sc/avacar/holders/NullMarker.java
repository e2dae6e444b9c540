/*
 * Has no members, so instances differ only by identity, never by state.
 */
package com.torberel.sc.avacar.holders;

public class NullMarker {
}
