/*
 * Empty final class with no fields, methods or constructors.
 */
package com.belmeno.mgpa.turborx.base;

public final class ExceptionModeCompanion {
}
