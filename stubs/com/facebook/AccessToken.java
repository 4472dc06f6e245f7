// Stand-in for Facebook's access token (sign-in service, not reached here). The current token
// lives in memory; setting it tells every AccessTokenTracker.
package com.facebook;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AccessToken {
    private static AccessToken currentAccessToken;
    private final String userId;
    private final List<String> permissions;

    public AccessToken(String userId, Collection<String> permissions) {
        this.userId = userId;
        this.permissions = new ArrayList<>(permissions);
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        AccessToken oldAccessToken = currentAccessToken;
        currentAccessToken = accessToken;
        AccessTokenTracker.tell(oldAccessToken, accessToken);
    }

    public String getUserId() {
        return userId;
    }

    @Override
    public String toString() {
        return "{AccessToken userId: " + userId + ", permissions: " + permissions + "}";
    }
}
