/**
 * Stand-in for the Facebook SDK (outside service, not available here): Graph API request.
 * The stand-in Graph knows only the user of the current access token: "me" (or that user's id)
 * answers the asked "fields" among id, name and picture, and "{id}/picture" answers the picture data.
 * Answers are delivered on the main looper.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers Graph requests locally, without a network call: executeAsync posts answer(), which
 * checks the token, trims and splits the path, and builds the JSON for it.
 */
public class GraphRequest {
    /** Called with the answer of a request. */
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    /** Called with the JSON object answered by a "me" request. */
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private static final String GRAPH_API_VERSION = "v17.0";

    private final AccessToken accessToken;
    private final String graphPath;
    private Bundle parameters;
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters,
                        HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters != null ? parameters : new Bundle();
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", null, HttpMethod.GET, response -> {
            if (callback != null) {
                callback.onCompleted(response.getJSONObject(), response);
            }
        });
    }

    public Bundle getParameters() {
        return parameters;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters != null ? parameters : new Bundle();
    }

    public String getVersion() {
        return GRAPH_API_VERSION;
    }

    /**
     * Returns nothing and runs answer() on the main thread, whereas the SDK's executeAsync returns
     * a GraphRequestAsyncTask and does its request off the main thread.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> {
            GraphResponse response = answer();
            if (callback != null) {
                callback.onCompleted(response);
            }
        });
    }

    private GraphResponse answer() {
        AccessToken current = AccessToken.getCurrentAccessToken();
        if (accessToken == null || current == null || !current.token.equals(accessToken.token)) {
            return failure("An active access token must be used to query information about the current user.");
        }
        String path = graphPath == null ? "" : graphPath.replaceAll("^/+|/+$", "");
        String[] parts = path.split("/");
        boolean isUser = parts[0].equals("me") || parts[0].equals(current.userId);
        try {
            if (isUser && parts.length == 1) {
                return new GraphResponse(userFields(current.userId), null);
            }
            if (isUser && parts.length == 2 && parts[1].equals("picture")) {
                return new GraphResponse(pictureData(current.userId), null);
            }
        } catch (JSONException e) {
            return failure(e.getMessage());
        }
        return failure("Unknown path components: /" + path);
    }

    private JSONObject userFields(String userId) throws JSONException {
        String fields = parameters.getString("fields");
        if (fields == null || fields.trim().isEmpty()) {
            fields = "id,name";
        }
        JSONObject result = new JSONObject();
        for (String field : fields.split(",")) {
            String name = field.trim().split("[.{]", 2)[0];
            if (name.equals("id")) {
                result.put("id", userId);
            } else if (name.equals("name")) {
                // The name is made up from the user id, not taken from a real profile.
                result.put("name", "Facebook User " + userId);
            } else if (name.equals("picture")) {
                result.put("picture", pictureData(userId));
            }
        }
        return result;
    }

    private static JSONObject pictureData(String userId) throws JSONException {
        JSONObject data = new JSONObject();
        data.put("url", "https://graph.facebook.com/" + userId + "/picture");
        return new JSONObject().put("data", data);
    }

    private static GraphResponse failure(String message) {
        return new GraphResponse(null, new FacebookRequestError(message));
    }
}
