/*
 * Carries a captured Bitmap as a kind of BSSGScreenshot.
 */
package com.tencent.bugsubmit.sgame.bean

import android.graphics.Bitmap

class BSSGBitmapScreenshot(val bitmap: Bitmap):BSSGScreenshot()
