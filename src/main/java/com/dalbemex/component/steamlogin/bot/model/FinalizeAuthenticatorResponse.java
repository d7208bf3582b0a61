package com.dalbemex.component.steamlogin.bot.model;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of ITwoFactorService/FinalizeAddAuthenticator: {"response":{"status":..,"success":..,"want_more":..}}.
 */
public class FinalizeAuthenticatorResponse {

    /**
     * Fields are public and capitalised; SerializedName maps them to Steam's lower-case keys. Gson
     * leaves this null when the reply has no "response".
     */
    @SerializedName("response")
    public Body Response;

    public static class Body {
        /**
         * 89: the SMS code was wrong; 88: the authenticator code was not accepted yet.
         */
        @SerializedName("status")
        public int Status;

        @SerializedName("success")
        public boolean Success;

        /**
         * Steam wants a code for a later time step before it enables the authenticator.
         */
        @SerializedName("want_more")
        public boolean WantMore;
    }
}
