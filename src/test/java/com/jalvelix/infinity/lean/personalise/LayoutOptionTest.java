/*
 * Checks that a LayoutOption's comma-joined row string parses back into an equal option, that a
 * non-numeric field throws, and that every ThemeMode survives a label round trip, with unknown or
 * null labels giving LIGHT.
 */
package com.jalvelix.infinity.lean.personalise;

import static org.junit.Assert.assertEquals;

import com.jalvelix.infinity.lean.settings.ThemeMode;
import org.junit.Test;

public class LayoutOptionTest {

    @Test
    public void serializedOptionParsesBackToTheSameRows() {
        LayoutOption option = new LayoutOption(1, 2, 3);
        assertEquals("1,2,3", option.serialize());
        LayoutOption parsed = new LayoutOption(option.serialize());
        assertEquals(option, parsed);
        // The third field, 3 in "1,2,3", ends up in quickLaunchRows.
        assertEquals(3, parsed.quickLaunchRows);
    }

    @Test(expected = NumberFormatException.class)
    public void nonNumberRowsThrow() {
        new LayoutOption("1,x,3");
    }

    @Test
    public void themeLabelsRoundTripAndUnknownFallsBackToLight() {
        for (ThemeMode mode : ThemeMode.values()) {
            assertEquals(mode, ThemeMode.fromLabel(mode.toString()));
        }
        assertEquals(ThemeMode.LIGHT, ThemeMode.fromLabel("sepia"));
        assertEquals(ThemeMode.LIGHT, ThemeMode.fromLabel(null));
    }
}
