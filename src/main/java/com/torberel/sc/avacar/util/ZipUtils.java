/*
 * Writes a file, or everything inside a directory, into a zip archive at the destination path.
 * zipFile opens the archive and hands each top-level item to addToZip. addToZip recurses into
 * directories, building entry names from the parent path, and streams each file into its own
 * entry. I/O errors are printed rather than thrown, so the caller gets no signal that the archive
 * is incomplete.
 */
package com.torberel.sc.avacar.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

    /**
     * 压缩文件
     *
     * @param srcPath 压缩源文件
     * @param dstPath 压缩目标路径
     */
    public static void zipFile(String srcPath, String dstPath)
    {
        File srcFile = new File(srcPath);
        File dstFile = new File(dstPath);

        OutputStream out = null;

        ZipOutputStream zos = null;
        try
        {
            out = new FileOutputStream(dstFile);
            zos = new ZipOutputStream(out);

            // A source directory's own name is not used as a prefix, so zipping dir holding a.txt
            // and sub/b.txt gives entries "a.txt" and "sub/b.txt".
            if (srcFile.isFile())
            {
                addToZip(zos, srcFile, "");
            }
            else
            {
                File[] files = srcFile.listFiles();
                if (files == null)
                {
                    throw new IOException("Cannot list " + srcPath);
                }
                for (File file : files)
                {
                    addToZip(zos, file, "");
                }
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (zos != null)
            {
                try
                {
                    // Closing the ZipOutputStream finishes the archive and closes the file stream
                    // beneath it.
                    zos.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 压缩文件
     *
     * @param file
     */
    private static void addToZip(ZipOutputStream zos, File file, String parent)
    {
        FileInputStream fis = null;
        try
        {
            // Directories add no entry of their own, so an empty directory leaves no trace in the
            // archive.
            if (file.isDirectory())
            {
                for (File f : file.listFiles())
                {
                    addToZip(zos, f, parent + file.getName() + "/");
                }
                return;
            }

            byte[] buffer = new byte[1024 * 4];
            int length = 0;

            fis = new FileInputStream(file);

            ZipEntry zipEntry = new ZipEntry(parent + file.getName());

            zos.putNextEntry(zipEntry);

            while ((length = fis.read(buffer)) != -1)
            {
                zos.write(buffer, 0, length);
            }

            zos.closeEntry();
        }
        catch (IOException e)
        {
            // A failure on one file is printed, and the calling loop goes on to the next file.
            e.printStackTrace();
        }
        finally
        {
            if (fis != null)
            {
                try
                {
                    fis.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

}
