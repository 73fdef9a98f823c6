/*
 * Empty final class that declares no fields or methods.
 */
package com.belmeno.mgpa.turborx.base;

public final class ReservedHolder {
}
