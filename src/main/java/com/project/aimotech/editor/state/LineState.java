/*
 * Line element state whose constructor sets type to 6.
 */
package com.project.aimotech.editor.state;

public class LineState extends State {

    //虚线间隔
    public float dashWidth;
    //--线型----
    public int lineStyle;

    public LineState(){
        type = 6;
    }
}
