/*
 * Sends HTTP requests to Steam endpoints through OkHttp and returns the response body as a string.
 * The Post and Get overloads and VerifyCookies all go through fetch. fetch builds a new client on
 * each call but shares the static CookieContainer as its cookie jar, so cookies added there stay
 * available to later calls and GetSessionId reads from the same container. fetch runs the call
 * synchronously, so callers must stay off the main thread. Failures come back as an empty string
 * rather than an exception.
 */
package com.dalbemex.component.steamlogin.bot.http;

import android.text.TextUtils;
import android.util.Log;

import com.dalbemex.component.steamlogin.bot.steamauth.APIEndpoints;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Cookie;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

public class HttpUtils {

    /**
     * This value is passed both to UserAgentInterceptor and as an explicit User-Agent header in
     * fetch.
     */
    public static String UserAgent = "Mozilla/5.0 (Linux; Android 4.4.4; Xperia S Build/KTU84P) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/33.0.0.0 Mobile Safari/537.36";
    private static final String TAG = "HttpUtils";

    /**
     * Being static, one container is shared by every HttpUtils instance and serves as the cookie
     * jar of every client that fetch builds.
     */
    public static CookieContainer mCookie = CookieContainer.getInstance();

    public enum Method {GET, POST, DELETE, HEAD}

    public HttpUtils() {
    }

    /**
     * Returns the trimmed value of the first cookie named sessionid, or logs and returns an empty
     * string when there is none.
     */
    public String GetSessionId() {
        for (Cookie c : mCookie.getCookies()) {
            if (c.name().equals("sessionid")) {
                return c.value().trim();
            }
        }
        Log.v(TAG, "========未找到回话SessionId========");
        return "";
    }

    public void addCookie() {
        // Adds a Steam_Language=schinese cookie scoped to the community domain and the root path.
        Cookie cookie = new Cookie.Builder().name("Steam_Language").value("schinese").path("/")
                .domain(APIEndpoints.COMMUNITY_DOMAIN).build();
        mCookie.add(cookie);
    }

    public boolean VerifyCookies() {
        // The response is discarded, and the method returns true whether or not the request
        // succeeds.
        fetch(APIEndpoints.COMMUNITY_BASE + "/actions/GetNotificationCounts", HttpUtils.Method.GET, null, true, null, null);
        return true;
    }

    public String Post(String Url, NameValuePairList Parameters, boolean isAjax, String referUrl, String cookie) {
        return fetch(Url, Method.POST, Parameters, isAjax, referUrl, cookie);
    }

    public String Post(String Url, NameValuePairList Parameters, boolean isAjax, String referUrl) {
        return fetch(Url, Method.POST, Parameters, isAjax, referUrl, null);
    }

    public String Get(String Url, boolean isAjax, String referUrl) {
        return fetch(Url, Method.GET, null, isAjax, referUrl, null);
    }

    private String fetch(String Url, Method method, NameValuePairList Parameters, boolean isAjax, String referUrl, String cookie) {
        String result = "";
        // This is true when the URL contains steamcommunity.com or the community base constant;
        // such requests get an explicit Host header below.
        boolean isCommunityHost = Url.contains("steamcommunity.com") || Url.contains(APIEndpoints.COMMUNITY_BASE);
        try {
            // An empty or null referrer falls back to the community /trade/1 page.
            if (TextUtils.isEmpty(referUrl)) {
                referUrl = APIEndpoints.COMMUNITY_BASE + "/trade/1";
            }
            HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
            // The BASIC level logs only the request and response lines, not headers or bodies.
            interceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

            OkHttpClient client = new OkHttpClient.Builder()
                    .addNetworkInterceptor(new UserAgentInterceptor(UserAgent))
                    .addInterceptor(interceptor)
                    .cookieJar(mCookie)
                    .build();

            // HttpUrl.parse returns null for a malformed URL, and the resulting
            // NullPointerException escapes, since only IOException is caught.
            HttpUrl.Builder urlBuilder = HttpUrl.parse(Url).newBuilder();
            // GET parameters go into the query string. Every other method, including DELETE and
            // HEAD, takes the form-body branch below.
            if (Parameters != null && method == Method.GET) {
                for (NameValuePairList.NameValuePair nameValuePair : Parameters) {
                    urlBuilder.addQueryParameter(nameValuePair.getName(), nameValuePair.getValue());
                }
            }
            Request.Builder builder = new Request.Builder()
                    .url(urlBuilder.build())
                    .addHeader("Accept", "application/json, text/javascript;q=0.9, */*;q=0.5")
                    .addHeader("ContentType", "application/x-www-form-urlencoded; charset=UTF-8")
                    .addHeader("User-Agent", UserAgent)
                    .addHeader("Referer", referUrl);
            if (!TextUtils.isEmpty(cookie)) {
                builder.addHeader("Cookie", cookie);
            }
            if (isCommunityHost) {
                builder.addHeader("Host", APIEndpoints.COMMUNITY_DOMAIN);
            }
            // isAjax marks the request as an XMLHttpRequest made with Prototype 1.7.
            if (isAjax) {
                builder.addHeader("X-Requested-With", "XMLHttpRequest");//设置为 Ajax 请求
                builder.addHeader("X-Prototype-Version", "1.7");
            }
            if (method == Method.GET) {
                builder.get();
            } else {
                FormBody.Builder formBuilder = new FormBody.Builder();
                if (Parameters != null) {
                    for (NameValuePairList.NameValuePair nameValuePair : Parameters) {
                        formBuilder.add(nameValuePair.getName(), nameValuePair.getValue());
                    }
                    builder.post(formBuilder.build());
                }
            }
            Call call = client.newCall(builder.build());
            // execute blocks the calling thread until the response arrives.
            Response response = call.execute();
            // Only a 2xx response returns its body, and string() reads the body fully and closes
            // it. Any other status closes the response and falls through to the empty result.
            if (response.isSuccessful()) {
                return response.body().string();
            }
            response.close();
        } catch (IOException e) {
            // I/O errors are printed and also yield an empty string, so callers cannot tell them
            // apart from a non-2xx reply.
            e.printStackTrace();
        }
        return result;
    }
}
