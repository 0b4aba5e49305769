package com.jalteren.sdk.transport;

import com.android.volley.VolleyError;

/**
 * A response whose body carries a status id other than 0, such as 42 (invalid token) or 43
 * (expired token).
 */
public class ServerException extends VolleyError {
    public final int errorId;
    public final String errorMessage;

    public ServerException(int statusId, String statusText) {
        super(statusText);
        this.errorId = statusId;
        this.errorMessage = statusText;
    }
}
