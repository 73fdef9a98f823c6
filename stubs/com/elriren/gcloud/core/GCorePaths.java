/*
 * Stand-in for the GCloud core's path record (com.elriren.gcloud.core.GCorePaths), handed to the
 * native side: the app, cache and data folders.
 */
package com.elriren.gcloud.core;

public class GCorePaths {
    public String AppPath;
    public String CachePath;
    public String DataPath;
}
