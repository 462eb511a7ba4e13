// Stand-in for the Awareness API of Google Play services (not served; its weather snapshot is shut down):
// the weather at the device's place.
package com.google.android.gms.awareness.state;

public interface Weather {

    int CELSIUS = 1;
    int FAHRENHEIT = 2;

    int CONDITION_UNKNOWN = 0;
    int CONDITION_CLEAR = 1;
    int CONDITION_CLOUDY = 2;
    int CONDITION_FOGGY = 3;
    int CONDITION_HAZY = 4;
    int CONDITION_ICY = 5;
    int CONDITION_RAINY = 6;
    int CONDITION_SNOWY = 7;
    int CONDITION_STORMY = 8;
    int CONDITION_WINDY = 9;

    float getTemperature(int temperatureUnit);

    int[] getConditions();
}
