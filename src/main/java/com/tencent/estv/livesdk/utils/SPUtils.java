/*
 * Stores and reads strings, ints, longs and booleans in one private SharedPreferences file named
 * by SPTAG, and uses that store to look up today's anti-addiction popup count for the current
 * user. Writers either post the commit to ThreadPoolManager and return at once, or commit on the
 * caller's thread. Readers run synchronously on the caller's thread. Because the async writers
 * return before the value is stored, a read made right after one of them can still see the old
 * value.
 */
package com.tencent.estv.livesdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tencent.estv.livesdk.pluginproc.InitData;
import com.tencent.tga.tlog.TLog;

import java.text.SimpleDateFormat;

public class SPUtils {
    /**
     * Every method opens the preferences file by this name at call time. The field is public and
     * not final, so reassigning it sends all later reads and writes to another file.
     */
    public static String SPTAG = "ShadowPlugin_shadow-app_live_file";
    /**
     * Key holding the three-part string that SPGetAdultLimit parses.
     */
    public static String ANTI_ADDICTION_POP_LIMIT = "anti_addiction_pop_limit";
    public static String DEBUG_CONFIG_IN_GAME= "debug_config_in_game";

    /**
     * Runs the write on the pool and returns immediately. commit() blocks only the worker thread,
     * and any exception is printed there, so the caller never learns whether the value was saved.
     */
    public static void SPSaveString(final Context context, final String key, final String value) { // 保存String
        ThreadPoolManager.getInstance().executeRunnable(new Runnable() {
            @Override public void run() {
                try {
                    SharedPreferences filePre = context.getSharedPreferences(SPTAG,
                            Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = filePre.edit();
                    editor.putString(key, value);
                    editor.commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same write as SPSaveString but done on the calling thread, so once this returns the value is
     * already stored and visible to SPGetString.
     */
    public static void SPSaveStringInMain(final Context context, final String key, final String value) { // 保存String
        try {
            SharedPreferences filePre = context.getSharedPreferences(SPTAG,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = filePre.edit();
            editor.putString(key, value);
            editor.commit();  // 同步保存
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String SPGetString(Context context, String key) {
        // A missing key yields an empty string, not null, so callers cannot tell an absent key
        // from a stored empty value.
        return SPGetString(context, key, "");
    }


    /**
     * Unlike the writers, this has no try/catch: if the key holds a non-String value,
     * SharedPreferences throws ClassCastException to the caller.
     */
    public static String SPGetString(Context context, String key, String def) {
        SharedPreferences data = context.getSharedPreferences(SPTAG, Context.MODE_PRIVATE);
        return data.getString(key, def);
    }


    /**
     * Unlike the String, long and boolean writers, this default form commits synchronously on the
     * calling thread.
     */
    public static void SPSaveInt(final Context context, final String key, final int value) { // 保存int
      SPSaveInt(context, key, value, false);
    }

    public static void SPSaveInt(final Context context, final String key, final int value, boolean useThread) { // 保存int
        // When useThread is true the same synchronous helper runs on the pool instead, so both
        // paths share one write and error-handling routine.
        if(useThread) {
            ThreadPoolManager.getInstance().executeRunnable(new Runnable() {
                @Override
                public void run() {
                    SPSaveIntNoThread(context, key, value);
                }
            });
        }
        else {
            SPSaveIntNoThread(context, key, value);
        }
    }
    public static void SPSaveIntNoThread(final Context context, final String key, final int value) { // 保存int
        try {
            SharedPreferences filePre = context.getSharedPreferences(SPTAG, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = filePre.edit();
            editor.putInt(key, value);
            editor.commit();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public static int SPGetInt(Context context, String key) {
        // Missing keys give 0, so a stored 0 and an absent key look the same.
        return SPGetInt(context, key, 0);
    }

    public static int SPGetInt(Context context, String key, int def) {
        SharedPreferences data = context.getSharedPreferences(SPTAG, Context.MODE_PRIVATE);
        return data.getInt(key, def);
    }


    /**
     * Always asynchronous, like SPSaveString; no synchronous long writer exists in this class.
     */
    public static void SPSaveLong(final Context context, final String key, final long value) { // 保存long
        ThreadPoolManager.getInstance().executeRunnable(new Runnable() {
            @Override
            public void run() {
                try {
                    SharedPreferences filePre = context.getSharedPreferences(SPTAG,
                            Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = filePre.edit();
                    editor.putLong(key, value);
                    editor.commit();
                }catch(Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static long SPGetLong(Context context, String key) {
        return SPGetLong(context, key, 0L);
    }

    public static long SPGetLong(Context context, String key, long def) {
        SharedPreferences data = context.getSharedPreferences(SPTAG, Context.MODE_PRIVATE);
        return data.getLong(key, def);
    }

    /**
     * Always asynchronous as well, so a following SPGetBool may still return the previous value.
     */
    public static void SPSaveBool(final Context context, final String key, final boolean value) { // 保存bool
        ThreadPoolManager.getInstance().executeRunnable(new Runnable() {
            @Override
            public void run() {
                try {
                    SharedPreferences filePre = context.getSharedPreferences(SPTAG,
                            Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = filePre.edit();
                    editor.putBoolean(key, value);
                    editor.commit();
                }catch(Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    public static boolean SPGetBool(Context context, String key) {
        return SPGetBool(context, key, false);
    }

    public static boolean SPGetBool(Context context, String key, boolean def) {
        SharedPreferences data = context.getSharedPreferences(SPTAG, Context.MODE_PRIVATE);
        return data.getBoolean(key, def);
    }

    // 读取当日当前用户的防沉迷弹窗限制，格式: 日期;openId;次数
    public static int SPGetAdultLimit(Context mContext) {
        // Starts at 0 and changes only when every check below passes, so any mismatch or error
        // returns 0.
        int adultLimit = 0;
        try {
            String temp = SPUtils.SPGetString(mContext, SPUtils.ANTI_ADDICTION_POP_LIMIT);
            TLog.i("SPUtils", "adultLimit：" + temp);
            if (!TextUtils.isEmpty(temp)) {
                // A new formatter is built per call and uses the device's default time zone, so
                // "today" follows the local calendar date.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                String nowCurrentTime = formatter.format(System.currentTimeMillis());
                // String.split drops trailing empty pieces, so a value like "d;id;" gives two
                // parts and fails the length check.
                String[] tempsn = temp.split(";");
                // All three parts must match. If the first part equals today's formatted date, the
                // second equals the current openId and the third is "3", the result is 3; an entry
                // from another day or another user gives 0. A null openId throws inside this
                // condition and is caught below.
                if (tempsn.length == 3 && nowCurrentTime.equals(tempsn[0])
                        && InitData.getInstance().initParamBean.openId.equals(tempsn[1])) {
                    // A non-numeric count throws NumberFormatException, which the empty catch
                    // swallows, leaving 0.
                    adultLimit = Integer.parseInt(tempsn[2]);
                }
            }
        } catch (Exception e) {

        }
        return adultLimit;
    }


}
