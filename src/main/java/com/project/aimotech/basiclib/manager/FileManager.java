package com.project.aimotech.basiclib.manager;

import android.graphics.Bitmap;
import android.graphics.Typeface;

import com.project.aimotech.basiclib.LibraryKit;
import com.project.aimotech.basiclib.http.api.d30.D30Api;
import com.project.aimotech.basiclib.http.api.d30.dto.model.LabelModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Where the app keeps its files: one folder per kind under the app's files folder (which the
 * FileProvider shares as "files"). Every getter creates the folder of the file it returns.
 */
public class FileManager {
    private static final String DIR_TEMPLATE = "template";
    private static final String DIR_OLD_TEMPLATE = "templet";
    private static final String DIR_THUMB = "thumb";
    private static final String DIR_BACKGROUND = "background";
    private static final String DIR_PREVIEW = "preview";
    private static final String DIR_UPLOAD = "upload";
    private static final String DIR_PRINT_HISTORY = "history";
    private static final String DIR_EXCEL = "excel";
    private static final String DIR_ICON = "icon";
    private static final String DIR_TYPEFACE = "typeface";
    private static final String DIR_D30_TEMPLATE = "d30/template";
    private static final String DIR_D30_PRINT = "d30/print";
    private static final String DIR_D30_SCREENSHOT = "d30/screenshot";
    private static final String DIR_APK = "apk";
    private static final String DIR_FIRMWARE = "firmware";

    private static File dir(String name) {
        File dir = new File(LibraryKit.getContext().getFilesDir(), name);
        dir.mkdirs();
        return dir;
    }

    private static File file(String dirName, String fileName) {
        return new File(dir(dirName), fileName);
    }

    /** 模板文件 (label JSON) */
    public static File getTemplateFile(long id) {
        return file(DIR_TEMPLATE, id + ".json");
    }

    /** where templates were kept before */
    public static File getOldTemplateFile(long id) {
        return file(DIR_OLD_TEMPLATE, String.valueOf(id));
    }

    public static File getTempletThumbFile(long id) {
        return file(DIR_THUMB, id + ".png");
    }

    public static String getTempletThumbPath(long id) {
        return getTempletThumbFile(id).getPath();
    }

    public static File getTempletBgFile(long id) {
        return file(DIR_BACKGROUND, id + ".png");
    }

    /** background of a label not yet saved */
    public static File getTempBgFile() {
        return file(DIR_BACKGROUND, "temp.png");
    }

    /**
     * Writes bitmap as the label's preview image (PNG) and returns the file.
     */
    public static File getPreviewImgFile(long id, Bitmap bitmap) {
        File file = file(DIR_PREVIEW, id + ".png");
        writeBitmap(file, bitmap);
        return file;
    }

    /**
     * Writes json as the label's template file and returns it.
     */
    public static File writeJsonToFile(long id, String json) {
        File file = getTemplateFile(id);
        writeText(file, json);
        return file;
    }

    /**
     * Writes json (the form the server takes) to a file kept for the upload and returns it.
     */
    public static File writeUploadJsonToFile(long id, String json) {
        File file = file(DIR_UPLOAD, id + ".json");
        writeText(file, json);
        return file;
    }

    /**
     * Saves a label: its JSON as the template file and bitmap as its thumb. True when both were
     * written.
     */
    public static boolean saveTempletFile(long id, String json, Bitmap bitmap) {
        return writeText(getTemplateFile(id), json) && writeBitmap(getTempletThumbFile(id), bitmap);
    }

    /** image of a print, named by its time */
    public static void savePriHisFile(long millis, Bitmap bitmap) {
        writeBitmap(file(DIR_PRINT_HISTORY, millis + ".png"), bitmap);
    }

    public static File getExcelFile(String name) {
        return file(DIR_EXCEL, name);
    }

    /** the Excel file as it was imported or downloaded, under its own name */
    public static File getExcelOriginalFile(String name) {
        return new File(dir(DIR_EXCEL), name);
    }

    /** names of the Excel files kept, sorted */
    public static List<String> getExcelFiles() {
        List<String> names = new ArrayList<>();
        File[] files = dir(DIR_EXCEL).listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isFile()) {
                    names.add(f.getName());
                }
            }
        }
        Collections.sort(names);
        return names;
    }

    public static File getIconFile(String iconId) {
        return file(DIR_ICON, iconId + ".png");
    }

    public static File getIconFile(long iconId) {
        return getIconFile(String.valueOf(iconId));
    }

    public static File getTypefaceFile(long id) {
        return file(DIR_TYPEFACE, id + ".ttf");
    }

    /**
     * The typeface of a downloaded font file; the default face for 0 and for a font that is
     * missing or can't be read.
     */
    public static Typeface getTypeface(long id) {
        if (id != 0) {
            File file = getTypefaceFile(id);
            if (file.exists()) {
                try {
                    return Typeface.createFromFile(file);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
        return Typeface.DEFAULT;
    }

    public static File getD30TemplateFile(long id) {
        return getD30TemplateFile(String.valueOf(id));
    }

    public static File getD30TemplateFile(String id) {
        return file(DIR_D30_TEMPLATE, id + ".json");
    }

    /** the label last printed by a user ("-2" when signed out) */
    public static File getD30PrintTemplateFile(String userId) {
        return file(DIR_D30_PRINT, userId + ".json");
    }

    public static File getD30ScreenShotFile(long millis) {
        return file(DIR_D30_SCREENSHOT, millis + ".png");
    }

    public static void writeD30JsonToFile(long id, String json) {
        writeText(getD30TemplateFile(id), json);
    }

    /**
     * The label as JSON with only the elements of its layout type, as D30Api uploads it.
     */
    public static String convertLabelModelToJson(LabelModel labelModel) {
        return D30Api.convertLabelModelToJson(labelModel);
    }

    public static File getApkFile(String appName) {
        return file(DIR_APK, appName.endsWith(".apk") ? appName : appName + ".apk");
    }

    /**
     * Download target of the firmware zip. It has a folder of its own: the update unpacks the
     * zip next to it and reads the whole folder.
     */
    public static File getFirmwareFile() {
        return file(DIR_FIRMWARE, "firmware.zip");
    }

    private static boolean writeText(File file, String text) {
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            writer.write(text);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static boolean writeBitmap(File file, Bitmap bitmap) {
        if (bitmap == null) {
            return false;
        }
        try (OutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
