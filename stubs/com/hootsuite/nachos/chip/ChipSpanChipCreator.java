// Stand-in for Nachos' ChipSpanChipCreator (com.hootsuite.nachos.chip): makes ChipSpan chips and
// gives them the view's chip settings.
package com.hootsuite.nachos.chip;

import android.content.Context;

import com.hootsuite.nachos.ChipConfiguration;

public class ChipSpanChipCreator implements ChipCreator<ChipSpan> {

    @Override
    public ChipSpan createChip(Context context, CharSequence text, Object data) {
        return new ChipSpan(context, text, null, data);
    }

    @Override
    public void configureChip(ChipSpan chip, ChipConfiguration chipConfiguration) {
        // Applies four settings; the library's creator also applies horizontal and vertical
        // spacing, corner radius and maximum width.
        if (chipConfiguration.getChipBackground() != null) {
            chip.setBackgroundColor(chipConfiguration.getChipBackground());
        }
        if (chipConfiguration.getChipTextColor() != -1) {
            chip.setTextColor(chipConfiguration.getChipTextColor());
        }
        if (chipConfiguration.getChipTextSize() != -1) {
            chip.setTextSize(chipConfiguration.getChipTextSize());
        }
        if (chipConfiguration.getChipHeight() != -1) {
            chip.setChipHeight(chipConfiguration.getChipHeight());
        }
    }
}
