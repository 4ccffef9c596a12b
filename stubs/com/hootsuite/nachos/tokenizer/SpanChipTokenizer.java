// Stand-in for Nachos' SpanChipTokenizer (com.hootsuite.nachos.tokenizer): keeps each chip as a
// span (made by the given ChipCreator) over its label in the text.
package com.hootsuite.nachos.tokenizer;

import android.content.Context;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;

import com.hootsuite.nachos.ChipConfiguration;
import com.hootsuite.nachos.chip.Chip;
import com.hootsuite.nachos.chip.ChipCreator;

import java.util.Arrays;

public class SpanChipTokenizer<C extends Chip> implements ChipTokenizer {

    private final Context context;
    private final ChipCreator<C> chipCreator;
    private final Class<C> chipClass;
    private ChipConfiguration chipConfiguration;

    public SpanChipTokenizer(Context context, ChipCreator<C> chipCreator, Class<C> chipClass) {
        this.context = context;
        this.chipCreator = chipCreator;
        this.chipClass = chipClass;
    }

    @Override
    public void applyConfiguration(Editable text, ChipConfiguration chipConfiguration) {
        this.chipConfiguration = chipConfiguration;
        for (C chip : text.getSpans(0, text.length(), chipClass)) {
            int start = text.getSpanStart(chip);
            int end = text.getSpanEnd(chip);
            chipCreator.configureChip(chip, chipConfiguration);
            // set again so the text is laid out with the new chip size
            text.removeSpan(chip);
            text.setSpan(chip, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    @Override
    public CharSequence terminateToken(CharSequence token, Object data) {
        C chip = chipCreator.createChip(context, token, data);
        if (chipConfiguration != null) {
            chipCreator.configureChip(chip, chipConfiguration);
        }
        // The label is kept as given and not trimmed, followed by one space that the span does not
        // cover. Nachos' own tokenizer trims the label and wraps it in invisible separator
        // characters inside the span.
        SpannableString chipText = new SpannableString(token + " ");
        chipText.setSpan(chip, 0, token.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return chipText;
    }

    @Override
    public Chip[] findAllChips(int start, int end, Spanned text) {
        C[] chips = text.getSpans(start, end, chipClass);
        Arrays.sort(chips, (a, b) -> text.getSpanStart(a) - text.getSpanStart(b));
        return chips;
    }

    @Override
    public int findChipStart(Chip chip, Spanned text) {
        return text.getSpanStart(chip);
    }

    @Override
    public int findChipEnd(Chip chip, Spanned text) {
        return text.getSpanEnd(chip);
    }

    @Override
    public void deleteChip(Chip chip, Editable text) {
        int start = text.getSpanStart(chip);
        int end = text.getSpanEnd(chip);
        text.removeSpan(chip);
        if (start < 0) {
            return;
        }
        if (end < text.length() && text.charAt(end) == ' ') {
            end++;
        }
        text.delete(start, end);
    }
}
