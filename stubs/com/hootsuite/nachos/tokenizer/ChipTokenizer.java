// Stand-in for Nachos' ChipTokenizer (com.hootsuite.nachos.tokenizer): how a NachoTextView turns
// tokens into chips inside its text and finds them again.
package com.hootsuite.nachos.tokenizer;

import android.text.Editable;
import android.text.Spanned;

import com.hootsuite.nachos.ChipConfiguration;
import com.hootsuite.nachos.chip.Chip;

/**
 * Lacks the library's methods for finding tokens and reverting chips to text.
 */
public interface ChipTokenizer {

    /** Applies the view's chip settings to new chips and to those already in text. */
    void applyConfiguration(Editable text, ChipConfiguration chipConfiguration);

    /** The text to insert for a chip of this label: the label covered by the chip, then a space. */
    CharSequence terminateToken(CharSequence token, Object data);

    /** The chips overlapping start..end of text, in text order. */
    Chip[] findAllChips(int start, int end, Spanned text);

    int findChipStart(Chip chip, Spanned text);

    int findChipEnd(Chip chip, Spanned text);

    /** Removes the chip and its text (with the space after it) from text. */
    void deleteChip(Chip chip, Editable text);
}
