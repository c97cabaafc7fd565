/*
 * Pairs a font record decoded from JSON with a small download registry kept in the private
 * SharedPreferences file "Typeface". Each downloaded font is stored under its id, as a string key,
 * with a name as the value. The presence of that key is what marks the font as downloaded.
 * setDownLoadEd must run first before isDownLoadEd reports true or getDownLoadName returns
 * anything but null.
 */
package com.project.aimotech.basiclib.http.api.resource.dto;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.annotations.SerializedName;

public class Typeface {
    @SerializedName("typefaceId")
    public long id;
    @SerializedName("typefaceName")
    public String name;
    @SerializedName("typefaceUrl")
    public String url;
    public boolean isSelected = false;

    public Typeface(long id, String name, String url) {
        this.id = id;
        this.name = name;
        this.url = url;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public boolean isSelected(){
        return isSelected;
    }
    public void setSelected(boolean selected){
        isSelected = selected;
    }

    //已下载过的标识存在，可直接使用
    public static boolean isDownLoadEd(Context context, long typefaceId) {
        SharedPreferences sp = context.getSharedPreferences("Typeface", Context.MODE_PRIVATE);
        if (sp == null) return false;
        else return sp.getString(typefaceId + "", null) != null;
    }

    public static void setDownLoadEd(Context context, long typefaceId, String name) {
        SharedPreferences.Editor storage = context.getSharedPreferences("Typeface", Context.MODE_PRIVATE).edit();
        // Appending "" turns a null name into the text "null", so the key is still written and the
        // font still counts as downloaded.
        storage.putString(typefaceId + "", name + "");//标记下载的label
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // an isDownLoadEd call made right after sees the new entry.
        storage.apply();
    }

    public static String getDownLoadName(Context context, long typefaceId) {
        SharedPreferences preferences = context.getSharedPreferences("Typeface", Context.MODE_PRIVATE);
        // Returns null for an id that was never marked. Example: after setDownLoadEd(ctx, 7,
        // "Song"), the key "7" returns "Song".
        return preferences.getString(typefaceId + "", null);//获取标记的label
    }

    @Override
    public boolean equals(Object o) {
        // Needs the same id and names that match ignoring case, so "Arial" and "ARIAL" with id 5
        // are equal; a null name on this object throws NullPointerException.
        return o instanceof Typeface && this.getId() == ((Typeface)o).getId() && this.getName().equalsIgnoreCase(((Typeface)o).getName());
    }
}
