/*
 * Reads a whole file into a String decoded as UTF-8, and returns null only when the platform lacks
 * that charset.
 */
package com.project.aimotech.phomemom110.d30.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class FileUtils {
    public static String readToString(File file) {
        // The buffer is sized from File.length narrowed to int; a missing file reports length 0,
        // which gives an empty buffer.
        int len = Long.valueOf(file.length()).intValue();
        byte[] buffer = new byte[len];

        try (FileInputStream in = new FileInputStream(file)) {
            // Errors from opening or reading are printed rather than thrown, and the decoding
            // below still runs.
            in.read(buffer);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            String outStr = new String(buffer, "UTF-8");
            return outStr;
        } catch (UnsupportedEncodingException e) {
            System.err.println("The OS does not support " + "UTF-8");
            e.printStackTrace();
            return null;
        }
    }
}
