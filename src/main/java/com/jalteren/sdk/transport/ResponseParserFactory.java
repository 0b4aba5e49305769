package com.jalteren.sdk.transport;

import com.jalteren.sdk.model.IEntity;

/**
 * Default factory used by Builder.build when none was set.
 */
public final class ResponseParserFactory<T extends IEntity> extends ParserFactory<T>
{

    @Override
    public final ResponseParser<T> createParser(final Class<T> responseClass)
    {
        return new GsonResponseParser<T>(responseClass);
    }

}
