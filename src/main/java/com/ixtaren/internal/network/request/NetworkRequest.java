/*
 * Holds one immutable request for ApiExecutor, which reads the method, URL and body and parses the
 * reply with getResponseType.
 */
package com.ixtaren.internal.network.request;

import com.google.gson.reflect.TypeToken;
import com.ixtaren.api.types.FoursquareType;
import com.ixtaren.api.types.ResponseV2;

import java.lang.reflect.Type;

/**
 * One request to the server: the HTTP method, the full URL, the JSON body (null for none) and the
 * type of the reply's result.
 */
public final class NetworkRequest<T extends FoursquareType> {
    private final String method;
    private final String url;
    private final String body;
    private final Class<T> resultType;

    public NetworkRequest(String method, String url, String body, Class<T> resultType) {
        this.method = method;
        this.url = url;
        this.body = body;
        this.resultType = resultType;
    }

    public String getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public String getBody() {
        return body;
    }

    /** ResponseV2 of the result type, for reading the reply. */
    public Type getResponseType() {
        // Builds the parameterized type at each call, since the class alone loses the generic
        // argument that Gson needs to fill the result.
        return TypeToken.getParameterized(ResponseV2.class, resultType).getType();
    }

    @Override
    public String toString() {
        // Leaves out the body.
        return "NetworkRequest(" + method + ' ' + url + ')';
    }
}
