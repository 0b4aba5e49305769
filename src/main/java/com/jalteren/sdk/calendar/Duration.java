package com.jalteren.sdk.calendar;

/**
 * An RFC 2445 duration, as the calendar provider keeps it in its DURATION column
 * (for example "P3600S", "PT1H30M", "P1W", "-P2D"). One instance is reused: each parse replaces the
 * previous value. A value that cannot be read leaves a zero duration.
 */
class Duration {
    private int sign;
    private int weeks;
    private int days;
    private int hours;
    private int minutes;
    private int seconds;

    /**
     * Reads the given duration text.
     */
    void parse(final String text) {
        sign = 1;
        weeks = days = hours = minutes = seconds = 0;

        final String s = text.trim();
        int i = 0;
        if (s.startsWith("-")) {
            sign = -1;
            i++;
        } else if (s.startsWith("+")) {
            i++;
        }
        if (i >= s.length() || s.charAt(i) != 'P') {
            return;
        }
        i++;

        int number = 0;
        for (; i < s.length(); i++) {
            final char c = s.charAt(i);
            if (c >= '0' && c <= '9') {
                number = number * 10 + (c - '0');
                continue;
            }
            switch (c) {
                case 'W': weeks = number; break;
                case 'D': days = number; break;
                case 'H': hours = number; break;
                case 'M': minutes = number; break;
                case 'S': seconds = number; break;
                case 'T': break;
                default:
                    weeks = days = hours = minutes = seconds = 0;
                    return;
            }
            number = 0;
        }
    }

    /**
     * @return the parsed duration in milliseconds, negative for a negative duration
     */
    long getMillis() {
        final long totalSeconds = (((weeks * 7L + days) * 24 + hours) * 60 + minutes) * 60 + seconds;
        return sign * totalSeconds * 1000L;
    }
}
