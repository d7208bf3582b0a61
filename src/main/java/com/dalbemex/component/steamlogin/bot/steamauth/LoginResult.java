package com.dalbemex.component.steamlogin.bot.steamauth;

/**
 * What Steam answered to UserLogin.DoLogin: signed in, or which answer it wants before trying again.
 */
public enum LoginResult {
    LoginOkay,
    /**
     * Also returned when a request fails or a reply can't be read, so it doesn't necessarily mean
     * a wrong password.
     */
    GeneralFailure,
    NeedCaptcha,
    NeedEmail,
    Need2FA
}
