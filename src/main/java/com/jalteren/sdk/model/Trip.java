package com.jalteren.sdk.model;

/**
 * Base of the trip models.
 */
public abstract class Trip {
}
