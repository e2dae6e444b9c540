/*
 * File helpers used for crash cleanup. getBaseName strips directories and the extension from a
 * name, and deleteFilesIn removes the plain files in a directory that pass an optional filter.
 */
package com.torberel.sc.avacar.log.file;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FilenameFilter;

public final class FileUtils2 {
    public static final String separator = File.separator;
    /**
     * Resolved once, when the class loads, from the external storage directory plus a trailing
     * separator.
     */
    public static final String rootPath = Environment.getExternalStorageDirectory() + File.separator;

    public static String getBaseName(String strName) {
        if (!TextUtils.isEmpty(strName)) {
            // Worked cases: x.log gives x, and logs/x.log gives x. a.b/c gives c because the dot
            // lies before the last separator. A null or empty name is returned unchanged.
            int posDot = strName.lastIndexOf(".");
            int posSlash = strName.lastIndexOf(File.separator);
            if (posSlash == -1) {
                if (posDot != -1) {
                    strName = strName.substring(0, posDot);
                }
            } else {
                if (posDot == -1) {
                    strName = strName.substring(posSlash + 1);
                } else {
                    if (posSlash < posDot) {
                        strName = strName.substring(posSlash + 1, posDot);
                    } else {
                        strName = strName.substring(posSlash + 1);
                    }
                }
            }
        }

        return strName;
    }

    public static void deleteFilesIn(String dir, FilenameFilter filter) {
        if (!TextUtils.isEmpty(dir)) {
            File file = new File(dir);
            if (file.exists()) {
                // If dir names a file rather than a directory, that file itself is deleted, and
                // the directory branch then does nothing.
                if (file.isFile()) {
                    file.delete();
                }

                if (file.isDirectory()) {
                    File[] contentFiles = filter != null ? file.listFiles(filter) : file.listFiles();
                    if (contentFiles != null) {
                        File[] files = contentFiles;
                        int length = contentFiles.length;

                        for (int i = 0; i < length; ++i) {
                            File f = files[i];
                            // Matching subdirectories are left in place, because deletion does not
                            // go down into them.
                            if (f.isFile()) {
                                f.delete();
                            }
                        }
                    }
                }
            }
        }

    }
}
