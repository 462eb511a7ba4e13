/*
 * Holds how many screen rows go to the header, the calendar and quick launch. Equality covers all
 * three counts, and a "head,cal,ql" text form is used for preferences and intent extras.
 */
package com.jalvelix.infinity.lean.personalise;

public final class LayoutOption {

    /**
     * The = 0 applies to quickLaunchRows only; both constructors set all three fields anyway.
     */
    public int headRows, calRows, quickLaunchRows = 0;

    public LayoutOption(int headRows, int calRows, int quickLaunchRows) {
        this.headRows = headRows;
        this.calRows = calRows;
        this.quickLaunchRows = quickLaunchRows;
    }

    /**
     * Parses serialize's output, such as "1,2,3". Fewer than three parts or non-numeric text
     * throws.
     */
    public LayoutOption(String serialized) {
        String[] parts = serialized.split(",");

        headRows = Integer.parseInt(parts[0]);
        calRows = Integer.parseInt(parts[1]);
        quickLaunchRows = Integer.parseInt(parts[2]);

    }

    @Override
    public final boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof LayoutOption))
            return false;

        LayoutOption other = (LayoutOption) o;
        if (headRows != other.headRows)
            return false;
        if (calRows != other.calRows)
            return false;
        if (quickLaunchRows != other.quickLaunchRows)
            return false;

        return true;
    }

    @Override
    public final int hashCode() {
        // For example, (1,2,3) gives (1*31+2)*31+3 = 1026.
        int r = headRows;
        r *= 31;
        r += calRows;
        r *= 31;
        r += quickLaunchRows;

        return r;
    }

    public final String serialize() {

        return headRows + "," + calRows + "," + quickLaunchRows;
    }
}
