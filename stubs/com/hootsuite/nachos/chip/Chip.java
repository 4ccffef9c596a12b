// Stand-in for Nachos' Chip (com.hootsuite.nachos.chip): one chip of a NachoTextView.
package com.hootsuite.nachos.chip;

public interface Chip {

    /** The chip's label. */
    CharSequence getText();

    /** The object attached to the chip when it was made, or null. */
    Object getData();
}
