/*
 * Keeps the app's chosen language in the "AppSetting" preferences and mirrors it in static fields.
 * On its first call, getLocale uses the stored "Language" and "Country". If the stored language is
 * empty, it follows the system, mapped onto one of eleven supported locales with simplified
 * Chinese as the fallback. saveLocale writes a new choice and updates the cache, and setLanguage
 * applies a locale to a Context's resources. mRegion and mIsAuto are only set by getLocale or
 * saveLocale, so getRegion returns null before either has run.
 */
package com.project.aimotech.basiclib.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import com.project.aimotech.basiclib.LibraryKit;

import java.util.Locale;

/**
 * 多语言工具类
 */
public class LocaleUtil {
    /**
     * Null until getLocale or saveLocale runs. After that, getLocale never reads the preferences
     * again.
     */
    private static Locale mLocale;
    /**
     * Language and country joined by "-", set together with mLocale. new Locale upper-cases the
     * country, so ("zh", "hk") gives "zh-HK", and SIMPLIFIED_CHINESE gives "zh-CN".
     */
    private static String mRegion;
    /**
     * True when no language is stored and the system locale is followed. It is public and can also
     * be read through isAuto.
     */
    public static boolean mIsAuto;

    /**
     * 更改应用语言
     */
    public static void setLanguage(Context context, String language, String region) {
        Locale locale;
        // With an empty language the region argument is ignored and the default locale is applied.
        if (StringUtil.isEmpty(language)) {
            locale = Locale.getDefault();
        } else {
            locale = new Locale(language, region);
        }

        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        // From API 24 setLocale is used; older versions only offer the public locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            config.setLocale(locale);
        } else {
            config.locale = locale;
        }
        // Applies the changed configuration to this Resources object.
        resources.updateConfiguration(config, dm);
    }

    public static boolean isAuto() {
        return mIsAuto;
    }

    /**
     * 获取当前的语言环境
     */
    public static Locale getLocale() {
        // Runs once; later calls return the cached value, which only saveLocale changes.
        if (mLocale == null) {
            Context con = LibraryKit.getContext();
            SharedPreferences preferences = con.getSharedPreferences("AppSetting", Context.MODE_PRIVATE);
            String language = preferences.getString("Language", "");
            String region = preferences.getString("Country", "");
            if (StringUtil.isEmpty(language)) {
                mIsAuto = true;
                mLocale = Locale.getDefault();
                String lan = mLocale.getLanguage();
                // flag stays -1 for any language not listed here, and the default branch below
                // turns that into simplified Chinese. Examples: system zh-TW gives flag 1 and
                // zh-HK; de-AT gives 7 and de-DE; it-IT gives -1 and zh-CN.
                int flag = -1;
                switch (lan) {
                    case "zh"://中文简/繁体
                        flag = ("HK".equals(mLocale.getCountry()) || "TW".equals(mLocale.getCountry())) ? 1 : 0;
                        break;
                    case "en"://英文
                        flag = 2;
                        break;
                    case "hk"://中文繁体
                        flag = 1;
                        break;
                    case "ja"://日本
                        flag = 4;
                        break;
                    case "ar"://阿拉伯
                        flag = 6;
                        break;
                    case "de"://德语
                        flag = 7;
                        break;
                    case "fr"://法语
                        flag = 8;
                        break;
                    case "es"://西班牙语
                        flag = 9;
                        break;
                    case "pt"://葡萄牙
                        flag = 10;
                        break;
                    case "pl"://波兰
                        flag = 5;
                        break;
                    case "ko"://韩国
                        flag = 3;
                        break;
                }
                switch (flag) {
                    // default sits before case 0 and falls through into it, so every unmatched
                    // flag shares the simplified Chinese branch.
                    default:
                    case 0://中文简
                        mLocale = Locale.SIMPLIFIED_CHINESE;
                        break;
                    case 1://中文繁体
                        mLocale = new Locale("zh", "hk");
                        break;
                    case 2://英文
                        mLocale = new Locale("en", "us");
                        break;
                    case 3://韩国
                        mLocale = new Locale("ko", "kr");
                        break;
                    case 4://日本语
                        mLocale = new Locale("ja", "jp");
                        break;
                    case 5://波兰语
                        mLocale = new Locale("pl", "pl");
                        break;
                    case 6://阿拉伯
                        mLocale = new Locale("ar", "il");
                        break;
                    case 7://德语
                        mLocale = new Locale("de", "de");
                        break;
                    case 8://法语
                        mLocale = new Locale("fr", "fr");
                        break;
                    case 9://西班牙语
                        mLocale = new Locale("es", "es");
                        break;
                    case 10://葡萄牙语
                        mLocale = new Locale("pt", "pt");
                        break;
                }
            } else {
                mIsAuto = false;
                // A stored language is used as it is, with the stored country, and is not mapped
                // onto the supported list.
                mLocale = new Locale(language, region);
            }
            mRegion = mLocale.getLanguage() + "-" + mLocale.getCountry();
        }
        return mLocale;
    }

    public static String getRegion() {
        Log.i("lang", String.valueOf(mRegion));
        return mRegion;
    }

    /**
     * 保存当前的语言设置
     */
    public static void saveLocale(Locale locale) {
        Context con = LibraryKit.getContext();
        SharedPreferences preferences = con.getSharedPreferences("AppSetting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // A null locale means follow the system. Both keys are cleared so a fresh getLocale treats
        // the setting as automatic, while the cache takes Locale.getDefault() without the mapping
        // that getLocale applies.
        if (locale == null) {
            mIsAuto = true;
            mLocale = Locale.getDefault();
            editor.putString("Language", "");
            editor.putString("Country", "");
        } else {
            mIsAuto = false;
            mLocale = locale;
            editor.putString("Language", locale.getLanguage());
            editor.putString("Country", locale.getCountry());
        }
        // commit writes synchronously, so the choice is stored before mRegion is updated.
        editor.commit();
        mRegion = mLocale.getLanguage() + "-" + mLocale.getCountry();
    }

    /**
     * 根据语言环境判断是否是中文
     */
    public static boolean isChinese() {
        Locale l = getLocale();
        // Besides "zh", this also accepts "hk" and "tw" as language codes.
        return (l.getLanguage().equals("zh") || l.getLanguage().equals("hk") || l.getLanguage().equals("tw"));
    }
}
