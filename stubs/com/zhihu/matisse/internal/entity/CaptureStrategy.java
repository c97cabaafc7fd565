package com.zhihu.matisse.internal.entity;

/**
 * Stand-in for the Matisse library's capture settings: where the camera cell's photo goes.
 * isPublic puts it in the shared Pictures folder (else the app's own external Pictures folder),
 * under directory; authority names the FileProvider handed to the camera.
 */
public class CaptureStrategy {

    public final boolean isPublic;
    public final String authority;
    public final String directory;

    public CaptureStrategy(boolean isPublic, String authority, String directory) {
        this.isPublic = isPublic;
        this.authority = authority;
        this.directory = directory;
    }
}
