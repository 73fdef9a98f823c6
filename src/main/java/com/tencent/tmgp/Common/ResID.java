/*
 * Looks up a resource ID by name, type and package, and when the lookup returns 0 it prints a
 * stack trace and exits the whole process with status -1.
 */
package com.tencent.tmgp.Common;

import android.content.res.Resources;

public class ResID
{
    public static int loadIdentifierResource(Resources res,String name,String defType,String defPackage)
    {
        int resID = res.getIdentifier(name, defType, defPackage);
        if (resID == 0)
        {
            Exception e=new Exception(String.format("Resource %s(type=%s, pkg=%s) is not found",name, defType, defPackage));
            e.printStackTrace();
            System.exit(-1);
        }
        return resID;
    }
}
