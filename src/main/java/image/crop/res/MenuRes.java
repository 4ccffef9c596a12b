/*
 * Holds a single menu resource id, set in the static block rather than inline.
 */
package image.crop.res;

public final class MenuRes {
    public static final int crop_image_menu;

    static {
        crop_image_menu = 2131558403;
    }
}
