// Stand-in for the Facebook SDK's com.facebook.GraphResponse.
package com.facebook;

public final class GraphResponse {
    private final String rawResponse;

    public GraphResponse(String rawResponse) { this.rawResponse = rawResponse; }

    public String getRawResponse() { return rawResponse; }
}
