package com.jalteren.sdk.model;

/**
 * A parsed server response. A status id other than 0 is a server error.
 */
public interface IEntity {
    int getStatusId();

    String getStatusText();

    /**
     * Called once parsing succeeded with status 0.
     */
    void postParse();

    boolean isValid();
}
