/*
 * Saved form of an icon element, type 3, keeping its path.
 */
package com.project.aimotech.editor.state;

public class IconState extends State {
    public String path;

    public IconState() {
        type = 3;
    }
}
