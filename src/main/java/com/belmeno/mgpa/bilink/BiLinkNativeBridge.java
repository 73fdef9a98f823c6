package com.belmeno.mgpa.bilink;

/**
 * Cpp层获取数据的桥接类
 */
public class BiLinkNativeBridge {

    /**
     * 加载native库
     */
    static {
        // Runs once on first use of the class. A missing library throws UnsatisfiedLinkError, and
        // the native methods cannot be called.
        System.loadLibrary("tgpalink");
    }

    /**
     * 提供给Android层回调信息给游戏层的接口
     *
     * @param info 要提供给游戏层的info
     */
    public static native void notifyBiLinkInfoToGame(String info);

    /**
     * 提供给Android层回调信息给游戏层的V2接口，带有errorCode,errorMsg参数
     *
     * @param type       类型
     * @param code       回调code
     * @param threadMode 线程模式
     * @param info       info
     * @param errorCode  错误码
     * @param errorMsg   错误信息
     */
    public static native void notifyBiLinkInfoToGameV2(int type, int code, int threadMode, String info, String errorCode, String errorMsg);

    /**
     * 获取本SO文件中bilink版本
     *
     * @return bilink版本
     */
    public static native String getNativeVersionName();
}
