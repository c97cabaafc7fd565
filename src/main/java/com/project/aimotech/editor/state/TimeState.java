/*
 * Date and time element state that adds format indices, an update flag, a day offset and date and
 * time arrays to MultTextState; the constructor sets type to 9.
 */
package com.project.aimotech.editor.state;

public class TimeState extends MultTextState {

    //----日期属性开始---
    //------时间格式index-----
    public int timeFormatIndex;
    //------日期格式index------
    public int dateFormatIndex;
    //--自动更新时间--
    public boolean autoUpdateTime;
    //---日期偏移-----
    public int dateOffset;
    //---日期-----
    public int[] dateArr;
    //---时间-----
    public int[] timeArr;
    //---日期属性结束---

    public TimeState() {
        type = 9;
    }
}
