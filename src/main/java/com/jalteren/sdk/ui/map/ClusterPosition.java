/*
 * Three named options with no data or behaviour of their own.
 */
package com.jalteren.sdk.ui.map;

public enum ClusterPosition {
    DEFAULT, CENTER, CLOSEST_TO_CENTER
}
