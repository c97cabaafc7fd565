/*
 * Extracts a zip archive entry by entry. Each name is resolved against the canonical target
 * folder, and each file's bytes are streamed through one shared buffer.
 */
package com.project.aimotech.basiclib.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtil {
    /**
     * Unpacks every entry of the zip file into outDir, keeping the folders of the archive and
     * overwriting files of the same name.
     */
    public static void UnZipFolder(File zipFile, String outDir) throws Exception {
        File root = new File(outDir).getCanonicalFile();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipFile))) {
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            while ((entry = in.getNextEntry()) != null) {
                File out = new File(root, entry.getName()).getCanonicalFile();
                // An entry whose canonical path falls outside outDir, for example "../a.txt",
                // stops the whole unpack with an IOException, and files written before it stay.
                if (!out.getPath().startsWith(root.getPath() + File.separator)) {
                    throw new IOException("entry outside the target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Parent folders are made for each file, because an archive need not list
                // directory entries before their files.
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    int len;
                    // in.read returns data only up to the end of the current entry, so this loop
                    // copies just one file.
                    while ((len = in.read(buffer)) > 0) {
                        os.write(buffer, 0, len);
                    }
                }
            }
        }
    }
}
