/*
 * Holds one calendar's name, id and primary and visible flags as public mutable fields.
 */
package com.jalvelix.infinity.lean.calendar;

public final class CalendarInfo {
    public String name;
    public String id;
    public boolean primary;
    public boolean visible;

    /**
     * The debug string includes name, id and primary but leaves out visible.
     */
    @Override
    public final String toString() {
        return "Calendar{" +
                "name='" + name + '\'' +
                ", id='" + id + '\'' +
                ", primary=" + primary +
                '}';
    }
}
