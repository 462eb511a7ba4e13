/*
 * Shows the current temperature, condition text and icon, and keeps the last result in the default
 * shared preferences so a new view starts with it. Attaching posts a LocationPollTask, which waits
 * for a location and then runs a WeatherFetchTask that calls saveWeather and showWeather back on
 * this fragment; updateWeather does the same from an Awareness snapshot. Each view registers a
 * PreferenceChangeListener that refetches on unit or service changes, and unregisters it when the
 * view is destroyed. Tapping the view starts a weather search.
 */
package com.jalvelix.infinity.lean.weather;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvelix.infinity.free.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

import com.google.android.gms.awareness.state.Weather;

public class WeatherFragment extends Fragment {
    private WeatherFragmentListener listener;
    private TextView temperatureView = null;
    private TextView weatherView = null;
    private ImageView weatherIconView = null;

    private PreferenceChangeListener preferenceListener;

    /**
     * Read by WeatherFetchTask to map OpenWeatherMap condition ids to icons.
     */
    WeatherIconMap iconMap;
    /**
     * The last raw response body, set by WeatherFetchTask before parsing.
     */
    String weatherJson;

    public WeatherFragment() {
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onCreate runs after onAttach, whose poll is posted with a 3000 ms delay.
        iconMap = new WeatherIconMap();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lean_weather, container, false);

        //
        // Initialize views
        //
        temperatureView = (TextView) view.findViewById(R.id.temperature);
        weatherView = (TextView) view.findViewById(R.id.weather);
        weatherIconView = (ImageView) view.findViewById(R.id.weather_icon);

        //
        // Set up Preference Change Listener (for fetching weather when prefs change)
        //
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Kept in a field because SharedPreferences holds listeners only weakly, and unregistering
        // needs the same instance.
        preferenceListener = new PreferenceChangeListener(this);
        sharedPrefs.registerOnSharedPreferenceChangeListener(preferenceListener);
        //
        // Read saved preferences & update view accordingly
        //
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // On first run the defaults give empty text and a hidden icon.
        String temperature = sharedPrefs.getString("temperature", "");
        String weather = sharedPrefs.getString("weather", "");
        int imgResId = sharedPrefs.getInt("icon", 3200); // 3200 = icon unavailable
        showWeather(temperature, weather, imgResId);

        view.setOnClickListener(new WeatherClickListener(this));
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The listener registered in onCreateView goes with its view.
        PreferenceManager.getDefaultSharedPreferences(getActivity()).unregisterOnSharedPreferenceChangeListener(preferenceListener);
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        try {
            // An activity that does not implement WeatherFragmentListener makes this cast fail,
            // and it is rethrown with a message.
            listener = (WeatherFragmentListener) activity;

            //
            // Poll for the location before fetching the weather.
            //
            final Handler handler = new Handler();
            // The first poll runs after 3000 ms; LocationPollTask reposts itself until a location
            // exists.
            handler.postDelayed(new LocationPollTask(this), 3000);

        } catch (final ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    final void saveWeather(String temperature, String weather, int weatherCode) {
        // No-op once detached. apply() writes in the background without blocking the caller.
        if (getActivity() != null && isAdded()) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
            editor.putString("temperature", temperature);
            editor.putString("weather", weather);
            // Stores the icon's resource id under "icon", which onCreateView reads back.
            editor.putInt("icon", weatherCode);
            editor.apply();
        }
    }

    final void showWeather(final String temperature, final String weather, final int weatherIcon) {
        if (getActivity() != null && isAdded()) {
            temperatureView.setText(temperature);
            weatherView.setText(weather);
            // INVISIBLE hides the icon but keeps its space in the layout.
            if (weatherIcon != 3200) {
                try {
                    weatherIconView.setVisibility(View.VISIBLE);
                    final Drawable d = weatherIconView.getResources().getDrawable(weatherIcon);

                    weatherIconView.setImageDrawable(d);
                    weatherIconView.setColorFilter(Color.WHITE);
                } catch (final Resources.NotFoundException e) {
                    // An unknown resource id is logged and the previous icon is left in place.
                    Log.i("weather", "Resource not found : ", e);
                }
            } else {
                weatherIconView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Shows and saves an Awareness weather snapshot: the temperature in the chosen unit, and the
     * first condition as text and icon. CONDITION_UNKNOWN (0) gives no text and hides the icon.
     */
    public final void updateWeather(Weather snapshot) {
        // texts and icons are parallel arrays indexed by the Awareness condition constant.
        final String[] texts = {"", "Clear", "Cloudy", "Foggy", "Hazy", "Icy", "Rainy", "Snowy", "Stormy", "Windy"};
        final int[] icons = {3200, R.drawable.sun, R.drawable.cloud, R.drawable.fog, R.drawable.haze, R.drawable.sleet,
                R.drawable.cloud_rain, R.drawable.snow, R.drawable.cloud_lightning, R.drawable.windy};
        boolean celsius = isCelsius(getActivity());
        NumberFormat numberFormat = DecimalFormat.getNumberInstance(Locale.getDefault());
        numberFormat.setMaximumFractionDigits(0);
        String temperature = numberFormat.format(snapshot.getTemperature(celsius ? Weather.CELSIUS : Weather.FAHRENHEIT))
                + "°" + (celsius ? "C" : "F");
        int[] conditions = snapshot.getConditions();
        // Only the first condition is used. An empty array or an out-of-table value falls back to
        // index 0, e.g. {2} gives "Cloudy" with the cloud icon, {} gives "" and 3200.
        int condition = conditions.length > 0 && conditions[0] < texts.length ? conditions[0] : Weather.CONDITION_UNKNOWN;
        saveWeather(temperature, texts[condition], icons[condition]);
        showWeather(temperature, texts[condition], icons[condition]);
    }

    /**
     * Reads the same key and true default as WeatherFetchTask.
     */
    static boolean isCelsius(Context context) {
        if (context != null) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("celsius_fahrenheit", true);
        } else {
            return true;
        }
    }
}
