/*
 * Stand-in for the Facebook SDK's LoginButton (a sign-in service, not rebuilt). A click signs in
 * the account written in stubs/facebook-account.properties (id, email, name) and reports success;
 * with no account there it reports a cancelled sign-in.
 */
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class LoginButton extends Button {

    private FacebookCallback<LoginResult> mCallback;

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Properties account = new Properties();
                try (FileInputStream in = new FileInputStream("stubs/facebook-account.properties")) {
                    account.load(in);
                } catch (IOException e) {
                    // no settings file: no account to sign in
                }
                if (account.getProperty("id", "").isEmpty()) {
                    mCallback.onCancel();
                } else {
                    AccessToken.setCurrentAccessToken(new AccessToken(account));
                    mCallback.onSuccess(new LoginResult());
                }
            }
        });
    }

    public void setReadPermissions(String... permissions) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        mCallback = callback;
    }
}
