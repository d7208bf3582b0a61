package com.dalbemex.component.steamlogin.bot.http;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * The one cookie store of the Steam client. Every OkHttpClient the bot builds uses it as its jar, so
 * cookies set by any Steam reply (or added from a session) are sent again on later requests, each to
 * the domain and path it belongs to.
 */
public class CookieContainer implements CookieJar {

    /**
     * Created when the class loads, so getInstance needs no lock.
     */
    private static final CookieContainer INSTANCE = new CookieContainer();

    private final List<Cookie> mCookies = new ArrayList<>();

    private CookieContainer() {
    }

    public static CookieContainer getInstance() {
        return INSTANCE;
    }

    /**
     * A copy of every cookie held, for every domain.
     */
    public synchronized List<Cookie> getCookies() {
        return new ArrayList<>(mCookies);
    }

    /**
     * Replaces a cookie of the same name, domain and path. An expired cookie only removes the old one,
     * as a Set-Cookie that deletes a cookie does.
     */
    public synchronized void add(Cookie cookie) {
        Iterator<Cookie> it = mCookies.iterator();
        while (it.hasNext()) {
            Cookie c = it.next();
            // Name, domain and path identify a cookie. Every stored cookie matching all three is
            // removed before the new one goes in.
            if (c.name().equals(cookie.name()) && c.domain().equals(cookie.domain()) && c.path().equals(cookie.path())) {
                it.remove();
            }
        }
        // A cookie with no expiry is kept, as OkHttp gives it the latest possible date.
        if (cookie.expiresAt() > System.currentTimeMillis()) {
            mCookies.add(cookie);
        }
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        // Each cookie is added under the lock on its own, so a request may read the jar between
        // two of them.
        for (Cookie cookie : cookies) {
            add(cookie);
        }
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (Cookie c : mCookies) {
            // Expired cookies are skipped here but stay in the list until a cookie with the same
            // key replaces them.
            if (c.expiresAt() > now && c.matches(url)) {
                result.add(c);
            }
        }
        return result;
    }
}
