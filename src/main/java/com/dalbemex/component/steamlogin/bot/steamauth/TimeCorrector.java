package com.dalbemex.component.steamlogin.bot.steamauth;

import com.dalbemex.component.steamlogin.bot.http.NameValuePairList;

import org.json.JSONObject;

/**
 * Steam's clock as seen from this device: Steam Guard codes must be made for Steam's time, not the
 * phone's. The difference is asked once from ITwoFactorService/QueryTime; until that succeeds the
 * phone's own time is used and the next call asks again.
 */
public class TimeCorrector {

    private static final TimeCorrector INSTANCE = new TimeCorrector();

    private boolean mAligned = false;
    private long mDifference = 0;

    public static TimeCorrector getInstance() {
        return INSTANCE;
    }

    /**
     * synchronized, so only one thread asks Steam at a time. While not yet aligned, this call
     * blocks on the network and must not run on the main thread.
     */
    public synchronized long currentTimeSeconds() {
        long now = System.currentTimeMillis() / 1000;
        if (!mAligned) {
            NameValuePairList data = new NameValuePairList();
            data.add("steamid", "0");
            String response = SteamWeb.DoRequest(APIEndpoints.STEAMAPI_BASE + "/ITwoFactorService/QueryTime/v0001",
                    "POST", data, null, null, null);
            try {
                // A null or unreadable reply throws here and leaves mAligned false, so the next
                // call asks again. Example: server_time 1000 at a local 990 gives mDifference 10.
                mDifference = new JSONObject(response).getJSONObject("response").getLong("server_time") - now;
                mAligned = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return now + mDifference;
    }
}
