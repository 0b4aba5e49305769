package com.jalteren.sdk.calendar;

import android.content.ContentResolver;
import android.content.Context;
import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * The patterns an event's sync id must match to count as a lasting, account-wide event id: an
 * address-like id ending in the domain of a calendar account. CalendarEventLoader fills the
 * patterns from the accounts on the device each time it loads events.
 */
class EventIdPatterns {
    /** Ids issued by a calendar account of type "com.google". */
    static final Pattern DEFAULT_PATTERN = Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@" + domainOf("com.google"));

    /** Ids issued under any other domain. */
    static final Pattern ALTERNATE_PATTERN = Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

    /** Patterns by their regular expression. */
    final Map<String, Pattern> patterns = new LinkedHashMap<>();

    final ContentResolver resolver;

    EventIdPatterns(final Context context) {
        this.resolver = context.getContentResolver();
    }

    /**
     * The domain of an account type written in reverse order, e.g. "com.google" gives "google.com".
     * An empty type gives an empty domain.
     */
    static String domainOf(final String accountType) {
        if (TextUtils.isEmpty(accountType)) {
            return "";
        }
        final String[] parts = accountType.split("\\.");
        final StringBuilder domain = new StringBuilder();
        for (int i = parts.length - 1; i >= 0; i--) {
            domain.append(parts[i]);
            if (i > 0) {
                domain.append('.');
            }
        }
        return domain.toString();
    }

    /**
     * @return whether the id matches one of the patterns
     */
    boolean matches(final String id) {
        for (final Pattern pattern : patterns.values()) {
            if (pattern.matcher(id).find()) {
                return true;
            }
        }
        return false;
    }
}
