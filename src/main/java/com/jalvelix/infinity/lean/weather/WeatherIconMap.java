package com.jalvelix.infinity.lean.weather;

import android.util.SparseIntArray;

import com.jalvelix.infinity.free.R;

/**
 * Maps provider condition codes to drawable ids. The OpenWeatherMap ids are sparse (200 to 962
 * with gaps), hence a SparseIntArray. The Yahoo codes are dense, hence a plain array.
 */
public final class WeatherIconMap {
    /**
     * get() on an id that was never put returns 0, not a drawable.
     */
    public SparseIntArray iconByCode;

    /**
     * Entry n is the icon for Yahoo condition code n, so entries must stay in code order. The 48
     * entries cover codes 0 to 47, and WeatherFetchTask skips this array for code 3200. Several
     * codes share an icon. Unlike iconByCode, this array also uses night icons (moon,
     * partly_cloud_night).
     */
    public static int[] yahooIconResIds = new int[]{
            R.drawable.tornado,
            R.drawable.cloud_rain,
            R.drawable.tornado,
            R.drawable.cloud_lightning,
            R.drawable.cloud_lightning,
            R.drawable.sleet,
            R.drawable.sleet,
            R.drawable.sleet,
            R.drawable.cloud_drizzle,
            R.drawable.cloud_drizzle,
            R.drawable.cloud_rain,
            R.drawable.showers,
            R.drawable.showers,
            R.drawable.snow,
            R.drawable.snow,
            R.drawable.snow,
            R.drawable.snow,
            R.drawable.hail,
            R.drawable.sleet,
            R.drawable.haze,
            R.drawable.fog,
            R.drawable.haze,
            R.drawable.haze,
            R.drawable.windy,
            R.drawable.windy,
            R.drawable.cold,
            R.drawable.cloud,
            R.drawable.partly_cloud_night,
            R.drawable.partly_cloud_day,
            R.drawable.partly_cloud_night,
            R.drawable.partly_cloud_day,
            R.drawable.moon,
            R.drawable.sun,
            R.drawable.moon,
            R.drawable.sun,
            R.drawable.hail,
            R.drawable.hot,
            R.drawable.cloud_lightning,
            R.drawable.cloud_lightning,
            R.drawable.cloud_lightning,
            R.drawable.showers,
            R.drawable.snow,
            R.drawable.snow,
            R.drawable.snow,
            R.drawable.partly_cloud_day,
            R.drawable.cloud_lightning,
            R.drawable.snow,
            R.drawable.cloud_lightning};


    /**
     * Built once per fragment in onCreate. Ids are grouped by condition family, and the trailing
     * comments give each id's group and description.
     */
    public WeatherIconMap() {
        this.iconByCode = new SparseIntArray();
        // Every thunderstorm id gets the same lightning icon, with or without rain or drizzle.
        this.iconByCode.put(200, R.drawable.cloud_lightning);    //   Thunderstorm    thunderstorm with light rain  11d
        this.iconByCode.put(201, R.drawable.cloud_lightning);    //   Thunderstorm    thunderstorm with rain 11d
        this.iconByCode.put(202, R.drawable.cloud_lightning);    //   Thunderstorm    thunderstorm with heavy rain 11d
        this.iconByCode.put(210, R.drawable.cloud_lightning);    //   Thunderstorm    light thunderstorm 11d
        this.iconByCode.put(211, R.drawable.cloud_lightning);    //   Thunderstorm    thunderstorm 11d
        this.iconByCode.put(212, R.drawable.cloud_lightning);    //   Thunderstorm    heavy thunderstorm 11d
        this.iconByCode.put(221, R.drawable.cloud_lightning);    //   Thunderstorm    ragged thunderstorm 11d
        this.iconByCode.put(230, R.drawable.cloud_lightning);    //   Thunderstorm    thunderstorm with light drizzle 11d
        this.iconByCode.put(231, R.drawable.cloud_lightning);    //   Thunderstorm    thunderstorm with drizzle 11d
        this.iconByCode.put(232, R.drawable.cloud_lightning);    //   Thunderstorm    thunderstorm with heavy drizzle 11d
        //
        // Drizzle
        //
        this.iconByCode.put(300, R.drawable.cloud_drizzle); //   Drizzle light intensity drizzle 09d
        this.iconByCode.put(301, R.drawable.cloud_drizzle); //   Drizzle drizzle 09d
        this.iconByCode.put(302, R.drawable.cloud_drizzle); //   Drizzle    heavy intensity drizzle 09d
        this.iconByCode.put(310, R.drawable.cloud_drizzle); //   Drizzle    light intensity drizzle rain 09d
        this.iconByCode.put(311, R.drawable.cloud_drizzle); //   Drizzle drizzle rain 09d
        this.iconByCode.put(312, R.drawable.cloud_drizzle); //   Drizzle heavy intensity drizzle rain 09d
        this.iconByCode.put(313, R.drawable.cloud_drizzle); //   Drizzle    shower rain and drizzle 09d
        this.iconByCode.put(314, R.drawable.cloud_drizzle); //   Drizzle heavy shower rain and drizzle 09d
        this.iconByCode.put(321, R.drawable.cloud_drizzle); //   Drizzle shower drizzle 09d
        //
        // Rain
        //
        this.iconByCode.put(500, R.drawable.cloud_rain); //   Rain   light rain  10d
        this.iconByCode.put(501, R.drawable.cloud_rain);
        this.iconByCode.put(502, R.drawable.cloud_rain); //   Rain   heavy intensity rain 10d
        this.iconByCode.put(503, R.drawable.cloud_rain); //   Rain    very heavy rain 10d
        this.iconByCode.put(504, R.drawable.cloud_rain); //   Rain    extreme rain 10d
        // Freezing rain shows the sleet icon rather than rain.
        this.iconByCode.put(511, R.drawable.sleet); //   Rain    freezing rain 13d
        this.iconByCode.put(520, R.drawable.showers); //   Rain light intensity shower rain 09d
        this.iconByCode.put(521, R.drawable.showers); //   Rain    shower rain 09d
        this.iconByCode.put(522, R.drawable.showers); //   Rain    heavy intensity shower rain  09d
        this.iconByCode.put(531, R.drawable.showers); //   Rain    ragged shower rain   09d
        //
        // Snow
        //
        this.iconByCode.put(600, R.drawable.snow); //   Snow    light snow  13d
        this.iconByCode.put(601, R.drawable.snow); //  Snow    Snow    13d
        this.iconByCode.put(602, R.drawable.snow); //  Snow    Heavy snow  13d
        // Sleet ids use the sleet icon, while mixed rain and snow (615, 616) use snow.
        this.iconByCode.put(611, R.drawable.sleet); //   Snow    Sleet   13d
        this.iconByCode.put(612, R.drawable.sleet); //   Snow  Light shower sleet    13d
        this.iconByCode.put(615, R.drawable.snow); //   Snow    Light rain and snow 13d
        this.iconByCode.put(616, R.drawable.snow); //   Snow    Rain and snow   13d
        this.iconByCode.put(620, R.drawable.snow); //    Snow  Light shower snow   13d
        this.iconByCode.put(621, R.drawable.snow); //    Snow    Shower snow 13d
        this.iconByCode.put(622, R.drawable.snow); //    Snow    Heavy shower snow   13d
        //
        // Atmosphere
        //
        this.iconByCode.put(701, R.drawable.fog); //   Mist    mist    50d
        // Mist and fog use the fog icon. Smoke, haze, sand, dust and ash use haze.
        this.iconByCode.put(711, R.drawable.haze); //  Smoke   Smoke   50d
        this.iconByCode.put(721, R.drawable.haze); //   Haze    Haze    50d
        this.iconByCode.put(731, R.drawable.haze); //   Dust     sand/ dust whirls  50d
        this.iconByCode.put(741, R.drawable.fog); //   Fog    fog 50d
        this.iconByCode.put(751, R.drawable.haze); //   Sand    sand    50d
        this.iconByCode.put(761, R.drawable.haze); //   Dust    dust    50d
        this.iconByCode.put(762, R.drawable.haze); //    Ash    volcanic ash    50d
        this.iconByCode.put(771, R.drawable.windy); //    Squall    squalls 50d
        this.iconByCode.put(781, R.drawable.tornado); //    Tornado    tornado    50d
        //
        // Clouds
        //
        this.iconByCode.put(800, R.drawable.sun); //    Clear    clear sky 01d 01n
        // This map has no night icons, so clear sky (sun) and few or scattered clouds always show
        // day icons.
        this.iconByCode.put(801, R.drawable.partly_cloud_day); //    Clouds   few clouds 02d 02n
        this.iconByCode.put(802, R.drawable.partly_cloud_day); //    Clouds    scattered clouds 03d 03n
        this.iconByCode.put(803, R.drawable.cloud); //    Clouds    broken clouds    04d 04n
        this.iconByCode.put(804, R.drawable.cloud); //    Clouds    overcast clouds    04d 04n
        //
        // Extreme
        //
        this.iconByCode.put(900, R.drawable.tornado); //    Extreme    tornado
        // Tropical storm uses the lightning icon, while hurricane uses tornado.
        this.iconByCode.put(901, R.drawable.cloud_lightning); //    Extreme    tropical storm
        this.iconByCode.put(902, R.drawable.tornado); //    Extreme    hurricane
        this.iconByCode.put(903, R.drawable.cold); //    Extreme    cold
        this.iconByCode.put(904, R.drawable.hot); //    Extreme    hot
        this.iconByCode.put(905, R.drawable.windy); // Extreme  windy   
        this.iconByCode.put(906, R.drawable.hail); // Extreme    hail    
        //
        // Additional
        //
        this.iconByCode.put(951, R.drawable.sun); //    Additional    calm
        // Calm shows sun. Breezes and gales up to 959 show windy, and storms show lightning.
        this.iconByCode.put(952, R.drawable.windy); //    Additional    light breeze
        this.iconByCode.put(953, R.drawable.windy); //    Additional    gentle breeze
        this.iconByCode.put(954, R.drawable.windy); //    Additional    moderate breeze
        this.iconByCode.put(955, R.drawable.windy); //    Additional    fresh breeze
        this.iconByCode.put(956, R.drawable.windy); //   Additional     strong breeze
        this.iconByCode.put(957, R.drawable.windy); //     Additional   high wind, near gale
        this.iconByCode.put(958, R.drawable.windy); //     Extreme      high wind, near gale
        this.iconByCode.put(959, R.drawable.windy); //   Extreme        severe gale
        this.iconByCode.put(960, R.drawable.cloud_lightning); //    Extreme    storm
        this.iconByCode.put(961, R.drawable.cloud_lightning); //    Extreme    violent storm
        this.iconByCode.put(962, R.drawable.tornado); //   Extreme     hurricane

    }
}
