/*
 * Prepends a directory to the native library search path of a class loader by rewriting the
 * loader's internal fields through reflection. installNativeLibraryPath chooses one of four inner
 * strategies by SDK level and, on some levels, retries with an older one when the newer one
 * throws. V25 and V23 rebuild nativeLibraryPathElements through the one-argument or three-argument
 * makePathElements. V14 replaces the nativeLibraryDirectories array, and V4 rewrites the libPath
 * string and the libraryPathElements list. Each strategy first drops an entry equal to the folder
 * before putting it first, so a repeated call moves the folder rather than listing it twice.
 */
package com.tencent.sgame.oodle;

import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LoadLibrary {
  // Puts the folder at the front of the class loader's native library search path,
  // using the reflection layout that matches the running SDK level.
  public static synchronized void installNativeLibraryPath(ClassLoader classLoader,
      File folder) throws Throwable {

    // A null or missing folder only logs and returns; the loader is left untouched.
    if (folder == null || !folder.exists()) {
      String path = folder != null ? folder.getPath() : "null";
      Log.i(SgameOodle.TAG,
          "InstallNativeLibraryPath: Folder " + path + " does not exist or is invalid");
      return;
    }

    Log.i(SgameOodle.TAG, "Installing native library path for SDK: " + Build.VERSION.SDK_INT);
    Log.i(SgameOodle.TAG, "Target folder: " + folder.getAbsolutePath());

    // A preview build reporting SDK 25 (PREVIEW_SDK_INT nonzero) is handled like 26 and up, while
    // a final SDK 25 release falls to the V23 branch below.
    if ((Build.VERSION.SDK_INT == 25 && Build.VERSION.PREVIEW_SDK_INT != 0)
        || Build.VERSION.SDK_INT > 25) {
      try {
        Log.i(SgameOodle.TAG, "Attempting V25 installation method");
        V25.install(classLoader, folder);
        Log.i(SgameOodle.TAG, "V25 installation completed successfully");
      } catch (Throwable thr) {
        Log.e(SgameOodle.TAG, "V25 installation failed: " + thr.getMessage(), thr);
        Log.i(SgameOodle.TAG, "Falling back to V23 method");
        // The fallback is not guarded, so if V23 also throws, that second Throwable leaves this
        // method and the first one is only logged.
        V23.install(classLoader, folder);
      }
    } else if (Build.VERSION.SDK_INT >= 23) {
      try {
        Log.i(SgameOodle.TAG, "Attempting V23 installation method");
        V23.install(classLoader, folder);
        Log.i(SgameOodle.TAG, "V23 installation completed successfully");
      } catch (Throwable thr) {
        Log.e(SgameOodle.TAG, "V23 installation failed: " + thr.getMessage(), thr);
        Log.i(SgameOodle.TAG, "Falling back to V14 method");
        // If V14 throws as well, the error reaches the caller.
        V14.install(classLoader, folder);
      }
    } else if (Build.VERSION.SDK_INT >= 14) {
      Log.i(SgameOodle.TAG, "Using V14 installation method");
      V14.install(classLoader, folder);
    } else {
      Log.i(SgameOodle.TAG, "Using V4 installation method (legacy)");
      // Levels below 14 have no fallback; any failure in V4 propagates.
      V4.install(classLoader, folder);
    }
  }

  private static final class V4 {
    private static void install(ClassLoader classLoader, File folder) throws Throwable {
      Log.i(SgameOodle.TAG, "V4: Starting installation");
      // The path string is compared as text with each existing entry, so a differently spelled
      // path to the same directory is not treated as a duplicate.
      String addpath = folder.getPath();
      Log.i(SgameOodle.TAG, "V4: Adding path: " + addpath);

      Field field = ShareReflectUtil.findField(classLoader, "libPath");
      Log.i(SgameOodle.TAG, "V4: Found libPath field: " + field);

      // libPath holds a colon-separated string. With "/a:/x:/b" and folder "/x", the rebuilt value
      // is "/x:/a:/b" and pathCount ends at 3. Every matching piece is skipped, not just the
      // first.
      String libPaths = (String) field.get(classLoader);
      Log.i(SgameOodle.TAG, "V4: Original libPaths: " + libPaths);

      String[] libPathArray = libPaths.split(":");
      Log.i(SgameOodle.TAG, "V4: Original path split into " + libPathArray.length + " parts");

      StringBuilder rePathsBuilder = new StringBuilder(addpath);
      int pathCount = 1;
      for (String pathElement : libPathArray) {
        if (pathElement != null && !addpath.equals(pathElement)) {
          rePathsBuilder.append(':').append(pathElement);
          pathCount++;
        } else {
          Log.i(SgameOodle.TAG, "V4: Skipping duplicate path: " + pathElement);
        }
      }

      field.set(classLoader, rePathsBuilder.toString());
      Log.i(SgameOodle.TAG, "V4: Updated libPath: " + rePathsBuilder.toString());
      Log.i(SgameOodle.TAG, "V4: Total paths after update: " + pathCount);

      field = ShareReflectUtil.findField(classLoader, "libraryPathElements");
      Log.i(SgameOodle.TAG, "V4: Found libraryPathElements field: " + field);

      // The list is edited in place and then stored back. Only the first entry equal to the folder
      // is removed before the folder goes to index 0.
      List<String> rePaths = (List<String>) field.get(classLoader);
      Log.i(SgameOodle.TAG, "V4: Original libraryPathElements size: " + rePaths.size());

      boolean removed = false;
      for (Iterator<String> iter = rePaths.iterator(); iter.hasNext(); ) {
        String element = iter.next();
        if (addpath.equals(element)) {
          iter.remove();
          removed = true;
          Log.i(SgameOodle.TAG, "V4: Removed duplicate path from elements: " + element);
          break;
        }
      }
      if (!removed) {
        Log.i(SgameOodle.TAG, "V4: No duplicate found in libraryPathElements");
      }

      rePaths.add(0, addpath);
      Log.i(SgameOodle.TAG, "V4: Added path to beginning of elements: " + addpath);

      field.set(classLoader, rePaths);
      Log.i(SgameOodle.TAG, "V4: Updated libraryPathElements");
      Log.i(SgameOodle.TAG, "V4: Installation completed");
    }
  }

  private static final class V25 {
    private static void install(ClassLoader classLoader, File folder) throws Throwable {
      Log.i(SgameOodle.TAG, "V25: Starting installation");
      Log.i(SgameOodle.TAG, "V25: Adding folder: " + folder.getAbsolutePath());

      Field pathListField = ShareReflectUtil.findField(classLoader, "pathList");
      Log.i(SgameOodle.TAG, "V25: Found pathList field: " + pathListField);

      // dexPathList is the object held in the loader's pathList field; all the directory fields
      // and makePathElements are looked up on it.
      Object dexPathList = pathListField.get(classLoader);

      Field nativeLibraryDirectories =
          ShareReflectUtil.findField(dexPathList, "nativeLibraryDirectories");
      Log.i(SgameOodle.TAG,
          "V25: Found nativeLibraryDirectories field: " + nativeLibraryDirectories);

      List<File> nativeLibraryDirectoriesList = (List<File>) nativeLibraryDirectories.get(dexPathList);
      // The list read from the field is edited in place, so nativeLibraryDirectories changes as
      // well. A fresh list made for a null field is never stored back; only the element array
      // built below is written.
      if (nativeLibraryDirectoriesList == null) {
        nativeLibraryDirectoriesList = new ArrayList<>(2);
        Log.i(SgameOodle.TAG, "V25: Created new origLibDirs list");
      }
      Log.i(SgameOodle.TAG, "V25: Original lib dirs count: " + nativeLibraryDirectoriesList.size());

      for (int i = 0; i < nativeLibraryDirectoriesList.size(); i++) {
        Log.i(SgameOodle.TAG,
            "V25: Original dir[" + i + "]: " + nativeLibraryDirectoriesList.get(i));
      }

      boolean removed = false;
      // Only the first entry equal to the folder is removed; the loop stops there.
      for (Iterator<File> iter = nativeLibraryDirectoriesList.iterator(); iter.hasNext(); ) {
        File dir = iter.next();
        if (folder.equals(dir)) {
          iter.remove();
          removed = true;
          Log.i(SgameOodle.TAG, "V25: Removed duplicate folder: " + dir);
          break;
        }
      }
      if (!removed) {
        Log.i(SgameOodle.TAG, "V25: No duplicate found in origLibDirs");
      }

      // Index 0 puts the folder ahead of the app's own library directories.
      nativeLibraryDirectoriesList.add(0, folder);
      Log.i(SgameOodle.TAG, "V25: Added folder to beginning of origLibDirs: " + folder);
      Log.i(SgameOodle.TAG, "V25: Updated origLibDirs count: " + nativeLibraryDirectoriesList.size());

      Field systemNativeLibraryDirectories =
          ShareReflectUtil.findField(dexPathList, "systemNativeLibraryDirectories");
      Log.i(SgameOodle.TAG,
          "V25: Found systemNativeLibraryDirectories field: " + systemNativeLibraryDirectories);

      List<File> systemNativeLibraryDirectoriesList =
          (List<File>) systemNativeLibraryDirectories.get(dexPathList);
      // A null system list is treated as empty, so the rebuild then holds only app directories.
      if (systemNativeLibraryDirectoriesList == null) {
        systemNativeLibraryDirectoriesList = new ArrayList<>(2);
        Log.i(SgameOodle.TAG, "V25: Created new origSystemLibDirs list");
      }
      Log.i(SgameOodle.TAG,
          "V25: System lib dirs count: " + systemNativeLibraryDirectoriesList.size());

      // App directories come before system directories. For example, app [/app/lib] and system
      // [/system/lib] with folder F give [F, /app/lib, /system/lib]. The capacity has one slot to
      // spare.
      List<File> rebuild = new ArrayList<>(nativeLibraryDirectoriesList.size()
          + systemNativeLibraryDirectoriesList.size()
          + 1);
      rebuild.addAll(nativeLibraryDirectoriesList);
      rebuild.addAll(systemNativeLibraryDirectoriesList);
      Log.i(SgameOodle.TAG, "V25: Combined dirs count: " + rebuild.size());

      // Here makePathElements takes a single List, unlike the three-argument form V23 looks up. If
      // it cannot be found or invoked, the Throwable sends the caller to the V23 fallback.
      Method makePathElements = ShareReflectUtil.findMethod(dexPathList,
          "makePathElements",
          List.class);
      Log.i(SgameOodle.TAG, "V25: Found makePathElements method: " + makePathElements);

      Log.i(SgameOodle.TAG, "V25: Invoking makePathElements...");
      // The result is an array of element objects, one per directory, in the order of rebuild.
      final Object[] rebuiltNativeLibraryPaths =
          (Object[]) makePathElements.invoke(dexPathList, rebuild);
      Log.i(SgameOodle.TAG,
          "V25: Created path elements. Count: " + rebuiltNativeLibraryPaths.length);

      final Field nativeLibraryPathElements =
          ShareReflectUtil.findField(dexPathList, "nativeLibraryPathElements");
      Log.i(SgameOodle.TAG,
          "V25: Found nativeLibraryPathElements field: " + nativeLibraryPathElements);

      // Stores the new array in nativeLibraryPathElements. The system-directory field itself is
      // left unchanged and only contributes entries to this array.
      nativeLibraryPathElements.set(dexPathList, rebuiltNativeLibraryPaths);
      Log.i(SgameOodle.TAG, "V25: Updated nativeLibraryPathElements");
      Log.i(SgameOodle.TAG, "V25: Installation completed");
    }
  }

  private static final class V23 {
    private static void install(ClassLoader classLoader, File folder) throws Throwable {
      Log.i(SgameOodle.TAG, "V23: Starting installation");
      Log.i(SgameOodle.TAG, "V23: Adding folder: " + folder.getAbsolutePath());

      Field pathListField = ShareReflectUtil.findField(classLoader, "pathList");
      Log.i(SgameOodle.TAG, "V23: Found pathList field: " + pathListField);

      Object dexPathList = pathListField.get(classLoader);
      Field nativeLibraryDirectories =
          ShareReflectUtil.findField(dexPathList, "nativeLibraryDirectories");
      Log.i(SgameOodle.TAG,
          "V23: Found nativeLibraryDirectories field: " + nativeLibraryDirectories);

      // Same handling as in V25: in-place edit of the existing list, and a list made for a null
      // field is not written back.
      List<File> nativeLibraryDirectoriesList = (List<File>) nativeLibraryDirectories.get(dexPathList);
      if (nativeLibraryDirectoriesList == null) {
        nativeLibraryDirectoriesList = new ArrayList<>(2);
        Log.i(SgameOodle.TAG, "V23: Created new origLibDirs list");
      }
      Log.i(SgameOodle.TAG, "V23: Original lib dirs count: " + nativeLibraryDirectoriesList.size());

      for (int i = 0; i < nativeLibraryDirectoriesList.size(); i++) {
        Log.i(SgameOodle.TAG,
            "V23: Original dir[" + i + "]: " + nativeLibraryDirectoriesList.get(i));
      }

      boolean removed = false;
      // As in V25, only the first equal entry is removed before the folder is put at index 0.
      for (Iterator<File> iter = nativeLibraryDirectoriesList.iterator(); iter.hasNext(); ) {
        File dir = iter.next();
        if (folder.equals(dir)) {
          iter.remove();
          removed = true;
          Log.i(SgameOodle.TAG, "V23: Removed duplicate folder: " + dir);
          break;
        }
      }
      if (!removed) {
        Log.i(SgameOodle.TAG, "V23: No duplicate found in origLibDirs");
      }

      nativeLibraryDirectoriesList.add(0, folder);
      Log.i(SgameOodle.TAG, "V23: Added folder to beginning of origLibDirs: " + folder);
      Log.i(SgameOodle.TAG, "V23: Updated origLibDirs count: " + nativeLibraryDirectoriesList.size());

      Field systemNativeLibraryDirectories =
          ShareReflectUtil.findField(dexPathList, "systemNativeLibraryDirectories");
      Log.i(SgameOodle.TAG,
          "V23: Found systemNativeLibraryDirectories field: " + systemNativeLibraryDirectories);

      List<File> systemNativeLibraryDirectoriesList =
          (List<File>) systemNativeLibraryDirectories.get(dexPathList);
      if (systemNativeLibraryDirectoriesList == null) {
        systemNativeLibraryDirectoriesList = new ArrayList<>(2);
        Log.i(SgameOodle.TAG, "V23: Created new origSystemLibDirs list");
      }
      Log.i(SgameOodle.TAG,
          "V23: System lib dirs count: " + systemNativeLibraryDirectoriesList.size());

      // Same ordering as V25: the folder first, then the remaining app directories, then the
      // system directories.
      List<File> rebuild = new ArrayList<>(nativeLibraryDirectoriesList.size()
          + systemNativeLibraryDirectoriesList.size()
          + 1);
      rebuild.addAll(nativeLibraryDirectoriesList);
      rebuild.addAll(systemNativeLibraryDirectoriesList);
      Log.i(SgameOodle.TAG, "V23: Combined dirs count: " + rebuild.size());

      // The three-parameter form takes the directory list, a File and a list that collects
      // IOExceptions. When this strategy runs directly for SDK 23–24, a throw from any step here
      // leads to V14.
      Method makePathElements = ShareReflectUtil.findMethod(dexPathList,
          "makePathElements",
          List.class,
          File.class,
          List.class);
      Log.i(SgameOodle.TAG, "V23: Found makePathElements method: " + makePathElements);

      ArrayList<IOException> suppressedExceptions = new ArrayList<>();
      Log.i(SgameOodle.TAG, "V23: Invoking makePathElements...");
      // null is passed for the File argument, and suppressedExceptions is a fresh list that
      // receives any IOExceptions the call reports.
      final Object[] rebuiltNativeLibraryPaths =
          (Object[]) makePathElements.invoke(dexPathList, rebuild, null, suppressedExceptions);
      Log.i(SgameOodle.TAG,
          "V23: Created path elements. Count: " + rebuiltNativeLibraryPaths.length);

      // These exceptions are only logged; installation goes on with whatever elements came back,
      // even if some directories produced none.
      if (!suppressedExceptions.isEmpty()) {
        Log.w(SgameOodle.TAG, "V23: Suppressed exceptions during makePathElements: "
            + suppressedExceptions.size());
        for (IOException ex : suppressedExceptions) {
          Log.w(SgameOodle.TAG, "V23: Suppressed exception: " + ex.getMessage());
        }
      }

      final Field nativeLibraryPathElements =
          ShareReflectUtil.findField(dexPathList, "nativeLibraryPathElements");
      Log.i(SgameOodle.TAG, "V23: Found nativeLibraryPathElements field: "
          + nativeLibraryPathElements);

      // Only this array is replaced; systemNativeLibraryDirectories keeps its original object.
      nativeLibraryPathElements.set(dexPathList, rebuiltNativeLibraryPaths);
      Log.i(SgameOodle.TAG, "V23: Updated nativeLibraryPathElements");
      Log.i(SgameOodle.TAG, "V23: Installation completed");
    }
  }

  private static final class V14 {
    private static void install(ClassLoader classLoader, File folder) throws Throwable {
      Log.i(SgameOodle.TAG, "V14: Starting installation");
      Log.i(SgameOodle.TAG, "V14: Adding folder: " + folder.getAbsolutePath());

      Field pathListField = ShareReflectUtil.findField(classLoader, "pathList");
      Log.i(SgameOodle.TAG, "V14: Found pathList field: " + pathListField);

      Object dexPathList = pathListField.get(classLoader);
      Field nativeLibraryDirectories =
          ShareReflectUtil.findField(dexPathList, "nativeLibraryDirectories");
      Log.i(SgameOodle.TAG,
          "V14: Found nativeLibraryDirectories field: " + nativeLibraryDirectories);

      // On these levels the field is a File array, not a List, so it cannot be edited in place and
      // is rebuilt instead.
      File[] nativeLibraryDirectoriesList = (File[]) nativeLibraryDirectories.get(dexPathList);
      Log.i(SgameOodle.TAG,
          "V14: Original native lib dirs count: " + nativeLibraryDirectoriesList.length);

      for (int i = 0; i < nativeLibraryDirectoriesList.length; i++) {
        Log.i(SgameOodle.TAG, "V14: Original dir[" + i + "]: " + nativeLibraryDirectoriesList[i]);
      }

      List<File> newNativeLibraryDirectoriesList =
          new ArrayList<>(nativeLibraryDirectoriesList.length + 1);
      // Adding the folder before copying the old entries makes it first. For example, [/a, /x]
      // with folder /x becomes [/x, /a].
      newNativeLibraryDirectoriesList.add(folder);
      Log.i(SgameOodle.TAG, "V14: Added new folder to beginning: " + folder);

      for (File dir : nativeLibraryDirectoriesList) {
        // Every entry equal to the folder is skipped, not only the first, so a folder listed twice
        // ends up once.
        if (!folder.equals(dir)) {
          newNativeLibraryDirectoriesList.add(dir);
        } else {
          Log.i(SgameOodle.TAG, "V14: Skipped duplicate folder: " + dir);
        }
      }

      // A new array is written into the field; no element list is rebuilt and system directories
      // are not read on this path.
      nativeLibraryDirectories.set(dexPathList,
          newNativeLibraryDirectoriesList.toArray(new File[0]));
      Log.i(SgameOodle.TAG, "V14: Updated native lib dirs. New count: "
          + newNativeLibraryDirectoriesList.size());

      for (int i = 0; i < newNativeLibraryDirectoriesList.size(); i++) {
        Log.i(SgameOodle.TAG,
            "V14: New dir[" + i + "]: " + newNativeLibraryDirectoriesList.get(i));
      }
      Log.i(SgameOodle.TAG, "V14: Installation completed");
    }
  }
}
