/*
 * Declares a public interface with no methods, so implementing it requires nothing.
 */
package com.jalvelix.infinity.lean.calendar;

public interface EventFragmentListener {
}
