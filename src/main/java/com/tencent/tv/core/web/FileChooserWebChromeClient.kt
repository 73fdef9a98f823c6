/*
 * Routes the web view's two file-chooser entry points to `FileChooseHelper` and forwards the
 * picked URIs to the page's `ValueCallback`. The older `openFileChooser` requests one image and
 * passes on only the first URI. `onShowFileChooser` passes on the whole array.
 */
package com.tencent.tv.core.web

import android.content.Context
import android.net.Uri
import com.tencent.common.log.tga.TLog
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import com.tencent.tv.core.log.TVLog

 open class FileChooserWebChromeClient constructor(private val context: Context?) :
    WebChromeClient() {

    private val mTAG = "FileChooserTAG"

    override fun openFileChooser(valueCallback: ValueCallback<Uri>?, acceptType: String, capture: String?) {
        TLog.e(mTAG, "openFileChooser")
        // When nothing is picked, `getOrNull` yields null and `valueCallback` never receives a
        // value.
        openFileChooserInner(false) { uris ->
            uris?.getOrNull(0)?.let {
                valueCallback?.onReceiveValue(it)
            }
        }
    }

    override fun onShowFileChooser(
        webView: WebView?,
        valueCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: FileChooserParams?
    ): Boolean {
        // Always single selection, because `fileChooserParams` is not read. On cancel the helper
        // sends an empty, non-null array, which is forwarded as is.
        openFileChooserInner {
            if (it != null) {
                valueCallback?.onReceiveValue(it)
            }
        }
        // Returning true tells the web view that the result will be delivered through
        // `valueCallback`.
        return true
    }


    private fun openFileChooserInner(
        multiple: Boolean = false,
        callback: (uris: Array<Uri>?) -> Unit
    ) {
        TLog.e(mTAG, "openFileChooserInner multiple = $multiple")
        // With a null context nothing opens and `callback` is never called.
        context?.let {
            FileChooseHelper.open(it, multiple, object : FileChooseHelper.OnFileChooseCallback {
                override fun onFileChosen(uris: Array<Uri>?) {
                    uris?.forEach {
                        TLog.e(mTAG, "onFileChosen uri = $it")
                    }
                    // Exceptions thrown by the page-side callback are logged here instead of
                    // escaping into `FileChooseHelper`'s result handling.
                    kotlin.runCatching {
                        callback(uris)
                    }.onFailure {
                        TVLog.e(mTAG, "open exception", it)
                    }
                }
            })
        }

    }

}
