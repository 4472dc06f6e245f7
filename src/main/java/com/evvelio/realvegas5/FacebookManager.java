/*
 * Connects Facebook login, Graph API calls, game request dialogs and app event logging to the
 * Cocos2d-x JavaScript layer. onCreate must run first: it builds the callback manager, the login
 * and dialog callbacks, the token tracker, the event logger and the request dialog that the other
 * methods use. onActivityResult must then pass activity results to that callback manager, or login
 * and dialog results never arrive. Results go back to script through Native.callback on the GL
 * thread, with JSON payloads escaped into single-quoted strings. Login and the request dialog each
 * hold one pending callback id, which is zeroed once answered.
 */
package com.evvelio.realvegas5;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;
import com.google.gson.Gson;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.Iterator;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

public class FacebookManager {
    private static Log log = new Log("FacebookManager");
    private static CallbackManager callbackManager;
    private static AccessToken accessToken;
    private static AccessTokenTracker accessTokenTracker;
    /**
     * Set to true by a saved token in onCreate or by a successful login; cleared by logout or when
     * the tracker reports a null token.
     */
    private static boolean loggedIn;
    /**
     * Controls the friend and app-request Graph calls and the user_friends permission. While it is
     * false, those calls answer the script without making any request.
     */
    private static boolean userFriendsEnabled;
    /**
     * Pending login callback id; 0 means none. Success, cancel and error each answer it once and
     * then zero it.
     */
    private static int loginCallbackId;
    private static GameRequestDialog requestDialog;
    private static AppEventsLogger logger;
    /**
     * Shared by sendGifts and showInviteDialog, so only the most recent dialog's id is answered.
     * Only a successful dialog result answers and zeroes it.
     */
    private static int requestDialogCallbackId;

    // Escapes text for use inside a single-quoted JavaScript string literal
    private static String escapeForJs(String text) {
        // Backslashes are doubled before quotes are escaped. In the other order, the backslash
        // added before each quote would itself be doubled. For example, it's becomes it\'s and a\b
        // becomes a\\b.
        return text.replace("\\", "\\\\").replace("'", "\\'");
    }

    static void onCreate() {
        log.method();

        AppEventsLogger.activateApp(AppActivity.instance.getApplication());

        // A token saved from an earlier session counts as logged in without a new login.
        accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null) {
            loggedIn = true;
        }

        callbackManager = CallbackManager.Factory.create();
        // Login results arrive here only after onActivityResult passes the activity result to
        // callbackManager.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        log.method();
                        log.d("loginResult: " + loginResult);
                        loggedIn = true;
                        accessToken = loginResult.getAccessToken();

                        AppActivity.instance.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                if (loginCallbackId > 0) {
                                    Cocos2dxJavascriptJavaBridge.evalString(
                                            "Native.callback(" + loginCallbackId + ", true)");
                                    loginCallbackId = 0;
                                }
                            }
                        });
                    }

                    @Override
                    public void onCancel() {
                        log.method();

                        AppActivity.instance.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                if (loginCallbackId > 0) {
                                    Cocos2dxJavascriptJavaBridge.evalString(
                                            "Native.callback(" + loginCallbackId + ", false)");
                                    loginCallbackId = 0;
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(final FacebookException exception) {
                        log.method();
                        log.e("exception: " + exception);

                        AppActivity.instance.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                if (loginCallbackId > 0) {
                                    Cocos2dxJavascriptJavaBridge.evalString(
                                            "Native.callback(" + loginCallbackId + ", false)");
                                    loginCallbackId = 0;
                                }
                            }
                        });
                    }
        });

        // Clears loggedIn only when the token goes away; a new non-null token just replaces
        // accessToken.
        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken,
                                                       AccessToken newAccessToken) {

                log.method();

                accessToken = newAccessToken;
                if (accessToken == null) {
                    loggedIn = false;
                }
            }
        };

        logger = AppEventsLogger.newLogger(AppActivity.instance);
        requestDialog = new GameRequestDialog(AppActivity.instance);

        requestDialog.registerCallback(callbackManager,
                new FacebookCallback<GameRequestDialog.Result>() {
                    @Override
                    public void onSuccess(GameRequestDialog.Result result) {
                        // Gson turns the recipient id list into a JSON array such as ["1","2"],
                        // which is then escaped to fit inside the single-quoted callback argument.
                        final String recipientsJson = new Gson().toJson(result.getRequestRecipients());

                        if (requestDialogCallbackId > 0) {
                            AppActivity.instance.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    Cocos2dxJavascriptJavaBridge.evalString(
                                            "Native.callback(" + requestDialogCallbackId + ", '" +
                                                    escapeForJs(recipientsJson) + "')");

                                    requestDialogCallbackId = 0;
                                }
                            });
                        }
                    }

                    // Cancel and error send nothing and leave requestDialogCallbackId set until
                    // the next dialog overwrites it.
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException exception) {
                    }
        });
    }

    static void onActivityResult(int requestCode, int resultCode, Intent data) {
        log.method();

        // Requires onCreate to have run, because callbackManager is assigned only there.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    static void onDestroy() {
        log.method();

        accessTokenTracker.stopTracking();
    }

    public static void loadUserInfo(final int callbackId) {
        log.method();

        // Asks only for the fields listed below for the current user. The callback answers the
        // script on every completion, even after a parse failure.
        GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(final JSONObject object, GraphResponse response) {
                log.method();
                log.d("response: " + response.toString());

                final JSONObject json = new JSONObject();

                // id is read first and is required. If it is missing, or object is null after a
                // failed request, the catch leaves json empty and the script receives {}. The
                // other fields default to empty strings when absent.
                try {
                    String id = object.getString("id");
                    String name = (object.has("name") ? object.getString("name") : "");
                    String firstName = (object.has("first_name") ? object.getString("first_name") : "");
                    String email = (object.has("email") ? object.getString("email") : "");
                    json.put("id", id);
                    json.put("name", name);
                    json.put("first_name", firstName);
                    json.put("email", email);
                    log.d("json: " + json);
                } catch (Exception e) {
                    log.e("GraphRequest parsing error");
                }

                AppActivity.instance.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString(
                                "Native.callback(" + callbackId + ", '" + escapeForJs(json.toString()) + "')");
                    }
                });
            }
        });

        Bundle parameters = new Bundle();
        parameters.putString("fields", "id, name, first_name, email");
        request.setParameters(parameters);
        request.executeAsync();
    }

    public static void loadPlayingFriends(final int callbackId) {
        log.method();

        // When the flag is false, the script at once gets the two-character text "" instead of a
        // friends list; that text parses as an empty JSON string.
        if (userFriendsEnabled) {
            new GraphRequest(AccessToken.getCurrentAccessToken(),
                    "/me/friends",
                    null,
                    HttpMethod.GET,
                    new GraphRequest.Callback() {
                        @Override
                        public void onCompleted(GraphResponse response) {
                            log.method();
                            log.d("response: " + response);
                            // The whole Graph response body, including any paging data, is passed
                            // on to the script as text.
                            final String responseJson = response.getJSONObject().toString();

                            AppActivity.instance.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    Cocos2dxJavascriptJavaBridge.evalString(
                                            "Native.callback(" + callbackId + ", '" + escapeForJs(responseJson) + "')");
                                }
                            });
                        }
                    }
            ).executeAsync();
        } else {
            AppActivity.instance.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxJavascriptJavaBridge.evalString(
                            "Native.callback(" + callbackId + ", '\"\"')");
                }
            });
        }
    }

    public static void loadGifts(final int callbackId) {
        log.method();

        // Follows the same flow as loadPlayingFriends, but reads /me/apprequests.
        if (userFriendsEnabled) {
            new GraphRequest(AccessToken.getCurrentAccessToken(),
                    "/me/apprequests",
                    null,
                    HttpMethod.GET,
                    new GraphRequest.Callback() {
                        @Override
                        public void onCompleted(GraphResponse response) {
                            log.method();
                            log.d("response: " + response);
                            final String responseJson = response.getJSONObject().toString();

                            AppActivity.instance.runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    Cocos2dxJavascriptJavaBridge.evalString(
                                            "Native.callback(" + callbackId + ", '" + escapeForJs(responseJson) + "')");
                                }
                            });
                        }
                    }
            ).executeAsync();
        } else {
            AppActivity.instance.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxJavascriptJavaBridge.evalString(
                            "Native.callback(" + callbackId + ", '\"\"')");
                }
            });
        }
    }

    public static void sendGifts(String userIds, int callbackId) {
        log.method();
        log.d("userIds: " + userIds);

        // Ids arrive separated by commas, so "11,22" becomes ["11","22"]. Spaces are kept, so "11,
        // 22" yields " 22" as the second id.
        List<String> recipients = new ArrayList<>(Arrays.asList(userIds.split(",")));

        GameRequestContent content = new GameRequestContent.Builder()
                .setMessage("Claim your gift credits!")
                .setRecipients(recipients)
                .build();

        // Stored before show so that the dialog callback registered in onCreate finds it.
        requestDialogCallbackId = callbackId;
        requestDialog.show(content);
    }

    public static void deleteGifts(String requestIds) {
        log.method();
        log.d("requestIds: " + requestIds);

        List<String> list = new ArrayList<>(Arrays.asList(requestIds.split(",")));

        // Sends one DELETE per request id, so "a,b" deletes /a and /b. The results are only
        // logged; nothing reports back to the script.
        for (String requestId : list) {
            new GraphRequest(AccessToken.getCurrentAccessToken(),
                            "/" + requestId,
                            null,
                            HttpMethod.DELETE,
                            new GraphRequest.Callback() {
                                @Override
                                public void onCompleted(GraphResponse response) {
                                    log.method();
                                    log.d("response: " + response);
                                }
                            }
            ).executeAsync();
        }
    }

    /**
     * Expects JSON such as {"name":"spin","value":5,"params":{"bet":"10"}}, where only name is
     * required. Values read before an exception are kept, so a failure inside params still logs
     * the event with the name, the value and the params read so far. Without a name, nothing is
     * logged.
     */
    public static void trackEvent(String jsonString) {
        log.method();

        String name = null;
        // Stays 0.0 when the JSON has no value field.
        double value = 0.0;
        Bundle parameters = null;

        try {
            JSONObject json = new JSONObject(jsonString);

            name = json.getString("name");
            log.d("name: " + name);

            if (json.has("value")) {
                value = json.getDouble("value");
                log.d("value: " + value);
            }

            if (json.has("params")) {
                parameters = new Bundle();

                JSONObject params = json.getJSONObject("params");

                for (Iterator<String> iter = params.keys(); iter.hasNext();) {
                    String key = iter.next();
                    parameters.putString(key, params.getString(key));
                }

                log.d("params: " + parameters.toString());
            }
        } catch (Exception e) {
            log.e("trackEvent exception: " + e.getMessage());
        }

        if (name != null) {
            logger.logEvent(name, value, parameters);
        }
    }

    public static void trackPurchase(int price) {
        log.method();
        log.d("price: " + price);

        // The int is logged as that many US dollars with no scaling, so 5 becomes 5 USD.
        BigDecimal priceBD = BigDecimal.valueOf(price);
        logger.logPurchase(priceBD, Currency.getInstance("USD"));
    }

    public static void login(int callbackId) {
        log.method();

        // Saved before the login flow starts; the login callback registered in onCreate answers
        // it.
        loginCallbackId = callbackId;

        List<String> readPermissions;

        // user_friends is requested only when userFriendsEnabled is true.
        if (userFriendsEnabled) {
            readPermissions = Arrays.asList("public_profile", "email", "user_friends");
        } else {
            readPermissions = Arrays.asList("public_profile", "email");
        }

        LoginManager.getInstance().logInWithReadPermissions(AppActivity.instance, readPermissions);
    }

    public static void logout() {
        log.method();

        LoginManager.getInstance().logOut();
        // Cleared directly here; the token tracker also clears it when it sees a null token.
        loggedIn = false;
    }

    public static boolean getLoggedIn() {
        return loggedIn;
    }

    /**
     * Shows a request dialog limited to friends who do not use the app. On success, callbackId
     * receives the recipient ids as a JSON array string, through the same slot that sendGifts
     * uses.
     */
    public static void showInviteDialog(int callbackId) {
        log.method();

        GameRequestContent content = new GameRequestContent.Builder()
                .setTitle("Invite your Friends to play Good Old Slots!")
                .setMessage("I love this game and I think you will too!")
                .setFilters(GameRequestContent.Filters.APP_NON_USERS)
                .build();

        requestDialogCallbackId = callbackId;
        requestDialog.show(content);
    }
}
