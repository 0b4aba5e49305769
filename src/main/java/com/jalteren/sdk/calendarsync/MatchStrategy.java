package com.jalteren.sdk.calendarsync;

import android.text.TextUtils;

import com.jalteren.sdk.utils.UserPreferences;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Ways to decide whether two strings name the same thing. match() settles empty or null left-hand
 * input before any strategy runs.
 */
enum MatchStrategy {
    EXACT_IGNORE_CASE {
        @Override
        protected final boolean performMatch(final String lhs, final String rhs) {
            return lhs.equalsIgnoreCase(rhs);
        }
    },
    JARO_WINKLER {
        // The rounded score must reach this value. For example, 0.96 matches and 0.84 does not.
        private static final double MATCH_DISTANCE = 0.85;

        @Override
        protected final boolean performMatch(final String lhs, final String rhs) {
            final double distance = getJaroWinklerDistance(lhs, rhs);
            return distance >= MATCH_DISTANCE;
        }

        /**
         * Finds the Jaro Winkler Distance which indicates the similarity score between two Strings.
         * It returns a value in the interval [0.0, 1.0], rounded to two decimals.
         */
        public final double getJaroWinklerDistance(CharSequence left, CharSequence right) {
            // A null on either side throws. match() guards only the left-hand side.
            if (left == null || right == null) {
                throw new IllegalArgumentException("Strings must not be null");
            }

            double jaroWinklerSimilarity;
            jaroWinklerSimilarity = score(left, right);

            // Add in the effect of large common prefixes.
            jaroWinklerSimilarity = jaroWinklerSimilarity + commonPrefixLength(left, right) * 0.1 * (1.0 - jaroWinklerSimilarity);

            // Rounds to two decimals. For "martha" and "marhta", the Jaro score is (1 + 1 + 5/6) /
            // 3 ≈ 0.944. The three-character prefix "mar" then gives 0.944 + 3 × 0.1 × 0.056 ≈
            // 0.961, which rounds to 0.96.
            return Math.round(jaroWinklerSimilarity * 100) / 100.0;
        }

    };

    protected final static Logger logger = LoggerFactory.getLogger(MatchStrategy.class);

    public final boolean match(final String lhs, final String rhs) {
        // An empty or null lhs matches only an empty or null rhs. Strategies are never called with
        // an empty lhs.
        if (TextUtils.isEmpty(lhs)) {
            return TextUtils.isEmpty(rhs);
        } else {
            return performMatch(lhs, rhs);
        }
    }

    protected abstract boolean performMatch(final String lhs, final String rhs);

    /**
     * Returns the Jaro score of two strings, compared in lower case using the preferred locale.
     *
     * @param first  the String containing the first words.
     * @param second the String containing the second words.
     * @return The score, a value in the interval [0.0, 1.0].
     */
    protected static double score(final CharSequence first, final CharSequence second) {
        String shorter;
        String longer;
        // Order the strings by length
        if (first.length() > second.length()) {
            // Both strings are lower-cased with the preferred locale, so this score ignores case.
            // The prefix bonus compares the strings as given.
            longer = first.toString().toLowerCase(UserPreferences.getPreferredLocale());
            shorter = second.toString().toLowerCase(UserPreferences.getPreferredLocale());
        } else {
            longer = second.toString().toLowerCase(UserPreferences.getPreferredLocale());
            shorter = first.toString().toLowerCase(UserPreferences.getPreferredLocale());
        }
        // Characters count as common only within this many positions of each other. A
        // six-character shorter string gives a window of 4.
        int halflen = shorter.length() / 2 + 1;
        String common1 = getSetOfMatchingCharacterWithin(shorter, longer, halflen);
        String common2 = getSetOfMatchingCharacterWithin(longer, shorter, halflen);

        // Check for zero in common
        if (common1.length() == 0 || common2.length() == 0) {
            return 0.0;
        }

        // Common strings of different length score zero
        if (common1.length() != common2.length()) {
            return 0.0;
        }

        // Get the number of transpositions
        int transpositions = transpositions(common1, common2);

        // Calculate Jaro distance considering the transpositions
        double dw = (double) (common1.length() / ((double) shorter.length())
                + common2.length() / ((double) longer.length())
                + (common1.length() - transpositions) / ((double) common1.length())) / 3.0;
        // Averages the common fraction of each string with the fraction of common characters that
        // are in order.
        return dw;
    }

    /**
     * Method that returns a String containing the characters in first within a predefined distance.
     *
     * @param first    The first String to match.
     * @param second   The second String to match.
     * @param distance The distance (number of characters).
     * @return A String containing the characters in first String within the distance.
     */
    private static String getSetOfMatchingCharacterWithin(
            final CharSequence first,
            final CharSequence second,
            final int distance) {
        StringBuilder common = new StringBuilder();
        StringBuilder copy = new StringBuilder(second);
        for (int i = 0; i < first.length(); i++) {
            char ch = first.charAt(i);
            boolean foundIt = false;
            // The window runs from i - distance up to, but excluding, i + distance. It is clipped
            // to both ends of the second string.
            for (int j = Math.max(0, i - distance); !foundIt && j < Math.min(i + distance, second.length()); j++) {
                if (copy.charAt(j) == ch) {
                    foundIt = true;
                    common.append(ch);
                    // Marking the matched character stops it being matched again by a later
                    // character of first.
                    copy.setCharAt(j, '*');
                }
            }
        }
        return common.toString();
    }

    /**
     * Returns the number of transpositions between two Strings.
     *
     * @return Half the number of positions at which the two Strings differ.
     */
    private static int transpositions(final CharSequence first, final CharSequence second) {
        int transpositions = 0;
        for (int i = 0; i < first.length(); i++) {
            if (first.charAt(i) != second.charAt(i)) {
                transpositions++;
            }
        }
        // Integer halving: two differing positions count as one transposition, and three also
        // count as one.
        return transpositions / 2;
    }

    /**
     * Returns the length of the common prefix in up to a four-character string
     *
     * @return The length of the common prefix in a String
     */
    protected static int commonPrefixLength(final CharSequence left, final CharSequence right) {
        // The prefix bonus uses at most four characters, so the similarity can rise by at most 0.4
        // × (1 - score).
        String commonPrefix = MatchStrategy.getCommonPrefix(left.toString(), right.toString());

        return (commonPrefix.length() <= 4 ? commonPrefix.length() : 4);
    }


    /**
     * Returns "" for no input or for no shared first character. Returns the whole first string
     * when all inputs are identical.
     */
    private static String getCommonPrefix(String... strs) {
        if (strs == null || strs.length == 0) {
            return "";
        }
        final int smallestIndexOfDiff = indexOfDifference(strs);
        if (smallestIndexOfDiff == -1) {
            // all strings were identical
            if (strs[0] == null) {
                return "";
            }
            return strs[0];
        } else if (smallestIndexOfDiff == 0) {
            // there were no common initial characters
            return "";
        } else {
            // we found a common initial character sequence
            return strs[0].substring(0, smallestIndexOfDiff);
        }
    }

    private static int indexOfDifference(final CharSequence... arrays) {
        // Fewer than two inputs are reported as having no difference.
        if (arrays == null || arrays.length <= 1) {
            return -1;
        }
        boolean anyStringNull = false;
        boolean allStringsNull = true;
        final int arrayLen = arrays.length;
        int shortestStrLen = Integer.MAX_VALUE;
        int longestStrLen = 0;

        for (final CharSequence array : arrays) {
            if (array == null) {
                anyStringNull = true;
                shortestStrLen = 0;
            } else {
                allStringsNull = false;
                shortestStrLen = Math.min(array.length(), shortestStrLen);
                longestStrLen = Math.max(array.length(), longestStrLen);
            }
        }

        // All null, or all empty with none null, counts as identical.
        if (allStringsNull || longestStrLen == 0 && !anyStringNull) {
            return -1;
        }

        // A null or empty input among non-empty ones differs at index 0.
        if (shortestStrLen == 0) {
            return 0;
        }

        int firstDiff = -1;
        for (int i = 0; i < shortestStrLen; i++) {
            final char comparisonChar = arrays[0].charAt(i);
            for (int j = 1; j < arrayLen; j++) {
                if (arrays[j].charAt(i) != comparisonChar) {
                    firstDiff = i;
                    break;
                }
            }
            if (firstDiff != -1) {
                break;
            }
        }

        if (firstDiff == -1 && shortestStrLen != longestStrLen) {
            // we compared all of the characters up to the length of the
            // shortest string and didn't find a difference, but the string lengths
            // vary, so return the length of the shortest string.
            return shortestStrLen;
        }
        // -1 here means every input is identical over its full length.
        return firstDiff;
    }
}
