/*
 * Maps stored theme keys to five theme styles; toString returns the key, so each style converts
 * back to the value it came from.
 */
package com.jalvelix.infinity.lean.settings;

public enum ThemeStyle {
    DARK("dark"),
    BLACK("black"),
    TRANSPARENT_WHITE_LETTERS("transparent_white_letters"),
    LIGHT("light"),
    TRANSPARENT_BLACK_LETTERS("transparent_black_letters");

    private final String key;

    ThemeStyle(String key) {
        this.key = key;
    }

    private boolean matches(String another) {
        return another != null && key.equals(another);
    }

    /**
     * Tests each non-light style in turn. A null, unknown or "light" key falls through to LIGHT,
     * so "black" gives BLACK and "purple" gives LIGHT.
     */
    public static ThemeStyle fromKey(String key) {
        return TRANSPARENT_BLACK_LETTERS.matches(key) ? TRANSPARENT_BLACK_LETTERS :
                TRANSPARENT_WHITE_LETTERS.matches(key) ? TRANSPARENT_WHITE_LETTERS :
                        BLACK.matches(key) ? BLACK :
                        DARK.matches(key) ? DARK :
                                LIGHT;
    }

    @Override
    public String toString() {
        return key;
    }
}
