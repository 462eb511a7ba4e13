/*
 * Fetches the current weather for a latitude and longitude off the main thread and shows it in a
 * WeatherFragment. doInBackground checks connectivity, then picks a service from the
 * weather_service preference: the Yahoo path first resolves a woeid and then asks for the
 * forecast, while the OpenWeatherMap path makes one request. Each returns the raw response body or
 * null. onPostExecute parses that body on the main thread, formats the temperature with no
 * decimals and a °C or °F suffix, then saves and shows it and, when a wearable app is installed,
 * sends it on. The fragment is held weakly so the task does not keep it alive.
 */
package com.jalvelix.infinity.lean.weather;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.jalvelix.infinity.Infinity;
import com.jalvelix.infinity.free.R;
import com.jalvelix.infinity.lean.util.wear.WearDataSender;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class WeatherFetchTask extends AsyncTask<Double, Void, String> {
    /**
     * Read through get() at each use, because the fragment can be collected while the request
     * runs.
     */
    private final WeakReference<WeatherFragment> fragmentRef;

    public WeatherFetchTask(WeatherFragment fragment) {
        this.fragmentRef = new WeakReference<>(fragment);
    }

    /**
     * Null once the fragment is collected or has no activity.
     */
    private Context fragmentContext() {
        WeatherFragment fragment = this.fragmentRef.get();
        return fragment == null ? null : fragment.getActivity();
    }

    @Override
    protected String doInBackground(Double... params) {
        // Starts false, so a missing context returns null before any network access.
        boolean connected = false;
        Context context = fragmentContext();
        if(context != null) {
            ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = conMgr.getActiveNetworkInfo();
            // With no active network reported, every known network is scanned and any connected
            // one counts.
            if (activeNetworkInfo == null) {
                for (NetworkInfo networkInfo : conMgr.getAllNetworkInfo()) {
                    // Once any network is connected it stays true.
                    connected = connected || networkInfo.isConnected();
                }
            } else {
                connected = activeNetworkInfo.isConnected();
            }
        }

        // A null result makes onPostExecute do nothing, so the saved weather stays on screen.
        if (!connected) {
            return null;
        }

        // Expects exactly latitude then longitude; any other count gives null.
        if (params != null && params.length == 2) {
            // An unset preference means Yahoo; with no context OpenWeatherMap is used.
            boolean useYahooWeather = ((fragmentContext() != null) && "yahoo".equals(PreferenceManager.getDefaultSharedPreferences(fragmentContext()).getString("weather_service", "yahoo")));
            if (useYahooWeather) {
                return fetchYahooWeather(params[0], params[1]);
            } else {
                return fetchOpenWeather(params[0], params[1]);
            }
        }

        return null;
    }

    /**
     * The service's base URL, from the preference key when set, else the real service.
     */
    private String serviceUrl(String key, String realService) {
        Context context = fragmentContext();
        return context != null ? PreferenceManager.getDefaultSharedPreferences(context).getString(key, realService) : realService;
    }

    /**
     * Celsius is the default both when the preference is unset and when there is no context.
     */
    private static boolean isCelsius(Context context) {
        if (context != null) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("celsius_fahrenheit", true);
        } else {
            return true;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        // 3200 is the value showWeather treats as no icon; it stays unless the service reports a
        // code that maps to an icon.
        int iconResId = 3200;
        WeatherFragment fragment = fragmentRef.get();
        if (result != null && fragment != null) {
            // The preference is read again below, so the body is parsed with the layout of the
            // service chosen now.
            fragment.weatherJson = result;
            boolean useYahooWeather = (fragment.getActivity() != null) && "yahoo".equals(PreferenceManager.getDefaultSharedPreferences(fragment.getActivity()).getString("weather_service", "yahoo"));
            if (useYahooWeather) {

                try {
                    final JSONObject root = new JSONObject(fragment.weatherJson);
                    // Every level must exist; a missing one throws JSONException and the whole
                    // update is skipped.
                    final JSONObject condition = root.getJSONObject("query").getJSONObject("results").getJSONObject("channel").getJSONObject("item").getJSONObject("condition");
                    String unit = isCelsius(fragment.getActivity()) ? "C" : "F";
                    // No fraction digits, so a temp of 21.6 shows as "22", with the default
                    // locale's separators.
                    NumberFormat numberFormat = DecimalFormat.getNumberInstance(Locale.getDefault());
                    numberFormat.setMaximumFractionDigits(0);
                    String temp = numberFormat.format(condition.getDouble("temp"));
                    final String temperature = temp + "°"+unit;
                    final String weather = condition.getString("text");
                    //
                    // Icon
                    //
                    final int weatherCode = condition.getInt("code");
                    // Any other code is used as a position in yahooIconResIds.
                    if (weatherCode != 3200) {
                        iconResId = WeatherIconMap.yahooIconResIds[weatherCode];
                    }
                    // Upper-cases the first letter of each word, e.g. "partly cloudy" becomes
                    // "Partly Cloudy".
                    String weatherCap = org.apache.commons.lang3.text.WordUtils.capitalize(weather);
                    // Saving first lets the next onCreateView restore this result even if the view
                    // is rebuilt.
                    fragment.saveWeather(temperature, weatherCap, iconResId);
                    fragment.showWeather(temperature, weatherCap, iconResId);
                    if(WearDataSender.isWearInstalled(fragment.getActivity())) {
                        // Casts the activity to Infinity to reach its wear client.
                        WearDataSender.sendWeather(fragment.getActivity(), ((Infinity) fragment.getActivity()).wearHelper.client,temperature, weatherCap, iconResId, "yahoo");
                    }
                } catch (final JSONException e) {
                    // A parse failure is only printed; nothing is saved or shown.
                    e.printStackTrace();
                }
            } else {
                try {
                    final JSONObject root = new JSONObject(fragment.weatherJson);
                    // Only the first entry of the weather array gives the text and icon.
                    JSONObject weatherEntry = root.getJSONArray("weather").getJSONObject(0);
                    // The temperature needs no conversion because the request asked for the
                    // matching units.
                    JSONObject main = root.getJSONObject("main");
                    // An id missing from iconByCode yields 3200, which hides the icon.
                    iconResId = fragment.iconMap.iconByCode.get(root.getJSONArray("weather").getJSONObject(0).getInt("id"), 3200);
                    NumberFormat numberFormat = DecimalFormat.getNumberInstance(Locale.getDefault());
                    numberFormat.setMaximumFractionDigits(0);
                    String unit = isCelsius(fragment.getActivity()) ? "C" : "F";
                    String temp = numberFormat.format(main.getDouble("temp"));
                    final String temperature = temp+"°"+unit;
                    final String weather = weatherEntry.getString("description");
                    String weatherCap = org.apache.commons.lang3.text.WordUtils.capitalize(weather);
                    fragment.saveWeather(temperature, weatherCap, iconResId);
                    fragment.showWeather(temperature, weatherCap, iconResId);
                    if(WearDataSender.isWearInstalled(fragment.getActivity())) {
                        WearDataSender.sendWeather(fragment.getActivity(), ((Infinity) fragment.getActivity()).wearHelper.client,temperature, weatherCap, iconResId, "yahoo");

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Needs two round trips: a woeid lookup for the coordinates, then the forecast for that woeid.
     */
    private String fetchYahooWeather(Double latitude, Double longitude) {
        String urlStr = null;


        // The base URL can be overridden through the weather_url_yahoo preference.
        String yahoo = serviceUrl("weather_url_yahoo", "https://query.yahooapis.com");
        // If the lookup fails, the woeid keeps its initial value and the forecast request is still
        // sent.
        String woeid = fetchWoeid(yahoo, latitude, longitude);

        // The two URLs differ only in the unit clause added in the Celsius branch.
        if (isCelsius(fragmentContext())) {
            urlStr =
                    yahoo + "/v1/public/yql?q=SELECT%20*%20FROM%20weather.forecast" +
                            "%20WHERE%20woeid%3D%22" + woeid + "%22%20and%20u%3D%22c%22&format=json&diagnostics=true&callback=";
        } else {
            urlStr =
                    yahoo + "/v1/public/yql?q=SELECT%20*%20FROM%20weather.forecast" +
                            "%20WHERE%20woeid%3D%22" + woeid + "%22&format=json&diagnostics=true&callback=";
        }
        InputStream in = null;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(urlStr);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.connect();
            StringBuilder sb = new StringBuilder();
            in = urlConnection.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            String line = null;
            // Each line is re-terminated with CRLF; the content is otherwise kept as read.
            while ((line = br.readLine()) != null) {
                sb.append(line + "\r\n");
            }

            in.close();
            urlConnection.disconnect();
            // Stream and connection are closed on this path too; the finally block then repeats
            // the close.
            return sb.toString();
        } catch (final Throwable t) { // Catch any error
            t.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (final Throwable t) {
                    Log.e("Weather", t.getMessage(), t);
                }
            }
            try {
                urlConnection.disconnect();
            } catch (final Throwable t) {
                Log.e("Weather", t.getMessage(), t);
            }
        }
        return null;

    }

    /**
     * One request, with units set to metric or imperial to match the preference, the API key from
     * string resources and the device language.
     */
    private String fetchOpenWeather(Double latitude, Double longitude) {
        String urlStr =
                serviceUrl("weather_url_openweathermap", "https://api.openweathermap.org") + "/data/2.5/weather?" +
                        "units=" + (isCelsius(fragmentContext()) ? "metric" : "imperial")
                        + "&lat=" + latitude +
                        "&lon=" + longitude +
                        "&APPID=" + fragmentRef.get().getResources().getString(R.string.openweathermap_api_key);
        // The language is the default locale's code, e.g. "de" for German.
        urlStr += "&lang=" + Locale.getDefault().getLanguage();
        InputStream in = null;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(urlStr);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.connect();
            StringBuilder sb = new StringBuilder();
            in = urlConnection.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            String line = null;
            while ((line = br.readLine()) != null) {
                sb.append(line + "\r\n");
            }

            in.close();
            urlConnection.disconnect();
            return sb.toString();
        } catch (final Throwable t) { // Catch any error
            t.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (final Throwable t) {
                    Log.e("Weather", t.getMessage(), t);
                }
            }
            // Unlike the Yahoo fetches, disconnect is guarded here, so a failure before the
            // connection exists does not throw again.
            if (urlConnection != null) {
                try {
                    urlConnection.disconnect();
                } catch (final Throwable t) {
                    Log.e("Weather", t.getMessage(), t);
                }
            }
        }
        return null;
    }

    /**
     * Static: it gets the base URL passed in and so does not touch the fragment. Reverse-looks up
     * the coordinates and returns the woeid field from query.results.Result.
     */
    private static String fetchWoeid(String yahoo, Double latitude, Double longitude) {

        InputStream in = null;
        HttpURLConnection urlConnection = null;
        String urlStr = null;
        urlStr = yahoo + "/v1/public/yql?q=select%20*%20from%20geo.placefinder%2" +
                "0where%20text%3D%22" + latitude + "%2C" + longitude + "%22%20and%20gflags%3D%22R%22&for" +
                "mat=json&diagnostics=true";
        String resultStr = null;
        String woeid = "";
        try {
            URL url = new URL(urlStr);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.connect();
            StringBuilder sb = new StringBuilder();
            in = urlConnection.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            String line = null;
            while ((line = br.readLine()) != null) {
                sb.append(line + "\r\n");
            }

            in.close();
            urlConnection.disconnect();
            resultStr = sb.toString();
            JSONObject root = new JSONObject(resultStr);
            // A parse failure lands in the catch below, so the initial woeid value is returned.
            woeid = root.getJSONObject("query").getJSONObject("results").getJSONObject("Result").getString("woeid");
        } catch (final Throwable t) { // Catch any error
            t.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (final Throwable t) {
                    Log.e("Weather", t.getMessage(), t);
                }
            }
            try {
                urlConnection.disconnect();
            } catch (final Throwable t) {
                Log.e("Weather", t.getMessage(), t);
            }
        }
        return woeid;
    }
}
