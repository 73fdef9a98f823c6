/*
 * Reads a text file that maps each library name to a comma-separated list of library files, keeps
 * that mapping in a map, and loads the listed libraries into the process. The constructor reads
 * and parses the whole file. A caller stores an instance in g_so_dep so that the static
 * getDependencies can answer lookups. LoadAllDependencyLibraries loads each distinct dependency
 * once. It tries the external directory first, then the native directory, and skips a library
 * found in neither.
 */
package com.tencent.sgame.oodle;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LibraryDependencyLoader {
  /**
   * Until this is assigned, every getDependencies call logs an error and returns an empty list.
   */
  public static LibraryDependencyLoader g_so_dep = null;
  /**
   * Keys are the trimmed text left of the colon; a later line with the same key replaces the
   * earlier list.
   */
  private Map<String, List<String>> dependencyMap = new HashMap<>();

  /**
   * Tries the trimmed name itself, then "lib<name>.so". For example, "foo" matches a key "foo"
   * first, else "libfoo.so". A hit returns the stored list itself, so caller edits change the
   * mapping.
   */
  public static List<String> getDependencies(String mainLibrary) {
    if (g_so_dep == null) {
      Log.e(SgameOodle.TAG, "so dependency is null");
      return new ArrayList<>();
    }

    mainLibrary = mainLibrary.trim();

    if (g_so_dep.dependencyMap.containsKey(mainLibrary)) {
      return g_so_dep.dependencyMap.get(mainLibrary);
    }

    String libName = "lib" + mainLibrary + ".so";
    if (g_so_dep.dependencyMap.containsKey(libName)) {
      return g_so_dep.dependencyMap.get(libName);
    }
    return new ArrayList<>();
  }

  /**
   * A missing file or a read error leaves the map empty rather than throwing.
   */
  public LibraryDependencyLoader(String depFilePath) {
    File file = new File(depFilePath);

    if (!file.exists()) {
      Log.e(SgameOodle.TAG, "File not found: " + depFilePath);
      return;
    }
    StringBuilder textBuilder = new StringBuilder();

    try (BufferedReader reader = new BufferedReader(
        new InputStreamReader(new FileInputStream(file)))) {
      String line;
      while ((line = reader.readLine()) != null) {
        textBuilder.append(line).append("\n");
      }
      parseDependencyText(textBuilder.toString());
    } catch (IOException e) {
      Log.e(SgameOodle.TAG, "Error reading file: " + e.getMessage());
    }
  }

  private String trim(String content) {
    return content.trim();
  }

  // Each line has the form "library: dep1, dep2, ..."
  private void parseDependencyText(String content) {
    Log.i(SgameOodle.TAG, "ParseDependencyText: " + content);
    String[] lines = content.split("\\r?\\n");
    for (String line : lines) {
      line = line.trim();
      if (line.isEmpty()) {
        continue;
      }

      // Lines without a colon or with an empty name are ignored; "libc.so:" yields an empty list.
      int colonIndex = line.indexOf(':');
      if (colonIndex == -1) {
        continue;
      }

      String left = line.substring(0, colonIndex).trim();
      if (left.isEmpty()) {
        continue;
      }

      String right = line.substring(colonIndex + 1).trim();
      List<String> dependencies = new ArrayList<>();

      if (!right.isEmpty()) {
        // Empty pieces, as from "a,,b" or a trailing comma, are dropped.
        String[] refs = right.split(",");
        for (String ref : refs) {
          ref = ref.trim();
          if (!ref.isEmpty()) {
            dependencies.add(ref);
          }
        }
      }

      dependencyMap.put(left, dependencies);
    }
    Log.i(SgameOodle.TAG, "ParseDependencyText end");
  }

  /**
   * "/x/libfoo.so" gives "foo"; "foo.so" stays "foo.so", since both the prefix and the suffix must
   * be present.
   */
  public static String RemoveLibAndSo(String str) {
    int lastSlashIndex = str.lastIndexOf('/');

    if (lastSlashIndex != -1) {
      str = str.substring(lastSlashIndex + 1);
    }

    if (str.startsWith("lib") && str.endsWith(".so")) {
      str = str.substring(3, str.length() - 3);
    }
    return str;
  }

  public void LoadAllDependencyLibraries() {
    if (dependencyMap == null) {
      Log.i(SgameOodle.TAG, "LoadAllDependencyLibraries" + " dependencyMap is null");
      return;
    }

    // Keys are not loaded unless another entry lists them; order follows HashMap iteration, not
    // the file.
    List<String> allDependencies = new ArrayList<>();

    for (Map.Entry<String, List<String>> entry : dependencyMap.entrySet()) {
      String key = entry.getKey();
      List<String> dependencies = entry.getValue();

      for (String dep : dependencies) {
        if (!allDependencies.contains(dep)) {
          allDependencies.add(dep);
        }
      }
    }

    for (String library : allDependencies) {
      String externalSoFile = SgameOodle.externalLibraryDir + "/" + library;
      String nativeSoFile = SgameOodle.nativeLibraryDir + "/" + library;

      File externalFile = new File(externalSoFile);
      File nativeFile = new File(nativeSoFile);

      String libraryName = RemoveLibAndSo(library);

      // External copies take precedence over the bundled native libraries
      if (externalFile.exists()) {
        // A link error here propagates, so the remaining libraries are not loaded.
        System.load(externalSoFile);
        Log.i(SgameOodle.TAG, "LoadAllDependencyLibraries load external " + externalSoFile);
      } else if (nativeFile.exists()) {
        System.loadLibrary(libraryName);
        Log.i(SgameOodle.TAG, "LoadAllDependencyLibraries load native " + libraryName);
      } else {
        Log.i(SgameOodle.TAG, externalSoFile + " and " + nativeSoFile + " not exist, skip");
      }
    }
  }
}
