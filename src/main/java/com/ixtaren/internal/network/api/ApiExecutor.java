/*
 * Sends a NetworkRequest over HttpURLConnection, blocking the caller, and turns the outcome into
 * an ApiCall. The reply body, taken from the input or the error stream by status, is parsed as
 * ResponseV2 of the request's result type. A 2xx reply that parsed goes through the interceptor
 * and returns without error; every other outcome is mapped to an error kind. The connection is
 * closed on every path.
 */
package com.ixtaren.internal.network.api;

import com.google.gson.JsonParseException;
import com.ixtaren.api.types.FoursquareType;
import com.ixtaren.api.types.ResponseV2;
import com.ixtaren.internal.api.Fson;
import com.ixtaren.internal.network.ApiCall;
import com.ixtaren.internal.network.FoursquareError;
import com.ixtaren.internal.network.ResponseInterceptor;
import com.ixtaren.internal.network.request.NetworkRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Runs requests over HTTP on the calling thread. A reply is read as JSON through Fson; a
 * successful one is first handed to the response interceptor.
 */
public final class ApiExecutor {
    /**
     * Applied both to connecting and to each read, in milliseconds; a timeout surfaces as an
     * IOException.
     */
    private static final int TIMEOUT_MILLIS = 15000;

    private final ResponseInterceptor interceptor;

    public ApiExecutor(ResponseInterceptor interceptor) {
        this.interceptor = interceptor;
    }

    public <T extends FoursquareType> ApiCall<T> execute(NetworkRequest<T> request) {
        HttpURLConnection connection = null;
        try {
            // A URL whose connection is not an HttpURLConnection fails this cast with an exception
            // that neither catch handles.
            connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestMethod(request.getMethod());
            connection.setRequestProperty("Accept", "application/json");
            // Only requests with a body write one; the fixed length sends it with a known
            // Content-Length instead of in chunks.
            if (request.getBody() != null) {
                byte[] body = request.getBody().getBytes(StandardCharsets.UTF_8);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                connection.setFixedLengthStreamingMode(body.length);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            int code = connection.getResponseCode();
            // Status 400 and up reads the error stream, which may be null; read returns null for
            // it, so response stays null.
            String text = read(code < 400 ? connection.getInputStream() : connection.getErrorStream());
            ResponseV2<T> response = text == null ? null : Fson.fromJson(text, request.getResponseType());
            if (code >= 200 && code < 300 && response != null) {
                interceptor.intercept(response);
                return new ApiCall<>(response, null);
            }
            // A 2xx without a parsed reply counts as a server error, 401 and 403 as not
            // authorized, other codes below 500 such as 404 or a 3xx as a bad request, and 500 and
            // up as a server error.
            FoursquareError error = code >= 200 && code < 300 ? FoursquareError.SERVER_ERROR
                    : code == HttpURLConnection.HTTP_UNAUTHORIZED || code == HttpURLConnection.HTTP_FORBIDDEN ? FoursquareError.NOT_AUTHORIZED
                    : code < 500 ? FoursquareError.BAD_REQUEST : FoursquareError.SERVER_ERROR;
            return new ApiCall<>(response, error);
        } catch (IOException e) {
            return new ApiCall<>(null, FoursquareError.NETWORK_UNAVAILABLE);
        } catch (JsonParseException e) {
            return new ApiCall<>(null, FoursquareError.SERVER_ERROR);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return null;
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = stream.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            // Decodes the whole body as UTF-8 after reading it in 8 KB chunks.
            return out.toString("UTF-8");
        }
    }
}
