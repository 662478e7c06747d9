/*
 * Stand-in for the Facebook SDK's AccessToken (a sign-in service, not rebuilt): the token of the
 * account that LoginButton signed in; null until then.
 */
package com.facebook;

import java.util.Properties;

public class AccessToken {

    private static AccessToken sCurrent;

    final Properties mAccount;

    public AccessToken(Properties account) {
        mAccount = account;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        sCurrent = token;
    }

    public static AccessToken getCurrentAccessToken() {
        return sCurrent;
    }
}
