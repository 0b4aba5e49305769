package com.jalteren.sdk.transport;

import com.google.gson.Gson;
import com.jalteren.sdk.model.IEntity;

/**
 * A Gson implementation of the {@link ResponseParser} interface
 * @param <T> the type of response object
 */
public final class GsonResponseParser<T extends IEntity> extends AbstractResponseParser<T>
{
    private final Gson gson;

    /**
     * Constructor
     * @param responseClass the parsed response class
     */
    public GsonResponseParser(final Class<T> responseClass)
    {
        super(responseClass);
        this.gson = new Gson();
    }

    @Override
    protected final T parseBody(final String body)
    {
        // Gson maps the body onto entityClass. Fields absent from the JSON keep their defaults.
        return gson.fromJson(body, entityClass);
    }

}
