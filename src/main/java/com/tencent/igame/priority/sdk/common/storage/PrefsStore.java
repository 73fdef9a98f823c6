/*
 * Reads and writes values in SharedPreferences files, choosing each key's file through
 * PrefNames.toInfoName and keeping every value as an encrypted string through StoredValue. It
 * holds the application context only weakly. init must run before other calls, because getPrefs
 * dereferences the reference without a null check, while getSetting tolerates a missing one. Once
 * the context has been collected, reads log and return the default and writes log and do nothing.
 */
package com.tencent.igame.priority.sdk.common.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.igame.priority.sdk.common.exception.ContextException;
import com.tencent.igame.priority.sdk.common.logging.PrivilegeLog;

import java.lang.ref.WeakReference;
import java.util.Map;

public class PrefsStore {
    private static WeakReference contextRef;

    private static SharedPreferences getPrefs(String name) throws ContextException {
        Context context = (Context) contextRef.get();
        if (context == null) {
            throw new ContextException();
        }
        // MODE_MULTI_PROCESS lets writes made by another process of the app be picked up when the
        // preferences are fetched again.
        return context.getSharedPreferences(name, Context.MODE_MULTI_PROCESS);
    }

    public static StoredValue get(String key) {
        return get(key, "");
    }

    public static StoredValue get(String key, Object defVal) {
        // A missing key, or a stored value that is not a string, leaves the default in place; a
        // string is decrypted by setFrom.
        StoredValue storedValue = new StoredValue(defVal);
        try {
            Map map = getPrefs(PrefNames.toInfoName(key)).getAll();
            if (map != null) {
                storedValue.setFrom(map.get(key), defVal);
            }
        } catch (ContextException e) {
            PrivilegeLog.logException(e);
        }
        return storedValue;
    }

    public static void init(Context context)
    {
        if (context != null)
            contextRef = new WeakReference<>(context.getApplicationContext());
    }

    /**
     * Starts the store name ("temp" or "priority") afresh by emptying its file: IGamePriority does
     * so for "temp" at init and for "priority" when the game clears the SDK's data.
     */
    public static void setStoreName(String name)
    {
        clear(PrefNames.toInfoName(name));
    }

    /**
     * A setting of the app: the meta-data of that name in the manifest's application element, or
     * defaultValue when there is none.
     */
    public static String getSetting(String name, String defaultValue)
    {
        Context context = contextRef == null ? null : (Context) contextRef.get();
        if (context != null) {
            try {
                Bundle metaData = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
                if (metaData != null && metaData.get(name) != null) {
                    // String.valueOf turns non-string meta-data, such as a number, into its text.
                    return String.valueOf(metaData.get(name));
                }
            } catch (PackageManager.NameNotFoundException e) {
                PrivilegeLog.logException(e);
            }
        }
        return defaultValue;
    }

    public static void clear(String name)
    {
        try
        {
            SharedPreferences.Editor editor = getPrefs(name).edit();
            editor.clear();
            // apply empties the preferences in memory at once and writes the file to disk
            // asynchronously.
            editor.apply();
        }
        catch (ContextException e)
        {
            PrivilegeLog.logException(e);
        }
    }

    public static void put(String key, Object value)
    {
        try
        {
            SharedPreferences.Editor editor = getPrefs(PrefNames.toInfoName(key)).edit();
            // Every value is stored as an encrypted string: booleans as "1" or "0", integers and
            // longs as decimal text. A value of any other type is not written, though apply still
            // runs.
            if ((value instanceof String))
                editor.putString(key, StoredValue.encrypt((String)value));
            else if ((value instanceof Boolean))
                editor.putString(key, StoredValue.encrypt((Boolean)value ? "1" : "0"));
            else if ((value instanceof Integer))
                editor.putString(key, StoredValue.encrypt(String.valueOf(value)));
            else if ((value instanceof Long))
                editor.putString(key, StoredValue.encrypt(String.valueOf(value)));
            editor.apply();
        } catch (ContextException e) {
            PrivilegeLog.logException(e);
        }
    }
}
