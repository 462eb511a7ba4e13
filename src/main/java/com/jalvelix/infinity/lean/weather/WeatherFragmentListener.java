/*
 * Marker interface with no members; onAttach throws unless the activity implements it.
 */
package com.jalvelix.infinity.lean.weather;

public interface WeatherFragmentListener {
}
