// Stand-in for Matisse's CaptureStrategy (com.zhihu.matisse.internal.entity): where a photo taken
// from the picker is stored and the FileProvider authority that shares it with the camera.
package com.zhihu.matisse.internal.entity;

public class CaptureStrategy {

    /** True: the shared Pictures folder; false: the app's own external Pictures folder. */
    public final boolean isPublic;
    public final String authority;
    /** Sub-folder of the Pictures folder, or null. */
    public final String directory;

    public CaptureStrategy(boolean isPublic, String authority, String directory) {
        this.isPublic = isPublic;
        this.authority = authority;
        this.directory = directory;
    }
}
