/*
 * Callback that receives a file list, passed as a raw ArrayList, once it is ready.
 */
package com.belmeno.mgpa.bilink.base;

import java.util.ArrayList;

public interface OnDevicesListener {
    public void onFileListReady(ArrayList fileList);
}
