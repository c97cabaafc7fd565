package com.project.aimotech.basiclib.loader;

import android.content.Context;
import android.graphics.Typeface;

import com.project.aimotech.basiclib.R;
import com.project.aimotech.basiclib.manager.FileManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Typefaces by id, read once from FileManager's font files and then kept. Id 0 is the default
 * face.
 */
public class TypefaceLoader {
    private static final Map<Long, Typeface> CACHE = new HashMap<>();

    public static synchronized Typeface load(long id) {
        Typeface typeface = CACHE.get(id);
        if (typeface == null) {
            typeface = FileManager.getTypeface(id);
            // a font not downloaded yet is looked for again next time
            if (id == 0 || typeface != Typeface.DEFAULT) {
                CACHE.put(id, typeface);
            }
        }
        return typeface;
    }

    /** drops the kept typefaces, so fonts downloaded or replaced since are read again */
    public static synchronized void clear() {
        CACHE.clear();
    }

    /**
     * The name a font was downloaded under, or the default face's name.
     */
    public static String getTypefaceName(Context context, long id) {
        if (id != 0) {
            String name = com.project.aimotech.basiclib.http.api.resource.dto.Typeface.getDownLoadName(context, id);
            if (name != null) {
                return name;
            }
        }
        return context.getString(R.string.typeface_default);
    }
}
