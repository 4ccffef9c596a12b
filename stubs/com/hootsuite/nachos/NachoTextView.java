// Stand-in for Nachos' NachoTextView (com.hootsuite.nachos): a MultiAutoCompleteTextView whose
// tokens become chips when a terminator (',' or a new line) follows them, when a suggestion is
// picked, or through setText(List); a tap on a chip goes to the OnChipClickListener.
package com.hootsuite.nachos;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.Editable;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.MultiAutoCompleteTextView;

import com.hootsuite.nachos.chip.Chip;
import com.hootsuite.nachos.chip.ChipSpan;
import com.hootsuite.nachos.chip.ChipSpanChipCreator;
import com.hootsuite.nachos.tokenizer.ChipTokenizer;
import com.hootsuite.nachos.tokenizer.SpanChipTokenizer;

import java.util.ArrayList;
import java.util.List;

public class NachoTextView extends MultiAutoCompleteTextView {

    public interface OnChipClickListener {
        void onChipClick(Chip chip, MotionEvent event);
    }

    private ChipTokenizer chipTokenizer;
    private OnChipClickListener onChipClickListener;
    /** True while this view changes its own text, so the watcher leaves it alone. */
    private boolean changingText;

    public NachoTextView(Context context) {
        super(context);
        init(context);
    }

    public NachoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only the platform reads attrs here. The library's chip attributes from XML are ignored,
        // so chips always get the fixed look that setChipTokenizer applies.
        init(context);
    }

    public NachoTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setChipTokenizer(new SpanChipTokenizer<>(context, new ChipSpanChipCreator(), ChipSpan.class));
        setTokenizer(new SuggestionTokenizer());
        addTextChangedListener(new ChipWatcher());
    }

    public void setChipTokenizer(ChipTokenizer chipTokenizer) {
        this.chipTokenizer = chipTokenizer;
        if (chipTokenizer != null) {
            changingText = true;
            try {
                // The grey background and the height of -1 are fixed here. The library takes the
                // chip look from the view's attributes instead.
                chipTokenizer.applyConfiguration(getText(), new ChipConfiguration(
                        ColorStateList.valueOf(0xFFE0E0E0), getCurrentTextColor(), Math.round(getTextSize()), -1));
            } finally {
                changingText = false;
            }
        }
    }

    public void setOnChipClickListener(OnChipClickListener onChipClickListener) {
        this.onChipClickListener = onChipClickListener;
    }

    /** The labels of the chips, in text order. */
    public List<String> getChipValues() {
        List<String> values = new ArrayList<>();
        if (chipTokenizer != null) {
            Editable text = getText();
            for (Chip chip : chipTokenizer.findAllChips(0, text.length(), text)) {
                values.add(chip.getText().toString());
            }
        }
        return values;
    }

    /** Replaces the whole text by one chip per value. */
    public void setText(List<String> chipValues) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (chipValues != null && chipTokenizer != null) {
            for (String value : chipValues) {
                builder.append(chipTokenizer.terminateToken(value, null));
            }
        }
        setText(builder);
        setSelection(getText().length());
    }

    /** Turns the chip back into plain text to edit, at the end of the text or where it was. */
    public void setEditingChip(Chip chip, boolean moveChipToEnd) {
        Editable text = getText();
        int start = chipTokenizer.findChipStart(chip, text);
        if (start < 0) {
            return;
        }
        String label = chip.getText().toString();
        changingText = true;
        try {
            chipTokenizer.deleteChip(chip, text);
            if (moveChipToEnd) {
                text.append(label);
                setSelection(text.length());
            } else {
                text.insert(start, label);
                setSelection(start + label.length());
            }
        } finally {
            changingText = false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (onChipClickListener != null) {
            Chip chip = findChipAt(event.getX(), event.getY());
            if (chip != null) {
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    onChipClickListener.onChipClick(chip, event);
                }
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    /** The chip drawn at (x, y) of this view, or null. */
    private Chip findChipAt(float x, float y) {
        Layout layout = getLayout();
        if (layout == null || chipTokenizer == null) {
            return null;
        }
        float textX = x - getTotalPaddingLeft() + getScrollX();
        int line = layout.getLineForVertical(Math.round(y - getTotalPaddingTop() + getScrollY()));
        Editable text = getText();
        for (Chip chip : chipTokenizer.findAllChips(0, text.length(), text)) {
            int start = chipTokenizer.findChipStart(chip, text);
            int end = chipTokenizer.findChipEnd(chip, text);
            if (layout.getLineForOffset(start) != line) {
                continue;
            }
            float left = layout.getPrimaryHorizontal(start);
            float right = layout.getLineForOffset(end) == line ? layout.getPrimaryHorizontal(end) : layout.getLineRight(line);
            if (textX >= left && textX < right) {
                return chip;
            }
        }
        return null;
    }

    /**
     * The terminators are fixed to ',' and a new line here. The library lets the app choose them,
     * and what each one does, with addChipTerminator.
     */
    private static boolean isTerminator(char c) {
        return c == ',' || c == '\n';
    }

    private boolean inChip(Spanned text, int index) {
        for (Chip chip : chipTokenizer.findAllChips(0, text.length(), text)) {
            if (index >= chipTokenizer.findChipStart(chip, text) && index < chipTokenizer.findChipEnd(chip, text)) {
                return true;
            }
        }
        return false;
    }

    /** Drops chips whose text was cut and makes chips of the tokens a terminator ends. */
    private void updateChips(Editable text) {
        for (Chip chip : chipTokenizer.findAllChips(0, text.length(), text)) {
            int start = chipTokenizer.findChipStart(chip, text);
            int end = chipTokenizer.findChipEnd(chip, text);
            if (!TextUtils.equals(text.subSequence(start, end).toString(), chip.getText().toString())) {
                chipTokenizer.deleteChip(chip, text);
            }
        }
        int tokenStart = 0;
        for (int i = 0; i < text.length(); i++) {
            if (inChip(text, i)) {
                tokenStart = i + 1;
            } else if (isTerminator(text.charAt(i))) {
                int start = tokenStart;
                while (start < i && Character.isWhitespace(text.charAt(start))) {
                    start++;
                }
                String token = text.subSequence(start, i).toString().trim();
                CharSequence chipText = token.isEmpty() ? "" : chipTokenizer.terminateToken(token, null);
                text.replace(start, i + 1, chipText);
                i = start + chipText.length() - 1;
                tokenStart = i + 1;
            }
        }
    }

    private class ChipWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (changingText || chipTokenizer == null) {
                return;
            }
            changingText = true;
            try {
                updateChips(s);
            } finally {
                changingText = false;
            }
        }
    }

    /** Finds the token being typed (between chips and terminators) for the suggestions. */
    private class SuggestionTokenizer implements MultiAutoCompleteTextView.Tokenizer {

        @Override
        public int findTokenStart(CharSequence text, int cursor) {
            int i = cursor;
            while (i > 0 && !isTerminator(text.charAt(i - 1)) && !(text instanceof Spanned && inChip((Spanned) text, i - 1))) {
                i--;
            }
            while (i < cursor && text.charAt(i) == ' ') {
                i++;
            }
            return i;
        }

        @Override
        public int findTokenEnd(CharSequence text, int cursor) {
            int i = cursor;
            while (i < text.length() && !isTerminator(text.charAt(i)) && !(text instanceof Spanned && inChip((Spanned) text, i))) {
                i++;
            }
            return i;
        }

        /** A picked suggestion gets a terminator, so the watcher makes it a chip. */
        @Override
        public CharSequence terminateToken(CharSequence text) {
            return text + ",";
        }
    }
}
