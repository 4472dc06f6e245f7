// Stand-in for Facebook's Graph server, which can't be reached here. It keeps in memory what the
// stand-in login and game request screens answered (users and sent requests) and answers
// GraphRequest from it: GET me with the asked "fields", DELETE of a sent request.
package com.facebook;

import android.os.Bundle;

import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GraphServer {
    private static final Map<String, JSONObject> users = new HashMap<>();
    private static final Map<String, List<String>> requests = new HashMap<>();

    public static void putUser(JSONObject user) {
        users.put(user.optString("id"), user);
    }

    public static void putRequest(String requestId, List<String> recipients) {
        requests.put(requestId, recipients);
    }

    static GraphResponse answer(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod) {
        if (accessToken == null) {
            return new GraphResponse(null, "An active access token must be used");
        }
        String path = graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
        JSONObject user = users.get(accessToken.getUserId());
        if (httpMethod == HttpMethod.GET && path.equals("me") && user != null) {
            Map<String, Object> fields = new HashMap<>();
            for (String field : parameters.getString("fields", "id,name").split(",")) {
                String name = field.trim();
                if (user.has(name)) {
                    fields.put(name, user.opt(name));
                }
            }
            return new GraphResponse(new JSONObject(fields), null);
        }
        if (httpMethod == HttpMethod.DELETE && requests.remove(path) != null) {
            return new GraphResponse(new JSONObject(Collections.singletonMap("success", true)), null);
        }
        return new GraphResponse(null, "Unknown path components: /" + path);
    }
}
