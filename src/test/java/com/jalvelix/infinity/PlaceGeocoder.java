/*
 * A Robolectric shadow for Geocoder, used where a test names it in @Config, whose answers come
 * from one static list shared by every instance. answer fills that list, getFromLocation returns
 * the start of it whatever the coordinates, and reset empties it between tests.
 */
package com.jalvelix.infinity;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The host's geocoding backend for runs and tests: Robolectric's Geocoder keeps its answer per instance,
 * and the address service makes its own, so this one answers every Geocoder with the place a run sets.
 */
@Implements(Geocoder.class)
public class PlaceGeocoder {

    public static List<Address> places = new ArrayList<>();

    /** Makes every Geocoder answer with one place of that locality. */
    public static void answer(String locality) {
        Address place = new Address(Locale.getDefault());
        place.setLocality(locality);
        places = List.of(place);
    }

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        // A copy is returned, capped at maxResults; for example, with one place, maxResults 5
        // gives that place and maxResults 0 gives an empty list.
        return new ArrayList<>(places.subList(0, Math.min(maxResults, places.size())));
    }

    @Resetter
    public static void reset() {
        places = new ArrayList<>();
    }
}
