package com.jalteren.sdk.utils;

import android.os.Build;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Utility class for locale operations
 */
public final class LocaleUtils {

    public static String getLanguageTag( Locale locale ) {
        // A null locale gives null. Before Lollipop the tag is built by hand as language or
        // language-country, e.g. en-US, dropping any variant.
        return locale == null ? null :
               Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? locale.toLanguageTag() :
                       TextUtils.isEmpty( locale.getCountry() ) ? locale.getLanguage() :
                               locale.getLanguage() + "-" + locale.getCountry();
    }

    /**
     * Returns {@code true} if country with specified {@code countryCode} uses Miles, {@code false} if it uses KM
     */
    public static boolean isCountryUnitsMiles( String countryCode ) {
        // Matching is exact and case-sensitive, so codes must be upper-case two-letter forms like
        // US; us returns false.
        return !TextUtils.isEmpty( countryCode ) && MILES_COUNTRIES.contains( countryCode );
    }

    private static final Set<String> MILES_COUNTRIES = new HashSet<>( Arrays.asList(
        "AS",  // American Samoa
        "BS",  // Bahamas
        "BZ",  // Belize
        "DO",  // Dominican Republic
        "FK",  // Falkland Islands
        "GB",  // United Kingdom
        "GD",  // Grenada
        "GU",  // Guam
        "KN",  // Saint Kitts and Nevis
        "KY",  // Cayman Islands
        "LC",  // Saint Lucia
        "MM",  // Burma
        "MP",  // Northern Mariana Islands
        "SH",  // Saint Helena
        "TC",  // Turks and Caicos Islands
        "US",  // United States
        "VC",  // Saint Vincent and the Grenadines
        "VG",  // Virgin Islands (British)
        "VI",  // Virgin Islands (U.S.)
        "WS",  // Samoa
        "AG",  // Antigua and Barbuda
        "PR"   // Puerto Rico
    ));
}
