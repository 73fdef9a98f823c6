/*
 * Persistent debug switches stored in the SDK's SharedPreferences through
 * GRobotApplication.self(). Setters write with commit, and getters read with false as the default.
 * XYEnterManager.showNBView ORs isNBDebug, isLocalDebug and isNewActivityDebug with the matching
 * game parameters, so a switch can only turn a mode on.
 */
package com.tencent.grobot.common;

import com.tencent.grobot.GRobotApplication;

public class Debug
{
    public static final String DEBUG_NB_KEY = "DEBUG_NB_KEY";
    public static final String DEBUG_LOCAL_KEY = "DEBUG_LOCAL_KEY";
    public static final String DEBUG_LOG_KEY = "DEBUG_LOG_KEY";
    public static final String DEBUG_NEWACTIVITY_KEY = "DEBUG_NEWACTIVITY_KEY";

    /**
     * Accepts text of the form "xydebug:switch:state" with exactly three colon-separated parts and
     * switch nb, local, log or newact; any state other than "enable" turns the switch off.
     * Example: "xydebug:log:enable" gives setLog(true), "xydebug:log:on" gives setLog(false), and
     * "xydebug:log" or an unknown switch changes nothing.
     */
    public static void debug(String text)
    {
        String[] splits = text.split(":");
        if (splits.length == 3 && splits[0].equals("xydebug"))
        {
            if (splits[1].equals("nb"))
            {
                setNBDebug(splits[2].equals("enable") ? true : false);
            }
            else if (splits[1].equals("local"))
            {
                setLocalDebug(splits[2].equals("enable") ? true : false);
            }
            else if (splits[1].equals("log"))
            {
                setLog(splits[2].equals("enable") ? true : false);
            }
            else if (splits[1].equals("newact"))
            {
                setNewActivityDebug(splits[2].equals("enable") ? true : false);
            }
        }
    }

    public static void setNBDebug(boolean enable)
    {
        // commit writes synchronously, so a following isNBDebug read sees the new value.
        com.tencent.up.nb.common.FuncUtils.getSharedPreferences(GRobotApplication.self()).edit().putBoolean(DEBUG_NB_KEY, enable).commit();
    }

    public static void setLocalDebug(boolean enable)
    {
        com.tencent.up.nb.common.FuncUtils.getSharedPreferences(GRobotApplication.self()).edit().putBoolean(DEBUG_LOCAL_KEY, enable).commit();
    }

    public static void setLog(boolean enable)
    {
        com.tencent.up.nb.common.FuncUtils.getSharedPreferences(GRobotApplication.self()).edit().putBoolean(DEBUG_LOG_KEY, enable).commit();
    }

    public static void setNewActivityDebug(boolean enable)
    {
        com.tencent.up.nb.common.FuncUtils.getSharedPreferences(GRobotApplication.self()).edit().putBoolean(DEBUG_NEWACTIVITY_KEY, enable).commit();
    }

    public static boolean isNBDebug()
    {
        return com.tencent.up.nb.common.FuncUtils.getSharedPreferences(GRobotApplication.self()).getBoolean(DEBUG_NB_KEY, false);
    }

    public static boolean isLocalDebug()
    {
        return com.tencent.up.nb.common.FuncUtils.getSharedPreferences(GRobotApplication.self()).getBoolean(DEBUG_LOCAL_KEY, false);
    }

    public static boolean isLog()
    {
        return com.tencent.up.nb.common.FuncUtils.getSharedPreferences(GRobotApplication.self()).getBoolean(DEBUG_LOG_KEY, false);
    }

    public static boolean isNewActivityDebug()
    {
        return com.tencent.up.nb.common.FuncUtils.getSharedPreferences(GRobotApplication.self()).getBoolean(DEBUG_NEWACTIVITY_KEY, false);
    }

}
