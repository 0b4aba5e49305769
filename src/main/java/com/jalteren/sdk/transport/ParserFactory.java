package com.jalteren.sdk.transport;

import com.jalteren.sdk.model.IEntity;

/**
 * Base parser factory class, provides way to create parsers given an entity
 * class.
 * 
 */
public abstract class ParserFactory<T extends IEntity> {

    /**
     * Builds a parser whose results are entities of the given class.
     */
    public abstract ResponseParser<T> createParser(Class<T> clazz);

}
