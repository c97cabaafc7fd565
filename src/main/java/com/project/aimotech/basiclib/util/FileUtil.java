/*
 * Static file helpers: copying a file through channels or streams, recursive deletion, path
 * joining, reading a file into memory, CRC32 and MD5 checksums, big-endian int packing and Base64
 * encoding. Apart from encodeBase64File, which declares throws Exception, the methods report
 * failure by printing the stack trace and then returning false or null, or simply returning. The
 * private closeQuietly helper is shared by the copy, read and digest methods, so streams opened
 * before a failure still get closed.
 */
package com.project.aimotech.basiclib.util;

import android.os.Build;
import android.os.FileUtils;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.util.zip.CRC32;

public class FileUtil {
    //复制文件

    public static boolean copyFile(File sourceFile, File targetFile) {
        // Null arguments return false before any file is touched.
        if (sourceFile == null || targetFile == null) {
            return false;
        }
        try {
            // An existing target is not an error: createNewFile just returns false, and the output
            // stream opened below truncates the file anyway.
            targetFile.createNewFile();
        } catch (IOException e) {
            Log.e("FileCopyException", "1233233");
            e.printStackTrace();
        }
        FileChannel fi = null;
        FileChannel fo = null;

        try {
            fi = new FileInputStream(sourceFile).getChannel();
            fo = new FileOutputStream(targetFile).getChannel();
            // Copies the whole source, from position 0 for fi.size() bytes, directly from one
            // channel to the other.
            fi.transferTo(0, fi.size(), fo);
        } catch (FileNotFoundException e) {
            Log.e("FileCopyException", "1233233");
            e.printStackTrace();
            closeQuietly(fi);
            closeQuietly(fo);
            // On failure both channels are closed and the partial target is deleted, so no
            // truncated copy is left behind.
            targetFile.delete();
            return false;
        } catch (IOException e) {
            Log.e("FileCopyException", "1233233");
            e.printStackTrace();
            closeQuietly(fi);
            closeQuietly(fo);
            targetFile.delete();
            return false;
        }

        // Closing happens outside the copy try, so that a failure while closing also counts as a
        // failed copy and removes the target.
        try {
            fi.close();
            fo.close();
        } catch (IOException e) {
            Log.e("FileCopyException", "1233233");
            e.printStackTrace();
            targetFile.delete();
            return false;
        }

        return true;
    }

    /**
     * Deletes a file, or deletes a directory depth-first, because File.delete only removes an
     * empty directory. Children go first and the directory itself goes last. The results of delete
     * are ignored.
     */
    public static void deleteDir(String filePath) {
        File file = new File(filePath);
        if (file.isFile()) {
            file.delete();
        } else {
            File[] files = file.listFiles();
            // listFiles returns null for a path that is not a directory or cannot be listed,
            // including a missing path. In that case only one plain delete is attempted.
            if (files == null) {
                file.delete();
            } else {
                for (int i = 0; i < files.length; i++) {
                    deleteDir(files[i].getAbsolutePath());
                }
                file.delete();
            }
        }
    }

    /**
     * A stream-based copy that does nothing when the source does not exist and gives no result.
     * Errors are only printed.
     */
    public static void copyFile(String oldPath, String newPath) {
        InputStream inStream = null;
        FileOutputStream fs = null;
        try {
            if (new File(oldPath).exists()) { //文件存在时
                inStream = new FileInputStream(oldPath); //读入原文件

                fs = new FileOutputStream(newPath);

                byte[] buffer = new byte[1024];

                int byteRead;

                // read returns -1 at end of stream. Each write uses only the byteRead bytes
                // actually filled, so the last, shorter chunk is not padded.
                while ((byteRead = inStream.read(buffer)) != -1) {
                    fs.write(buffer, 0, byteRead);
                }

                inStream.close();
                fs.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // These calls cover the exception path. On success they close streams that are already
            // closed, which closeQuietly tolerates.
            closeQuietly(inStream);
            closeQuietly(fs);
        }
    }

    /**
     * 将输入流中的数据写入到指定文件
     *
     * @param is   输入流
     */
    public static boolean copyFileByStream(InputStream is, File file) {
        BufferedInputStream bin = new BufferedInputStream(is);
        FileOutputStream fout = null;
        try {
            fout = new FileOutputStream(file);
            if (Build.VERSION.SDK_INT < 29) {
                byte[] b = new byte[1024];
                int count = 0;
                while ((count = bin.read(b)) != -1) {
                    fout.write(b, 0, count);
                }
                fout.close();
                bin.close();
            } else {
                FileUtils.copy(is, fout);
                fout.close();
            }
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            closeQuietly(fout);
            if (Build.VERSION.SDK_INT < 29) {
                closeQuietly(bin);
            }
        }
    }


    /**
     * 连接多个路径
     */
    public static String pathCombin(String... paths) {
        // paths[0] is read without a check, so at least one argument is required. Example: ("a",
        // "b", "c.png") gives a/b/c.png where the separator is "/".
        StringBuilder path = new StringBuilder();
        path.append(paths[0]);
        for (int i = 1; i < paths.length; i++) {
            path.append(File.separator).append(paths[i]);
        }
        return path.toString();
    }

    /**
     * 确保目录文件的父文件夹存在
     */
    public static void mkDirsIfNotExist(File dirFile) {
        if (dirFile == null) {
            return;
        }
        // Only the parent chain is created, never dirFile itself, which suits a file path that is
        // about to be written.
        if (!dirFile.getParentFile().exists()) {
            dirFile.getParentFile().mkdirs();
        }
    }

    /**
     * 根据路径获取文件名
     */
    public static String getFileName(String path) {
        // Returns the text after the last '/', or the whole string if it has none; backslashes are
        // not treated as separators. Example: "/sdcard/a/b.png" gives "b.png".
        return path.substring(path.lastIndexOf("/") + 1);
    }

    /**
     * 获取文件字节数据
     */
    public static byte[] getFileBytes(File file) {
        InputStream stream = null;
        try {
            stream = new FileInputStream(file);
            InputStreamReader inputStreamReader = new InputStreamReader(stream, "ISO-8859-1");
            BufferedReader reader = new BufferedReader(inputStreamReader);
            // 将字节写入缓存
            ByteArrayOutputStream outstream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = 0;
            // Raw bytes are read 1024 at a time into an in-memory buffer, so the whole file ends
            // up in memory. An IOException returns null.
            while ((len = stream.read(buffer)) != -1) {
                outstream.write(buffer, 0, len);
            }
            stream.close();
            outstream.close();
            byte[] data = outstream.toByteArray();
            reader.close();
            inputStreamReader.close();
            stream.close();
            return data;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            closeQuietly(stream);
        }
    }

    /**
     * Packs the int in big-endian order, with byte n taken from a right shift of 8*(3-n). Example:
     * 0x01020304 gives {1, 2, 3, 4}. The (byte) cast keeps only the low 8 bits of each shifted
     * value.
     */
    public static byte[] int2Bytes(int integer) {
        int byte_num = 4;
        byte[] byt = new byte[byte_num];
        for (int n = 0; n < byte_num; n++) {
            byt[n] = (byte) (integer >> 8 * (byte_num - n - 1));
        }
        return byt;
    }

    /**
     * Checksums the whole array. getValue returns an unsigned 32-bit value held in a long, so the
     * int cast keeps the same bits but can be negative: 0xFFFFFFFF becomes -1.
     */
    public static int getCRC32(byte[] imgData) {
        CRC32 crC32 = new CRC32();
        crC32.update(imgData, 0, imgData.length);
        return (int) crC32.getValue();
    }


    /**
     * 获取文件md5值
     *
     * @param file 文件
     * @return 对应的md5值
     */
    public static String getFileMD5(File file) {
        // Directories and missing paths return null without opening anything.
        if (!file.isFile()) {
            return null;
        }
        MessageDigest digest;
        FileInputStream in = null;
        byte[] buffer = new byte[1024];
        int len;
        try {
            // Any failure, including MD5 being unavailable, closes the stream and returns null.
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            closeQuietly(in);
            return null;
        }
        // The 16-byte MD5 digest becomes a 32-character lower-case hex string.
        return bytesToHexString(digest.digest());
    }

    /**
     * 将字节数组转换成16进制字符串
     *
     * @param bytes 即将转换的数据
     * @return 16进制字符串
     */
    public static String bytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder("");
        // Null or empty input gives null, not an empty string.
        if (bytes == null || bytes.length <= 0) {
            return null;
        }
        for (int i = 0; i < bytes.length; i++) {
            int v = bytes[i] & 0xFF;
            String hv = Integer.toHexString(v);
            // The & 0xFF above stops sign extension, so byte -1 gives "ff". toHexString drops
            // leading zeros, so values below 0x10 get a '0' in front: byte 0x0A becomes "0a".
            if (hv.length() < 2) {
                sb.append(0);
            }
            sb.append(hv);
        }
        return sb.toString();
    }


    /**
     * 根据文件路径生成Base64字符串
     *
     * @param filePath:文件路径
     */
    public static String encodeBase64File(String filePath) throws Exception {
        File file = new File(filePath);
        FileInputStream inputFile = new FileInputStream(file);
        // The buffer is sized by available() and filled with a single read. NO_WRAP keeps line
        // breaks out of the Base64 output.
        byte[] buffer = new byte[inputFile.available()];
        inputFile.read(buffer);
        inputFile.close();
        return Base64.encodeToString(buffer, Base64.NO_WRAP);
    }

    /**
     * Closes c when it is not null and swallows any IOException, so cleanup code never throws from
     * here.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }

}
