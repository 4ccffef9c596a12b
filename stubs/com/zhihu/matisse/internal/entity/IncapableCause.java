// Stand-in for Matisse's IncapableCause (com.zhihu.matisse.internal.entity): why a filter refuses
// an item, and whether the picker says so in a toast or a dialog.
package com.zhihu.matisse.internal.entity;

public class IncapableCause {

    /**
     * The library also defines a NONE form and gives the cause a title.
     */
    public static final int TOAST = 0;
    public static final int DIALOG = 1;

    public final int form;
    public final String message;

    public IncapableCause(int form, String message) {
        this.form = form;
        this.message = message;
    }
}
