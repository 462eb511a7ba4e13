/*
 * Declares an empty calendar callback interface with no methods or constants.
 */
package com.jalvelix.infinity.lean.calendar;

public interface CalendarCallback {
}
