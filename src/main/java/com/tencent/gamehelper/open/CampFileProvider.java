package com.tencent.gamehelper.open;

import androidx.core.content.FileProvider;

/**
 * 此类继承自FileProvider
 */
public class CampFileProvider extends FileProvider {
}
