// Stand-in for the Facebook SDK's com.facebook.GraphRequest: no network; answers {"data":[{"id":..}]}
// with the ids from system property stubs.facebook.invitees.
package com.facebook;

import android.os.Bundle;
import com.facebook.gamingservices.GameRequestDialog;
import org.json.JSONObject;

/**
 * executeAsync answers at once on the calling thread, whatever the path, token or parameters,
 * while the SDK sends the request in the background.
 */
public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final String graphPath;
    private final HttpMethod method;
    private final Callback callback;

    public GraphRequest(AccessToken token, String graphPath, Bundle parameters, HttpMethod method, Callback callback) {
        this.graphPath = graphPath;
        this.method = method;
        this.callback = callback;
    }

    public void executeAsync() {
        System.out.println("GraphRequest " + method + " " + graphPath);
        StringBuilder sb = new StringBuilder("{\"data\":[");
        for (String id : GameRequestDialog.invitees()) {
            if (sb.charAt(sb.length() - 1) != '[') sb.append(',');
            sb.append("{\"id\":").append(JSONObject.quote(id)).append('}');
        }
        if (callback != null) callback.onCompleted(new GraphResponse(sb.append("]}").toString()));
    }
}
