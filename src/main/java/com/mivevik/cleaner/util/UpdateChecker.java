/*
 * Asks an update server for version information, using the app's version code in the request path,
 * and returns the response body as one string.
 */
package com.mivevik.cleaner.util;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateChecker {

    private Context context;

    public UpdateChecker(Context context) {
        this.context = context;
    }

    /**
     * Blocks on network I/O, so on Android it must run off the main thread. Response lines are
     * joined without line breaks. Any failure is logged and whatever was read so far is returned,
     * so the result is never null but may be empty.
     */
    public String fetchVersionInfo() {
        // The app's version code is sent as part of the request path. The system property
        // "update.server" points the check at another server (e.g. http://127.0.0.1:8080).
        String urlPath = System.getProperty("update.server", "http://www.updates.example") + "/t.php/Api/version/code/" + DeviceUtils.getVersionCode(context) + "/app/tapclean";
        StringBuffer response = new StringBuffer();

        BufferedReader reader = null;
        try {
            URL url = new URL(urlPath);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                response.append(line);
            }

        } catch (Exception e) {
            Log.e("UpdateInfoService1", "" + e);
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception e) {
                Log.e("UpdateInfoService2", "" + e);
            }
        }
        return response.toString();
    }
}
