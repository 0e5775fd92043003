/*
 * Reads a whole file into a string, and writes a string to a file, in a charset the caller names.
 * Failures are swallowed: reading returns "" and writing prints the trace.
 */
package com.melvilia.mobhelper.store;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

final class FileHelper {

    static String readFile(String path, String charset) {
        File file = new File(path);
        if (!file.exists()) {
            return "";
        }
        try (FileInputStream in = new FileInputStream(file)) {
            // The buffer is sized from file.length() before reading, so a file that shrinks
            // meanwhile ends the loop at end of stream and only the bytes read are decoded.
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new String(bytes, 0, read, charset);
        } catch (Exception e) {
            return "";
        }
    }

    static void writeFile(String path, String content, String charset) {
        // FileOutputStream truncates any existing file, so each call replaces the whole content.
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(content.getBytes(charset));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
