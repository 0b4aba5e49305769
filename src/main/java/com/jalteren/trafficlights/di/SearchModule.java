package com.jalteren.trafficlights.di;

/**
 * Empty module object; SupportHelperFactory receives this instance.
 */
public final class SearchModule {}
