/*
 * Plain file helpers. One walks a directory tree to collect files by name suffix. Another reads a
 * whole file into a string in a given charset. A third writes a string, first creating the parent
 * folders by way of getFolderName and makeDirs. IO failures during reading or writing are rethrown
 * as RuntimeException instead of being returned.
 */
package com.torberel.sc.analysis.util;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {
    public static final String CHARSET_UTF_8 = "utf-8";

    /**
     * Recurses through every subdirectory with no depth limit. endsWith is case-sensitive, and an
     * empty suffix matches every file.
     */
    public static List<File> getFileList(String strPath, String suffix) {
        List<File> filelist = new ArrayList<File>();
        File dir = new File(strPath);
        File[] files = dir.listFiles(); // 该文件目录下文件全部放入数组
        // listFiles gives null for a missing or unreadable directory, which yields an empty list
        // rather than an error.
        if (files != null) {
            for (int i = 0; i < files.length; i++){
                String fileName = files[i].getName();
                if (files[i].isDirectory()) { // 判断是文件还是文件夹
                    filelist.addAll(getFileList(files[i].getAbsolutePath(), suffix)); // 递归收集子目录中的文件
                } else if (fileName.endsWith(suffix)) { // 判断文件名是否以指定后缀结尾
                    filelist.add(files[i]);
                }
            }
        }
        return filelist;
    }


    /**
     * 读取文件内容。
     *
     * @param pathName
     *            文件路径。
     * @param encode
     *             如utf-8。
     * @return 返回由文件转换来的字符串。
     */
    public static String readFile(String pathName, String encode) {
        return readFile(new File(pathName), encode);
    }

    /**
     * 读取文件内容。
     *
     * @param file
     *            来源文件。
     * @param encode
     *            编码类型
     * @return 返回由文件转换来的字符串。
     */
    public static String readFile(File file, String encode) {
        String result = null;

        // Returns null when file is null or is not a regular file, such as a directory.
        if ((file != null) && file.isFile()) {
            StringBuilder builder = new StringBuilder("");
            BufferedReader reader = null;

            try {
                InputStreamReader stream = new InputStreamReader(new FileInputStream(file), encode);

                reader = new BufferedReader(stream);

                String line = null;

                while ((line = reader.readLine()) != null) {
                    // CRLF goes between lines only once the builder holds text. Leading blank
                    // lines therefore vanish: lines "", "a" give "a", and no line break follows
                    // the last line.
                    if (builder.toString().equals("") == false) {
                        builder.append("\r\n");
                    }

                    builder.append(line);
                }

                // Closing here and again in finally is harmless; the second close on a
                // BufferedReader does nothing.
                reader.close();
                result = builder.toString();
            }
            catch (IOException exception) {
                throw new RuntimeException("IOException occurred. ", exception);
            }
            finally {
                if (reader != null) {
                    try {
                        reader.close();
                    }
                    catch (IOException exception) {
                        throw new RuntimeException("IOException occurred. ", exception);
                    }
                }
            }
        }

        return result;
    }
    /**
     * Null or empty content returns false without touching the file. Otherwise the method returns
     * true or throws, so false never signals an IO error.
     */
    public static boolean writeFile(String filePath, String fileString, boolean isAppend) {
        boolean isSuccess = false;
        FileWriter fileWriter = null;

        if (TextUtils.isEmpty(fileString) == false) {
            try {
                // The makeDirs result is ignored; if the folder can't be made, the FileWriter
                // constructor fails and the IOException is rethrown.
                FileUtils.makeDirs(filePath);
                fileWriter = new FileWriter(filePath, isAppend);
                fileWriter.write(fileString);
                fileWriter.close();
                isSuccess = true;
            }
            catch(IOException exception) {
                throw new RuntimeException("IOException occurred. ", exception);
            }
            finally {
                if (fileWriter != null) {
                    try {
                        fileWriter.close();
                    }
                    catch(IOException exception) {
                        throw new RuntimeException("IOException occurred. ", exception);
                    }
                }
            }
        }

        return isSuccess;
    }

    /**
     * Strips the last separator and what follows: "/a/b/c.txt" gives "/a/b". A path with no
     * separator gives "", and null or empty input comes back unchanged.
     */
    public static String getFolderName(String filePath) {
        if (TextUtils.isEmpty(filePath) == false) {
            int filePosi = filePath.lastIndexOf(File.separator);
            filePath = (filePosi == -1) ? "" : filePath.substring(0, filePosi);
        }

        return filePath;
    }

    public static boolean makeDirs(String filePath) {
        boolean isSuccess = false;
        String folder = FileUtils.getFolderName(filePath);

        if (TextUtils.isEmpty(folder) == false) {
            File folderPath = new File(folder);

            // This succeeds when the folder already exists as a directory or mkdirs creates it. A
            // path with no folder part, such as "c.txt" or "/c.txt" (whose folder name is ""),
            // returns false.
            if ((folderPath.exists() && folderPath.isDirectory()) || folderPath.mkdirs()) {
                isSuccess = true;
            }
        }

        return isSuccess;
    }
}
