// Stand-in for Nachos' ChipConfiguration (com.hootsuite.nachos): the chip look a NachoTextView
// hands to its chips (-1 or null means "leave the chip's own value").
package com.hootsuite.nachos;

import android.content.res.ColorStateList;

public class ChipConfiguration {

    private final ColorStateList chipBackground;
    private final int chipTextColor;
    private final int chipTextSize;
    private final int chipHeight;

    public ChipConfiguration(ColorStateList chipBackground, int chipTextColor, int chipTextSize, int chipHeight) {
        this.chipBackground = chipBackground;
        this.chipTextColor = chipTextColor;
        this.chipTextSize = chipTextSize;
        this.chipHeight = chipHeight;
    }

    public ColorStateList getChipBackground() {
        return chipBackground;
    }

    public int getChipTextColor() {
        return chipTextColor;
    }

    public int getChipTextSize() {
        return chipTextSize;
    }

    public int getChipHeight() {
        return chipHeight;
    }
}
