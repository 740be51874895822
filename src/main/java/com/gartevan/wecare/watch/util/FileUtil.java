package com.gartevan.wecare.watch.util;

import java.io.File;

/**
 * Folders of the chat's recordings.
 */
public class FileUtil {

    /** Creates the folder and its missing parents. */
    public static void createFiles(String dirPath) {
        new File(dirPath).mkdirs();
    }

    /** Deletes the folder with everything in it. */
    public static void deleteDir(String dirPath) {
        delete(new File(dirPath));
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
