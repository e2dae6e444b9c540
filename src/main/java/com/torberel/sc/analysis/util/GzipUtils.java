/*
 * Round-trips strings through gzip and Base64 text so a payload can travel as a compact string.
 * compress and decompress reverse each other, and both pass null or empty input through unchanged.
 */
package com.torberel.sc.analysis.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GzipUtils {


    /**
     * 压缩
     */
    public static String compress(String str) throws IOException {
        if (str == null || str.length() == 0) {
            return str;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        // getBytes and decompress's new String both use the platform default charset, so both ends
        // must share it.
        gzip.write(str.getBytes());
        // close must come before toByteArray; it finishes the gzip stream and writes its trailer.
        gzip.close();

        return Base64.encode(out.toByteArray());
    }


    public static String decompress(String decryptData) throws IOException {
        if (decryptData == null || decryptData.length() == 0)
            return decryptData;

        GZIPInputStream zin = new GZIPInputStream(new ByteArrayInputStream(
                Base64.decode(decryptData)));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[256];
        int offset = -1;
        try {
            // Copies in 256-byte chunks until read returns -1 at end of stream.
            while ((offset = zin.read(buffer)) >= 0) {
                out.write(buffer, 0, offset);
            }
        } finally {
            zin.close();
        }
        return new String(out.toByteArray());
    }

}
