/*
 * Holds the app's language id and two country strings as static state. The init methods fill this
 * state and the getters read it, so the getters return "" and 1 until AppInitializer has run
 * initLanguage, initCountryCode and initDeviceCountry. getLanguageCode turns the id back into a
 * short code, and isEuCountry checks countryCode against a fixed list.
 */
package com.SelneTix.tools;

import android.content.Context;
import android.text.TextUtils;

import java.util.Locale;

public class LocaleUtils {

    /**
     * Set by initCountryCode from getDefaultCountry, so it holds a lower-case code or "GB".
     */
    private static String deviceCountry = "";
    /**
     * Set by initDeviceCountry from CountryProvider.getCountry. If that is empty, it falls back to
     * getDefaultCountry.
     */
    private static String countryCode = "";
    /**
     * 1 is the id that getLanguageCode maps to "en", and it is used until initLanguage runs.
     */
    private static int languageId = 1;

    /**
     * isEuCountry compares these ignoring case, so a lower-case countryCode such as "fr" still
     * matches "FR".
     */
    private static String[] EU_COUNTRY_CODES = {
            "AT",
            "ES",
            "IT",
            "FR",
            "DE",
            "GB",
            "BE",
            "BG",
            "CY",
            "CZ",
            "DK",
            "EE",
            "FI",
            "GR",
            "HU",
            "IE",
            "LV",
            "LT",
            "LU",
            "MT",
            "NL",
            "PL",
            "PT",
            "RO",
            "SK",
            "SI",
            "SE",
            "HR",
            "IS",
            "NO",
            "GF",
            "MQ",
            "LI",
            "GP",
            "YT",
            "RE",
            "MF",
            "SH",
            "AC",
            "TA",
            "BV",
            "TF",
            "GS",
            "IO",
            "AD",
            "FO",
            "GI",
            "GG",
            "VA",
            "IM",
            "JE",
            "MC",
            "SM",
            "SJ",
            "CH",
            "AI",
            "AW",
            "BM",
            "VG",
            "KY",
            "GL",
            "MS",
            "BL",
            "PM",
            "SX",
            "TC",
            "PF",
            "NC",
            "PN",
            "WF",
            "CW",
            "FK",
            "AX",
            "BQ"
    };

    /**
     * Examples: locale zh_TW gives 12 and zh_CN gives 0. "ja" gives 2, which getLanguageCode later
     * returns as "jp". Any language not listed, for example "nl", gives 1.
     */
    public static void initLanguage() {
        Locale locale = Locale.getDefault();
        // Lower-casing with Locale.US keeps the result independent of locale-specific case rules,
        // such as the Turkish dotless i.
        String languageCode = locale.getLanguage().toLowerCase(Locale.US);
        if (languageCode != null) {
            Logger.logError("FlurryEvent",languageCode);
            if (languageCode.compareTo("zh") == 0) {
                // The language code alone is "zh" for both forms, so only the full locale string
                // separates zh_TW.
                if (locale.toString().startsWith("zh_TW")) {
                    languageId = 12;
                } else {
                    languageId = 0;
                }
            } else if (languageCode.compareTo("en") == 0) {
                languageId = 1;
            } else if (languageCode.compareTo("ja") == 0) {
                languageId = 2;
            } else if (languageCode.compareTo("ko") == 0) {
                languageId = 3;
            } else if (languageCode.compareTo("pt") == 0) {
                languageId = 6;
            } else if (languageCode.compareTo("de") == 0) {
                languageId = 7;
            } else if (languageCode.compareTo("it") == 0) {
                languageId = 8;
            } else if (languageCode.compareTo("ru") == 0) {
                languageId = 9;
            } else if (languageCode.compareTo("es") == 0) {
                languageId = 10;
            } else if (languageCode.compareTo("fr") == 0) {
                languageId = 11;
            } else if (languageCode.compareTo("in") == 0) {
                // Locale.getLanguage reports Indonesian as the legacy "in". getLanguageCode maps
                // id 13 back to "id".
                languageId = 13;
            } else if (languageCode.compareTo("hi") == 0) {
                languageId = 14;
            } else {
                languageId = 1;
            }
        }
    }

    public static void initCountryCode(Context context) {
        deviceCountry = getDefaultCountry();
    }

    /**
     * Example: if CountryProvider.getCountry returns "" and CountryProvider.getCountryCode returns
     * "DE", countryCode becomes "de".
     */
    public static void initDeviceCountry(Context context) {
        String country = CountryProvider.getCountry(context);
        if (TextUtils.isEmpty(country)) {
            countryCode = getDefaultCountry();
        } else {
            countryCode = country;
        }
    }

    public static String getCountryCode() {
        return countryCode;
    }

    public static String getDeviceCountry() {
        return deviceCountry;
    }

    public static int getLanguageId() {
        return languageId;
    }

    /**
     * The result is mixed in case: a provider value such as "FR" comes back as "fr", but the
     * empty-case fallback stays upper-case "GB".
     */
    public static String getDefaultCountry() {
        String country = CountryProvider.getCountryCode();
        if (TextUtils.isEmpty(country)) {
            return "GB";
        }
        return country.toLowerCase(Locale.US);
    }

    /**
     * Ids without a case, such as 4 or 5, keep the initial "en". For example, id 0 gives "cs" and
     * id 12 gives "ct".
     */
    public static String getLanguageCode() {
        int lan = getLanguageId();
        String langCode = "en";
        switch (lan) {
            case 1: {
                langCode = "en";
                break;
            }
            case 2: {
                langCode = "jp";
                break;
            }
            case 3: {
                langCode = "kr";
                break;
            }
            case 6: {
                langCode = "pt";
                break;

            }
            case 7: {
                langCode = "de";
                break;
            }
            case 8: {
                langCode = "it";
                break;
            }
            case 9: {
                langCode = "ru";
                break;
            }
            case 10: {
                langCode = "es";
                break;
            }
            case 11: {
                langCode = "fr";
                break;
            }
            case 0: {
                langCode = "cs";
                break;
            }
            case 12: {
                langCode = "ct";
                break;
            }
            case 13: {
                langCode = "id";
                break;
            }
            case 14: {
                langCode = "hi";
                break;
            }
        }
        return langCode;
    }

    /**
     * Only countryCode is tested, not deviceCountry. An empty countryCode matches no entry, so the
     * result is false.
     */
    public static boolean isEuCountry() {
        boolean isIncluded = false;
        for (String country : EU_COUNTRY_CODES) {
            if (country.equalsIgnoreCase(countryCode)) {
                isIncluded = true;
                break;
            }
        }
        return isIncluded;
    }
}
