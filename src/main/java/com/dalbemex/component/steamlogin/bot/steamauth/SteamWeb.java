package com.dalbemex.component.steamlogin.bot.steamauth;

import com.dalbemex.component.steamlogin.bot.http.CookieContainer;
import com.dalbemex.component.steamlogin.bot.http.HttpUtils;
import com.dalbemex.component.steamlogin.bot.http.NameValuePairList;
import com.dalbemex.component.steamlogin.bot.http.UserAgentInterceptor;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class SteamWeb {

    /**
     * The page Steam's mobile app signs in from; its requests name it as their referer.
     */
    public static final String MOBILE_LOGIN_URL = APIEndpoints.COMMUNITY_BASE
            + "/mobilelogin?oauth_client_id=DE45CD61&oauth_scope=read_profile%20write_profile%20read_client%20write_client";

    /**
     * Sends data as the query of a GET or as the form body of any other method. A null cookies uses the
     * shared CookieContainer, so the request carries the session. Returns the body of a 2xx reply, else
     * null (also when the request fails).
     */
    public static String DoRequest(String url, String method, NameValuePairList data, CookieContainer cookies,
                                   NameValuePairList headers, String referer) {
        // A new client per call; cookies outlive it only through the container used as its jar.
        OkHttpClient client = new OkHttpClient.Builder()
                .cookieJar(cookies != null ? cookies : CookieContainer.getInstance())
                .addNetworkInterceptor(new UserAgentInterceptor(HttpUtils.UserAgent))
                .build();
        // HttpUrl.parse gives null for a URL it can't read, so url must be an absolute http or
        // https URL.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(url).newBuilder();
        Request.Builder builder = new Request.Builder()
                .header("Accept", "text/javascript, text/html, application/xml, text/xml, */*")
                .header("Referer", referer != null ? referer : APIEndpoints.COMMUNITY_BASE);
        if (headers != null) {
            for (NameValuePairList.NameValuePair header : headers) {
                // header() replaces the earlier value, so a caller's Accept or Referer wins over
                // the defaults above.
                builder.header(header.getName(), header.getValue());
            }
        }
        if ("GET".equals(method)) {
            if (data != null) {
                for (NameValuePairList.NameValuePair pair : data) {
                    // The URL builder percent-encodes names and values, so data is passed
                    // unencoded.
                    urlBuilder.addQueryParameter(pair.getName(), pair.getValue());
                }
            }
            builder.get();
        } else {
            FormBody.Builder form = new FormBody.Builder();
            if (data != null) {
                for (NameValuePairList.NameValuePair pair : data) {
                    // A null value becomes an empty field, e.g. twofactorcode before Steam has
                    // asked for one.
                    form.add(pair.getName(), pair.getValue() == null ? "" : pair.getValue());
                }
            }
            builder.method(method, form.build());
        }
        try (Response response = client.newCall(builder.url(urlBuilder.build()).build()).execute()) {
            // A non-2xx reply and an I/O failure both give null, so callers can't tell them apart.
            return response.isSuccessful() ? response.body().string() : null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A request as Steam's mobile app makes it (the mobile login page as referer).
     */
    public static String MobileLoginRequest(String url, String method, NameValuePairList data, NameValuePairList headers) {
        return DoRequest(url, method, data, null, headers, MOBILE_LOGIN_URL);
    }
}
