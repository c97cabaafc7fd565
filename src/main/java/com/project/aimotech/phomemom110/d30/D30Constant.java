/*
 * String keys and integer codes shared by the D30 module: preference keys, intent extras,
 * stored-value keys, language type codes, the dot density and print concentration levels.
 */
package com.project.aimotech.phomemom110.d30;

public class D30Constant {

    public static final String DEVICE_D30 = "d30";

    /*----------------SharedPreference-key------------------*/
    public static final String SP_SYMBOL = "SP_SYMBOL";
    public static final String SP_SHOW_D30_EDITOR_GUIDE = "SP_SHOW_D30_EDITOR_GUIDE";

    /**
     * Language type codes; their values do not overlap the concentration codes 1 to 3 below.
     */
    public static final int TYPE_SIMPLIFIED_CHINESE = 17;
    public static final int TYPE_TRADITIONAL_CHINESE = 18;
    public static final int TYPE_ENGLISH = 19;

    /**
     * Dots per millimetre, used to convert a size into dots: 15 mm gives 15 × 8 = 120 dots.
     */
    public static final int D30_DOT_NUM_PRE_MM = 8;

    /*----------------intent-key------------------*/
    public static final String EXTRA_SHOW_D30_EDITOR_GUIDE = "EXTRA_SHOW_D30_EDITOR_GUIDE";

    public static final String KEY_LANGUAGE = "KEY_LANGUAGE";
    public static final String KEY_PRINT_CONCENTRATION = "KEY_PRINT_CONCENTRATION";
    public static final String KEY_KEYBOARD_HEIGHT = "KEY_KEYBOARD_HEIGHT";
    public static final String KEY_SYMBOL_RECORD = "KEY_SYMBOL_RECORD";
    public static final String KEY_TEXT_RECORD = "KEY_TEXT_RECORD";


    /**
     * Concentration levels, numbered from strongest (1) to lightest (3).
     */
    public static final int TYPE_CONCENTRATION_STRONG = 1;
    public static final int TYPE_CONCENTRATION_STANDARD = 2;
    public static final int TYPE_CONCENTRATION_LIGHT = 3;



}
