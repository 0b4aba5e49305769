/*
 * Turns a Volley request failure into the SDK's error value: a type, an optional server error id
 * and a message, with a readable toString.
 */
package com.jalteren.sdk;

import com.android.volley.NetworkError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.jalteren.sdk.transport.ServerException;

public class Error {
    private String message = "";
    /**
     * Integer.MIN_VALUE marks that no server id was given, and toString then omits the id part; a
     * timeout with no message prints as "NETWORK_ERROR: TimeoutError".
     */
    private int id = Integer.MIN_VALUE;
    private Type type = Type.SDK_ERROR;


    /**
     * ServerException is tested first, so its own id and message take precedence over the generic
     * branches; a null message from either source falls back to the error's simple class name.
     */
    public Error(VolleyError error){
        message = error.getLocalizedMessage();
        if (error instanceof ServerException){
            id = ((ServerException) error).errorId;
            type = Type.SERVER_ERROR;
            message =((ServerException) error).errorMessage;
        }
        else if (error instanceof NetworkError || error instanceof TimeoutError)
        {
            type = Type.NETWORK_ERROR;
        }
        else if (error instanceof ServerError)
        {
            type = Type.SERVER_ERROR;
        }
        else
        {
            type = Type.SDK_ERROR;
        }

        if (message == null)
        {
            message = error.getClass().getSimpleName();
        }
    }

    public Error.Type getErrorType(){
        return type;
    }

    public int getErrorId(){
        return id;
    }

    public String getErrorMessage(){
        return message;
    }

    public final String toString()
    {
        StringBuilder info = new StringBuilder();
        info.append(type);
        info.append(": ");
        if (id != Integer.MIN_VALUE)
        {
            info.append(id);
            info.append(": ");
        }
        info.append(message);
        return info.toString();
    }

    public enum Type
    {

        /**
         * Network error
         */
        NETWORK_ERROR,

        /**
         * SDK general error
         */
        SDK_ERROR,

        /**
         * Server error
         */
        SERVER_ERROR;
    }
}
