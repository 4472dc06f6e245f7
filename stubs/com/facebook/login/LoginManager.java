// Stand-in for Facebook's login (sign-in service, not reached here). A login starts the
// stand-in's login screen, an Intent of action LOGIN_ACTION carrying the "permissions", for a
// result. Its answer: RESULT_OK with the user's "id" and the profile fields the user gave (as
// string extras) makes a current token and keeps the user in GraphServer; RESULT_CANCELED
// cancels; anything else is an error, with the "error" extra as its message.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphServer;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class LoginManager {
    public static final String LOGIN_ACTION = "com.facebook.stub.LOGIN";
    private static final int REQUEST_CODE = 0xFB01;
    private static final LoginManager instance = new LoginManager();
    private ArrayList<String> permissions = new ArrayList<>();

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, (resultCode, data) -> {
            Bundle extras = data != null ? data.getExtras() : null;
            if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
            } else if (resultCode != Activity.RESULT_OK || extras == null || extras.getString("id") == null) {
                callback.onError(new FacebookException(extras != null ? extras.getString("error") : "no answer"));
            } else {
                Map<String, Object> user = new HashMap<>();
                for (String key : extras.keySet()) {
                    user.put(key, extras.getString(key));
                }
                GraphServer.putUser(new JSONObject(user));
                AccessToken accessToken = new AccessToken(extras.getString("id"), permissions);
                AccessToken.setCurrentAccessToken(accessToken);
                callback.onSuccess(new LoginResult(accessToken));
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        this.permissions = new ArrayList<>(permissions);
        activity.startActivityForResult(new Intent(LOGIN_ACTION).putStringArrayListExtra("permissions", this.permissions), REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
