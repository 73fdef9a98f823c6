package com.tencent.grobot.nb.pack;

interface PackListener {

    int CODE_SUCCESS = 0;
    int CODE_DATA_ERROR = -1;

    /**
     * 获取最新包信息回调
     *
     * @param errorCode 成功为 CODE_SUCCESS，错误为负数
     * @param info      包信息，errorCode不为零时，为空
     * @param isForce   接口是否强制更新，true 强制更新, false 非强制更新
     */
    void onReceivePackInfo(IPackLoader loader, int errorCode, PackageInfo info, boolean isForce);

}
