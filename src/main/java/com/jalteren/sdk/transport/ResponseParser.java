package com.jalteren.sdk.transport;

import com.android.volley.VolleyError;
import com.jalteren.sdk.model.IEntity;

public interface ResponseParser<T extends IEntity>
{

    /**
     * Throws the error type on failure instead of returning null.
     */
    T parse(final com.android.volley.NetworkResponse networkResponse) throws VolleyError;

}
