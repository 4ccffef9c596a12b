// Stand-in for Nachos' ChipCreator (com.hootsuite.nachos.chip): makes the chips a tokenizer puts
// in the text and applies the view's chip settings to them.
package com.hootsuite.nachos.chip;

import android.content.Context;

import com.hootsuite.nachos.ChipConfiguration;

public interface ChipCreator<C extends Chip> {

    C createChip(Context context, CharSequence text, Object data);

    void configureChip(C chip, ChipConfiguration chipConfiguration);
}
