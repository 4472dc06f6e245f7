// Stand-in for Facebook's game request dialog (Graph server, not reached here). show starts the
// stand-in's request screen, an Intent of action ACTION carrying "message", "title", "to" and
// "filters", for a result. Its answer: RESULT_OK with the sent "request" id and the "to"
// recipients keeps the request in GraphServer; RESULT_CANCELED cancels; anything else is an
// error.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphServer;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.List;

public class GameRequestDialog {
    public static final String ACTION = "com.facebook.stub.GAME_REQUEST";
    private static final int REQUEST_CODE = 0xFB02;
    private final Activity activity;

    public GameRequestDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Result> callback) {
        callbackManager.registerCallback(REQUEST_CODE, (resultCode, data) -> {
            String requestId = data != null ? data.getStringExtra("request") : null;
            if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
            } else if (resultCode != Activity.RESULT_OK || requestId == null) {
                callback.onError(new FacebookException("no request was sent"));
            } else {
                List<String> recipients = data.getStringArrayListExtra("to");
                GraphServer.putRequest(requestId, recipients);
                callback.onSuccess(new Result(recipients));
            }
        });
    }

    public void show(GameRequestContent content) {
        Intent intent = new Intent(ACTION)
                .putExtra("message", content.getMessage())
                .putExtra("title", content.getTitle());
        if (content.getRecipients() != null) {
            intent.putStringArrayListExtra("to", new ArrayList<>(content.getRecipients()));
        }
        if (content.getFilters() != null) {
            intent.putExtra("filters", content.getFilters().name());
        }
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public static final class Result {
        private final List<String> requestRecipients;

        private Result(List<String> requestRecipients) {
            this.requestRecipients = requestRecipients;
        }

        public List<String> getRequestRecipients() {
            return requestRecipients;
        }
    }
}
