/*
 * Declares an empty final class with no fields or methods.
 */
package com.tencent.bugsubmit.sgame.core.service;

public final class BSSGGameAidlService$1$$ExternalSyntheticBackport0 {
}
