package com.belmeno.mgpa.bilink.transfer

import com.belmeno.mgpa.bilink.BiLinkTransferFileInfo
import com.belmeno.mgpa.bilink.base.AppContextProvider
import java.io.File
import java.io.FileInputStream
import java.io.InputStream

/**
 * Opens the source of a file to send: the app's assets when its filePathTag is "assets:", else
 * the file at its path.
 */
class PathTagHelper {
    companion object {
        private const val TAG_ASSETS = "assets:"

        /**
         * null when the file does not exist.
         */
        fun resolve(fileInfo: BiLinkTransferFileInfo): InputStream? {
            if (TAG_ASSETS == fileInfo.filePathTag) {
                return AppContextProvider.getAssetManager().open(fileInfo.filepath)
            }
            val file = File(fileInfo.filepath ?: return null)
            return if (file.isFile) FileInputStream(file) else null
        }
    }
}
