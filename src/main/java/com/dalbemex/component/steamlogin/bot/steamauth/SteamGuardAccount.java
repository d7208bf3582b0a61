package com.dalbemex.component.steamlogin.bot.steamauth;

import android.util.Base64;

import com.google.gson.annotations.SerializedName;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * A Steam Guard mobile authenticator: the "response" object AddAuthenticator returns, which is also what
 * a maFile holds (read and written with Gson under Steam's field names), plus the device id it was added
 * under.
 */
public class SteamGuardAccount {

    /**
     * 26 characters, so five of them cover 26^5 = 11,881,376 values; the higher part of the 31-bit
     * value is dropped.
     */
    private static final String CODE_CHARS = "23456789BCDFGHJKMNPQRTVWXY";

    @SerializedName("shared_secret")
    public String SharedSecret;

    @SerializedName("serial_number")
    public String SerialNumber;

    /**
     * The code that removes the authenticator again; the user must keep it.
     */
    @SerializedName("revocation_code")
    public String RevocationCode;

    @SerializedName("uri")
    public String URI;

    @SerializedName("server_time")
    public long ServerTime;

    @SerializedName("account_name")
    public String AccountName;

    @SerializedName("token_gid")
    public String TokenGID;

    /**
     * Signs trade confirmations.
     */
    @SerializedName("identity_secret")
    public String IdentitySecret;

    @SerializedName("secret_1")
    public String Secret1;

    @SerializedName("status")
    public int Status;

    /**
     * Not part of AddAuthenticator's reply; DeployAssistantActivity sets it to the id the
     * authenticator was added under, before the maFile is made.
     */
    @SerializedName("device_id")
    public String DeviceID;

    /**
     * The code for Steam's current time.
     */
    public String generateSteamGuardCode() {
        return generateSteamGuardCodeForTime(TimeCorrector.getInstance().currentTimeSeconds());
    }

    /**
     * HMAC-SHA1 keyed with the base64 shared secret over the 30-second step count (8 bytes, big-endian);
     * 31 bits taken at the offset the last byte's low nibble gives are written as five characters of
     * CODE_CHARS, least significant first.
     */
    public String generateSteamGuardCodeForTime(long time) {
        byte[] hash;
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(Base64.decode(SharedSecret, Base64.DEFAULT), "HmacSHA1"));
            // The step count makes a code valid for its 30-second window: times 30 to 59 both give
            // step 1.
            hash = mac.doFinal(ByteBuffer.allocate(8).putLong(time / 30).array());
        } catch (GeneralSecurityException e) {
            // A missing algorithm or a rejected key becomes an unchecked exception, so callers get
            // no checked error to handle.
            throw new IllegalStateException(e);
        }
        // The low nibble gives offsets 0 to 15, and four bytes from 15 end at 18, inside the
        // 20-byte SHA-1 hash.
        int offset = hash[hash.length - 1] & 0x0f;
        // Clearing the sign bit keeps value non-negative, so the modulo below is always a valid
        // index.
        int value = ByteBuffer.wrap(hash, offset, 4).getInt() & 0x7fffffff;
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 5; i++) {
            code.append(CODE_CHARS.charAt(value % CODE_CHARS.length()));
            value /= CODE_CHARS.length();
        }
        return code.toString();
    }
}
