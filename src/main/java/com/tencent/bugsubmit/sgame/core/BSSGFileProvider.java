/*
 * Empty FileProvider subclass; all content-URI handling comes from the AndroidX FileProvider.
 */
package com.tencent.bugsubmit.sgame.core;

import androidx.core.content.FileProvider;

public class BSSGFileProvider extends FileProvider {
}
