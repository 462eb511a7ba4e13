/*
 * Holds one calendar's name, id and primary and visible flags in public mutable fields; toString
 * prints all but visible.
 */
package com.jalvelix.infinity.lean.calendar;

public final class CalendarAccount {
    public String name;
    public String id;
    public boolean primary;
    public boolean visible;

    @Override
    public final String toString() {
        return "Calendar{" + "name='" + name + '\'' + ", id='" + id + '\'' + ", primary="
                + primary + '}';
    }
}
