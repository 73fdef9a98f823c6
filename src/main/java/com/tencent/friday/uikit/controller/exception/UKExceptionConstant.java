package com.tencent.friday.uikit.controller.exception;

/**
 * Marks the toolkit's classes that report their faults through UKExceptionManager.
 */
public interface UKExceptionConstant {
}
