package com.dalbemex.component.steamlogin.bot.steamauth;

import okhttp3.HttpUrl;

/**
 * The Steam hosts the bot talks to. The system property zbt.steam.url (for example
 * "http://127.0.0.1:8080") stands in for every one of them; unset, the real hosts are used. It is
 * read once, when this class is loaded.
 */
public class APIEndpoints {

    private static final String STEAM_URL = System.getProperty("zbt.steam.url");

    public static final String STEAMAPI_BASE = base("https://api.steampowered.com");
    public static final String COMMUNITY_BASE = base("https://steamcommunity.com");
    public static final String HELP_BASE = base("https://help.steampowered.com");
    /**
     * The bare host of COMMUNITY_BASE, for cookie domains and the Host header.
     */
    public static final String COMMUNITY_DOMAIN = HttpUrl.parse(COMMUNITY_BASE).host();

    /**
     * An empty property counts as unset.
     */
    private static String base(String realHost) {
        if (STEAM_URL == null || STEAM_URL.isEmpty()) {
            return realHost;
        }
        return STEAM_URL.endsWith("/") ? STEAM_URL.substring(0, STEAM_URL.length() - 1) : STEAM_URL;
    }
}
