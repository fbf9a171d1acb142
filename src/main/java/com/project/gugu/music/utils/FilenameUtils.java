package com.project.gugu.music.utils;

/**
 * Turns titles into names that every file system on a device accepts.
 */
public class FilenameUtils {

    /**
     * Characters that file systems refuse (path separators, wildcards, quotes, control
     * characters) become '_', runs of spaces become one, and leading or trailing dots and spaces
     * are dropped. A title with nothing left gives "_".
     */
    public static String createFilename(String title) {
        String name = title.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_")
                .replaceAll("\\s+", " ")
                .replaceAll("^[. ]+|[. ]+$", "");
        return name.isEmpty() ? "_" : name;
    }
}
