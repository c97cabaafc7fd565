/*
 * Application entry point that starts the shared library kit, handing it the editor activity
 * class, and then the printer kit when the process starts.
 */
package com.project.aimotech.phomemom110.d30;

import android.app.Application;

import com.project.aimotech.basiclib.LibraryKit;
import com.project.aimotech.phomemom110.d30.ui.editor.D30EditorActivity;
import com.project.aimotech.printer.PrinterKit;

public class D30Application extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        LibraryKit.init(this, D30EditorActivity.class);
        PrinterKit.init(this);
    }
}
