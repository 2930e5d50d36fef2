/*
 * Looks up weather for a city on a background thread and reports the outcome through a callback.
 * reportWeather starts a new thread that calls queryWeather. queryWeather builds a GET URL from
 * the WEATHER_URL manifest meta value plus an encoded city parameter, parses the JSON reply, and
 * copies each top-level field into a Bundle as a string. Any failure yields null, which the thread
 * turns into fail(); otherwise success() receives the Bundle. Both callbacks run on that worker
 * thread, not on the caller's thread.
 */
package com.melnovo.morning.lib.utils;

import android.content.Context;
import android.os.Bundle;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * 天气查询：GET <WEATHER_URL>?city=<城市>，应答的每个字段放入Bundle
 */
public class WeatherUtils {

    public interface OnWeatherResult {
        void success(Bundle bundle);

        void fail();
    }

    public static void reportWeather(final Context context, final String city, final OnWeatherResult result) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A null or empty city skips the network call entirely and ends in fail().
                Bundle bundle = city == null || city.length() == 0 ? null : queryWeather(context, city);
                if (bundle == null) {
                    result.fail();
                } else {
                    result.success(bundle);
                }
            }
        }).start();
    }

    private static Bundle queryWeather(Context context, String city) {
        HttpURLConnection conn = null;
        try {
            // Encoding the city keeps spaces, ampersands and non-ASCII names from breaking the
            // query string.
            String url = GameUtil.getManifestMeta(context, "WEATHER_URL") + "?city=" + URLEncoder.encode(city, "UTF-8");
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                GameLog.logWarning("weather: HTTP " + conn.getResponseCode() + " for " + city);
                return null;
            }
            JSONObject weather = new JSONObject(HttpUtils.readText(conn.getInputStream()));
            Bundle bundle = new Bundle();
            Iterator<String> keys = weather.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Values are stored through toString. A number 21 becomes "21", and a nested
                // object becomes its JSON text.
                bundle.putString(key, weather.get(key).toString());
            }
            return bundle;
        } catch (Exception e) {
            GameLog.logWarning("weather: " + e);
            return null;
        } finally {
            // Runs on every exit path, including the non-200 return and the exception return.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
