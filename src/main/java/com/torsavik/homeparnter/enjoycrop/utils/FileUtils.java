package com.torsavik.homeparnter.enjoycrop.utils;

import com.torsavik.homeparnter.enjoycrop.core.debug.L;

import java.io.File;
import java.io.IOException;

public class FileUtils {

    /**
     * Makes the folder and any missing parents. An existing folder is kept whatever the mode.
     */
    public static boolean createFolder(String path, int mode) {
        File folder = new File(path);
        return folder.isDirectory() || folder.mkdirs();
    }

    /**
     * Makes an empty file, and its folder if missing. An existing file is replaced by an empty one
     * with mode 1, and kept with any other mode.
     */
    public static boolean createFile(String path, int mode) {
        File file = new File(path);
        if (file.exists()) {
            if (mode != 1) {
                return true;
            }
            file.delete();
        }
        createFolder(file.getParent(), 0);
        try {
            return file.createNewFile();
        } catch (IOException e) {
            L.error("createFile " + path + ": " + e.getMessage());
            return false;
        }
    }
}
