package com.jalteren.sdk.transport;

import com.jalteren.sdk.model.IEntity;

/**
 * Returns the same SdkConfigResponseParser for every request, whatever response class is asked
 * for.
 */
public final class RequestBuilderFactory$1 extends ParserFactory<IEntity> {
    final RequestBuilderFactory requestBuilderFactory;
    final SdkConfigResponseParser sdkConfigResponseParser;

    public RequestBuilderFactory$1(RequestBuilderFactory factory, SdkConfigResponseParser parser) {
        super();
        requestBuilderFactory = factory;
        sdkConfigResponseParser = parser;
    }

    @Override
    public final ResponseParser<IEntity> createParser(Class<IEntity> responseClass) {
        // One parser instance is shared by all requests from this factory.
        return this.sdkConfigResponseParser;
    }
}
