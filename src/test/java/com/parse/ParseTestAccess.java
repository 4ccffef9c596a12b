/*
 * Placed in the com.parse package so tests can reach Parse.destroy.
 */
package com.parse;

/** Test helper: forgets the previous test's Parse state, so each test's Application starts Parse anew. */
public final class ParseTestAccess {
    private ParseTestAccess() {
    }

    public static void reset() {
        Parse.destroy();
    }
}
