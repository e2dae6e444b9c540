/*
 * Declares no members, so instances carry only their type and identity.
 */
package com.torberel.sc.avacar.holders;

public class EmptyMarker {
}
