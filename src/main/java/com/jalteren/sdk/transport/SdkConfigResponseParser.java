/*
 * Acts both as the Volley response parser for the SDK config call and as the entity it produces.
 * parseBody reads the JSON envelope into this object's own fields and returns this, so the base
 * class's status check reads statusId from here. The config JSON is passed to the listener inside
 * parseBody, before that status check. The resultReceived flag then stops a later Volley error
 * from also calling onError.
 */
package com.jalteren.sdk.transport;

import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.google.gson.JsonStreamParser;
import com.jalteren.sdk.Error;
import com.jalteren.sdk.IDataResponseListener;
import com.jalteren.sdk.model.IEntity;

/**
 * A response parser and Volley ErrorListener implementation for handling the
 * SDK Config REST API.
 * 
 */
public class SdkConfigResponseParser extends AbstractResponseParser<IEntity> implements Response.ErrorListener, IEntity {

    private int statusId;
    private String statusText;
    private String sdkConfig;
    /**
     * Set once the listener has received a result; onErrorResponse checks it to avoid a second
     * callback.
     */
    private boolean resultReceived;
    private final IDataResponseListener<String> listener;

    public SdkConfigResponseParser(IDataResponseListener<String> listener) {
        super(IEntity.class);
        this.listener = listener;
    }

    /*
     * (non-Javadoc)
     * @see AbstractResponseParser#parseBody(java.lang.String)
     */
    @Override
    protected final IEntity parseBody(final String bodyString) {
        // Only the first JSON value in the body is read. A body that is not an object throws here,
        // and the base class reports it as a ParseError.
        JsonObject envelope = new JsonStreamParser(bodyString).next().getAsJsonObject();

        if (envelope.has("statusId")) {
            statusId = envelope.getAsJsonPrimitive("statusId").getAsInt();
            if (envelope.has("userMessage")) {
                statusText = envelope.getAsJsonPrimitive("userMessage").getAsString();
            } else {
                statusText = null;
            }
        }

        // A result without an sdkConfig object throws here and becomes a ParseError.
        if (envelope.has("result")) {
            JsonObject resultObj = envelope.getAsJsonObject("result");
            sdkConfig = resultObj.getAsJsonObject("sdkConfig").toString();

            if (resultObj.has("accessTokenStatus")) {
                JsonObject tokenStatusObj = resultObj.getAsJsonObject("accessTokenStatus");

                int tokenStatusId = tokenStatusObj.getAsJsonPrimitive("statusId").getAsInt();
                String tokenStatus = tokenStatusObj.getAsJsonPrimitive("status").getAsString();
                // The token status replaces statusId only when the envelope reported 0 or had no
                // statusId. Example: token statusId 4011 gives 43, 200 gives 0, and any other
                // value gives 42. A nonzero result takes the token's status string as statusText.
                if (statusId == 0) {
                    int newStatusId;
                    switch (tokenStatusId) {
                        case 200:
                            newStatusId = 0;
                            break;
                        case 4011:
                            newStatusId = 43;
                            break;
                        default:
                            newStatusId = 42;
                            break;
                    }

                    statusId = newStatusId;
                    if (statusId != 0) {
                        statusText = tokenStatus;
                    }
                }
            }
        }

        // Notify config as soon as it's received.
        if (!TextUtils.isEmpty(sdkConfig)
                || statusId == 0) {
            // The listener is called when a config string arrived even if statusId is nonzero, or
            // when statusId is 0 even with no result, in which case it receives null. Example:
            // with statusId 43 and a config, onResult fires here, the base class then throws
            // ServerException, and onErrorResponse stays silent.
            listener.onResult(sdkConfig);
            resultReceived = true;
        }
        return this;
    }

    /*
     * (non-Javadoc)
     * @see
     * com.android.volley.Response.ErrorListener#onErrorResponse(com.android
     * .volley.VolleyError)
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        // Reports the error only if no result has reached the listener.
        if (!resultReceived) {
            listener.onError(new Error(error));
        }
    }

    /*
     * (non-Javadoc)
     * @see IEntity#getStatusId()
     */
    @Override
    public int getStatusId() {
        return statusId;
    }

    /*
     * (non-Javadoc)
     * @see IEntity#getStatusText()
     */
    @Override
    public String getStatusText() {
        return statusText;
    }

    /*
     * (non-Javadoc)
     * @see IEntity#postParse()
     */
    @Override
    public void postParse() { }

    /*
     * (non-Javadoc)
     * @see IEntity#isValid()
     */
    @Override
    public boolean isValid() {
        return true;
    }

}
