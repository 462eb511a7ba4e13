/*
 * Maps theme names stored as strings to enum constants and back: each constant carries its label,
 * toString returns that label, and fromLabel returns the constant whose label equals the given
 * string exactly, case included.
 */
package com.jalvelix.infinity.lean.settings;

public enum ThemeMode {
    DARK("dark"),
    BLACK("black"),
    TRANSPARENT_WHITE_LETTERS("transparent_white_letters"),
    LIGHT("light"),
    TRANSPARENT_BLACK_LETTERS("transparent_black_letters"),
    ;

    private final String label;

    ThemeMode(String label) {
        this.label = label;
    }

    private boolean matchesLabel(String label) {
        if (label == null) {
            return false;
        }
        return this.label.equals(label);
    }

    /**
     * A null or unrecognised label falls through to LIGHT, as does "light" itself, so callers
     * never get null; "Dark" with a capital letter, for example, gives LIGHT.
     */
    public static ThemeMode fromLabel(String label) {
        if (TRANSPARENT_BLACK_LETTERS.matchesLabel(label)) {
            return TRANSPARENT_BLACK_LETTERS;
        }
        if (TRANSPARENT_WHITE_LETTERS.matchesLabel(label)) {
            return TRANSPARENT_WHITE_LETTERS;
        }
        if (BLACK.matchesLabel(label)) {
            return BLACK;
        }
        if (DARK.matchesLabel(label)) {
            return DARK;
        }
        return LIGHT;
    }

    @Override
    public final String toString() {
        return label;
    }
}
