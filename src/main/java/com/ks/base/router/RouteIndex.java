/*
 * Gathers the fully qualified names of all classes under ARouter's routes package on the class
 * path, from both directory and jar roots. It stores them as one string set under the preference
 * keys that ARouter's cache reads. install must run before ARouter.init, and it stores nothing
 * when no class is found.
 */
package com.ks.base.router;

import android.content.Context;

import com.alibaba.android.arouter.utils.PackageUtils;

import java.io.File;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Hands ARouter the generated route classes where it cannot find them itself: ARouter scans the
 * APK's dex files, which a JVM host does not have. The classes are listed from the class path and
 * stored in ARouter's route cache, which ARouter.init then loads (the part the ARouter Gradle
 * plugin does in a phone build). Where nothing is listed, ARouter does its own scan.
 */
class RouteIndex {

    private static final String ROUTES_PACKAGE = "com.alibaba.android.arouter.routes";

    static void install(Context context) {
        Set<String> names = new HashSet<>();
        try {
            // getResources returns every class-path root that holds the package, so classes split
            // over several directories or jars end up in one set.
            Enumeration<URL> urls = RouteIndex.class.getClassLoader().getResources(ROUTES_PACKAGE.replace('.', '/'));
            while (urls.hasMoreElements()) {
                URL url = urls.nextElement();
                if ("file".equals(url.getProtocol())) {
                    // Only the directory's own entries are read; addClass drops anything that does
                    // not end in .class.
                    String[] files = new File(url.toURI()).list();
                    for (String file : files == null ? new String[0] : files) {
                        addClass(names, file);
                    }
                } else if ("jar".equals(url.getProtocol())) {
                    // Jar entries are not grouped by folder, so the whole jar is walked and each
                    // entry is filtered by the package path prefix.
                    JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile();
                    for (Enumeration<JarEntry> entries = jar.entries(); entries.hasMoreElements(); ) {
                        String entry = entries.nextElement().getName();
                        if (entry.startsWith(ROUTES_PACKAGE.replace('.', '/') + "/")) {
                            addClass(names, entry.substring(entry.lastIndexOf('/') + 1));
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure is printed, and the names collected so far are still stored.
            e.printStackTrace();
        }
        if (names.isEmpty()) {
            return;
        }
        // commit writes synchronously, so the set is on disk before ARouter.init reads it.
        context.getSharedPreferences("SP_AROUTER_CACHE", Context.MODE_PRIVATE).edit()
                .putStringSet("ROUTER_MAP", names).commit();
        // Marks this version's cache as written: isNewVersion records the installed version, which
        // updateVersion then stores.
        if (PackageUtils.isNewVersion(context)) {
            PackageUtils.updateVersion(context);
        }
    }

    private static void addClass(Set<String> names, String file) {
        if (file.endsWith(".class")) {
            // Example: "X.class" becomes "com.alibaba.android.arouter.routes.X".
            names.add(ROUTES_PACKAGE + "." + file.substring(0, file.length() - ".class".length()));
        }
    }
}
