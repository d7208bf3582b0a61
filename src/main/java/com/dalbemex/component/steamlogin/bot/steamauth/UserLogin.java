package com.dalbemex.component.steamlogin.bot.steamauth;

import android.util.Base64;

import com.dalbemex.component.steamlogin.bot.http.CookieContainer;
import com.dalbemex.component.steamlogin.bot.http.NameValuePairList;
import com.dalbemex.component.steamlogin.bot.util.JsonHelper;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Signs a Steam account in the way Steam's mobile app does. DoLogin is called again after the caller has
 * filled in what the previous answer asked for (CaptchaText, EmailCode or TwoFactorCode); on LoginOkay,
 * Session holds the session and its cookies are in the shared CookieContainer. DoLogin blocks on the
 * network.
 */
public class UserLogin {

    public String Username;
    public String Password;

    /**
     * Set when Steam answers NeedCaptcha; the image is at getCaptchaURL().
     */
    public String CaptchaGID = null;
    public String CaptchaText = null;

    /**
     * Set when Steam answers NeedEmail: the account the e-mailed code is for, and the mail domain it went to.
     */
    public String EmailSteamID = null;
    public String EmailDomain = null;
    public String EmailCode = null;

    /**
     * The Steam Guard code, e.g. SteamGuardAccount.generateSteamGuardCode() of the account's maFile.
     */
    public String TwoFactorCode = null;

    public SessionData Session = null;

    public UserLogin(String username, String password) {
        Username = username;
        Password = password;
    }

    public String getCaptchaURL() {
        return APIEndpoints.COMMUNITY_BASE + "/public/captcha.php?gid=" + CaptchaGID;
    }

    /**
     * Answers from an earlier call (CaptchaGID, EmailSteamID) stay set and are sent again; nothing
     * here resets them.
     */
    public LoginResult DoLogin() {
        CookieContainer cookies = CookieContainer.getInstance();
        cookies.add(SessionData.cookie("mobileClientVersion", "0 (2.1.3)", APIEndpoints.COMMUNITY_DOMAIN));
        cookies.add(SessionData.cookie("mobileClient", "android", APIEndpoints.COMMUNITY_DOMAIN));
        cookies.add(SessionData.cookie("Steam_Language", "english", APIEndpoints.COMMUNITY_DOMAIN));
        if (communitySessionId() == null) {
            // Steam hands out the sessionid cookie with the first page.
            SteamWeb.DoRequest(SteamWeb.MOBILE_LOGIN_URL, "GET", null, null, null, null);
        }

        NameValuePairList data = new NameValuePairList();
        // data is reused for dologin below, so that form also carries username and this first
        // donotcache.
        data.add("donotcache", String.valueOf(System.currentTimeMillis()));
        data.add("username", Username);
        RsaKey rsa = JsonHelper.Deserialize(RsaKey.class,
                SteamWeb.MobileLoginRequest(APIEndpoints.COMMUNITY_BASE + "/login/getrsakey", "POST", data, null));
        if (rsa == null || !rsa.success) {
            return LoginResult.GeneralFailure;
        }
        String encryptedPassword;
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            // Steam sends modulus and exponent as hex. The password is encrypted with that key and
            // base64-encoded without line breaks for the form.
            cipher.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePublic(
                    new RSAPublicKeySpec(new BigInteger(rsa.publickey_mod, 16), new BigInteger(rsa.publickey_exp, 16))));
            encryptedPassword = Base64.encodeToString(cipher.doFinal(Password.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (GeneralSecurityException | RuntimeException e) {
            e.printStackTrace();
            return LoginResult.GeneralFailure;
        }

        data.add("donotcache", String.valueOf(System.currentTimeMillis()));
        data.add("password", encryptedPassword);
        data.add("twofactorcode", TwoFactorCode);
        data.add("emailauth", EmailCode);
        data.add("loginfriendlyname", "");
        // Without a captcha the field carries "-1", not an empty value.
        data.add("captchagid", CaptchaGID == null ? "-1" : CaptchaGID);
        data.add("captcha_text", CaptchaText);
        data.add("emailsteamid", EmailSteamID);
        // Must come from the same getrsakey reply as the key, since it names the key the password
        // was encrypted with.
        data.add("rsatimestamp", rsa.timestamp);
        data.add("remember_login", "true");
        data.add("oauth_client_id", "DE45CD61");
        data.add("oauth_scope", "read_profile write_profile read_client write_client");
        LoginReply reply = JsonHelper.Deserialize(LoginReply.class,
                SteamWeb.MobileLoginRequest(APIEndpoints.COMMUNITY_BASE + "/login/dologin", "POST", data, null));
        if (reply == null) {
            return LoginResult.GeneralFailure;
        }
        // The order matters: a captcha is reported before e-mail or 2FA, and each answer returns
        // at once with only its own fields filled in.
        if (reply.captcha_needed) {
            CaptchaGID = reply.captcha_gid;
            return LoginResult.NeedCaptcha;
        }
        if (reply.emailauth_needed) {
            EmailSteamID = reply.emailsteamid;
            EmailDomain = reply.emaildomain;
            return LoginResult.NeedEmail;
        }
        // requires_twofactor alone doesn't mean a code is missing; only together with !success
        // does it mean Need2FA.
        if (reply.requires_twofactor && !reply.success) {
            return LoginResult.Need2FA;
        }
        // oauth is a JSON string inside the reply and is read only when login_complete; if either
        // fails, the result is GeneralFailure.
        OAuth oauth = reply.login_complete ? JsonHelper.Deserialize(OAuth.class, reply.oauth) : null;
        if (oauth == null) {
            return LoginResult.GeneralFailure;
        }
        SessionData session = new SessionData();
        // The sessionid from the first page, or from an earlier login, becomes the session's.
        session.sessionID = communitySessionId();
        session.steamID = oauth.steamid;
        session.oAuthToken = oauth.oauth_token;
        session.steamLogin = oauth.steamid + "%7C%7C" + oauth.wgtoken;
        session.steamLoginSecure = oauth.steamid + "%7C%7C" + oauth.wgtoken_secure;
        session.webCookie = oauth.webcookie;
        // Writing to the shared container makes every later DoRequest with null cookies go out
        // signed in.
        session.addCookies(cookies, "english", APIEndpoints.COMMUNITY_DOMAIN);
        Session = session;
        return LoginResult.LoginOkay;
    }

    /**
     * The sessionid cookie the community pages get, or null.
     */
    private static String communitySessionId() {
        // loadForRequest returns only the cookies that match the community URL.
        for (Cookie cookie : CookieContainer.getInstance().loadForRequest(HttpUrl.parse(APIEndpoints.COMMUNITY_BASE))) {
            if (cookie.name().equals("sessionid")) {
                return cookie.value();
            }
        }
        return null;
    }

    /**
     * Reply of login/getrsakey: the account's RSA public key in hex, and the timestamp naming that key.
     */
    private static class RsaKey {
        boolean success;
        String publickey_mod;
        String publickey_exp;
        String timestamp;
    }

    /**
     * Reply of login/dologin. oauth is itself a JSON string.
     */
    private static class LoginReply {
        boolean success;
        boolean login_complete;
        boolean captcha_needed;
        String captcha_gid;
        boolean emailauth_needed;
        String emailsteamid;
        String emaildomain;
        boolean requires_twofactor;
        String oauth;
    }

    private static class OAuth {
        long steamid;
        String oauth_token;
        String wgtoken;
        String wgtoken_secure;
        String webcookie;
    }
}
