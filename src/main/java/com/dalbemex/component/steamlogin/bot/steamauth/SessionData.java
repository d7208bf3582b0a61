package com.dalbemex.component.steamlogin.bot.steamauth;

import com.dalbemex.component.steamlogin.bot.http.CookieContainer;

import okhttp3.Cookie;

/**
 * The ids and tokens of a signed-in Steam session (see UserLogin.DoLogin).
 */
public class SessionData {

    public String sessionID;
    public long steamID;
    /**
     * The access_token of the ITwoFactorService calls.
     */
    public String oAuthToken;
    /**
     * steamid, then "%7C%7C" (URL-encoded "||"), then the matching wgtoken; both are built in
     * UserLogin.DoLogin.
     */
    public String steamLogin;
    public String steamLoginSecure;
    public String webCookie;

    /**
     * Puts the session's cookies, and the page language, into the container for the given domain, so
     * the pages of that domain see the account as signed in.
     */
    public void addCookies(CookieContainer container, String language, String domain) {
        container.add(cookie("steamid", String.valueOf(steamID), domain));
        container.add(cookie("steamLogin", steamLogin, domain));
        container.add(cookie("steamLoginSecure", steamLoginSecure, domain));
        container.add(cookie("sessionid", sessionID, domain));
        // The language goes with the session cookies, so pages of this domain see it on every
        // request.
        container.add(cookie("Steam_Language", language, domain));
    }

    /**
     * Path "/" sends the cookie with every page of the domain, not only with the page that set it.
     */
    static Cookie cookie(String name, String value, String domain) {
        return new Cookie.Builder().name(name).value(value).path("/").domain(domain).build();
    }
}
