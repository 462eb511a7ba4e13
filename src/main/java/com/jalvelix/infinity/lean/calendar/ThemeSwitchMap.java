/*
 * Maps each ThemeMode ordinal to a small case number, from 1 for DARK to 5 for
 * TRANSPARENT_BLACK_LETTERS.
 */
package com.jalvelix.infinity.lean.calendar;

import com.jalvelix.infinity.lean.settings.ThemeMode;

// Case numbers for switching over the theme setting.
final class ThemeSwitchMap {
    /**
     * Sized by the enum at class load; any constant not assigned below keeps 0, which matches no
     * case.
     */
    static final int[] SWITCH_MAP = new int[ThemeMode.values().length];

    static {
        // Each assignment has its own try block, so a constant missing at runtime only leaves its
        // slot at 0 and the others still get set.
        try {
            SWITCH_MAP[ThemeMode.DARK.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[ThemeMode.BLACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[ThemeMode.TRANSPARENT_WHITE_LETTERS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[ThemeMode.LIGHT.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP[ThemeMode.TRANSPARENT_BLACK_LETTERS.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
    }
}
