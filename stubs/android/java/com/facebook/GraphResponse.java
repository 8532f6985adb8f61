// A plain stand-in for the Facebook SDK's GraphResponse: always without error.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

    private final JSONObject jsonObject;

    GraphResponse(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    public Object getError() {
        return null;
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }
}
