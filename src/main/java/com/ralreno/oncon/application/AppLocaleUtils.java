/*
 * Stores the app's language choice in a private "locale" preferences file and turns it into a
 * Context whose resources use that locale. Locales are kept as "language-country" strings.
 * normalize turns "_" into "-", and splitLocale breaks a string back into the two parts that
 * createLocaleContext takes. The stored choice is either to follow the system language, which
 * saveCurrentSysLanguage records, or to use a fixed default language, where the value "Default"
 * means the current locale is kept. LocaleConfig.languageMode decides whether that choice applies
 * at all or English is forced.
 */
package com.ralreno.oncon.application;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;

import com.ralreno.core.util.LocaleConfig;
import com.ralreno.core.util.StringUtils;

import java.util.Locale;

public class AppLocaleUtils {

    private static final String PREF_NAME = "locale";

    private static final String KEY_DEFAULT_LANGUAGE = "defaultLanguage";

    /**
     * If either the language part or the country part equals this value, both createLocaleContext
     * paths return the context unchanged.
     */
    public static final String DEFAULT_VALUE = "Default";

    /**
     * When the key is absent, isFollowSysLanguage reads true, so a fresh install follows the
     * system language.
     */
    public static final String KEY_FOLLOW_SYS_LANGUAGE = "followSysLanguage";

    /**
     * applyFollowSys sets this flag when the system language differs from the last saved one;
     * MyApplication.onCreate reads it, syncs data and resets it to false.
     */
    public static final String KEY_LANGUAGE_CHANGED = "LANGUAGE_CHANGED";

    public static final String KEY_CURRENT_SYS_LANGUAGE = "current_sys_language";

    public static final String SEPARATOR = "-";

    /**
     * Below API 24 the context is returned untouched; the application applies the locale in
     * onCreate on those releases. A languageMode other than the two handled here also returns the
     * context untouched.
     */
    public static Context wrapContext(Context c) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return c;
        }

        if (LocaleConfig.languageMode == LocaleConfig.LanguageMode.LANGUAGE_MODIFIABLE) {
            if (AppLocaleUtils.isFollowSysLanguage(c)) {
                return AppLocaleUtils.applyCurrentSysLanguage(c);
            } else {
                return AppLocaleUtils.applyDefaultLanguage(c);
            }
        } else if (LocaleConfig.languageMode == LocaleConfig.LanguageMode.ENGLISH_ONLY) {
            return AppLocaleUtils.applyEnglish(c);
        }

        return c;
    }

    /**
     * These three methods are aliases for wrapContext, buildLocale and getLanguageSetting.
     */
    public static Context wrap(Context c) { return wrapContext(c); }
    public static String buildLocaleTag(String language, String country) { return buildLocale(language, country); }
    public static String getLocale(Context context) { return getLanguageSetting(context); }

    /**
     * Joins the two parts with "-" after passing each one through StringUtils.nonNull. Example:
     * ("zh", "CN") gives "zh-CN".
     */
    public static String buildLocale(String language, String country) {
        return StringUtils.nonNull(language) + SEPARATOR
                + StringUtils.nonNull(country);

    }

    public static String getCurrentSysLanguage(Context context) {
        // Returns "" when no system language has been saved yet. A stored "zh_CN" comes back as
        // "zh-CN".
        return normalize(getPrefs(context).getString(KEY_CURRENT_SYS_LANGUAGE, ""));
    }

    public static boolean isFollowSysLanguage(Context context) {
        return getPrefs(context).getBoolean(KEY_FOLLOW_SYS_LANGUAGE, true);
    }

    /**
     * In English-only mode, this returns the stored default or else "en-US". Otherwise it returns
     * the saved system language when following the system, or the stored default, which falls back
     * to "Default-Default".
     */
    public static String getLanguageSetting(Context context) {
        if (LocaleConfig.languageMode == LocaleConfig.LanguageMode.ENGLISH_ONLY) {
            return getDefaultLanguage(context, "en", "US");
        } else {
            return isFollowSysLanguage(context) ? getCurrentSysLanguage(context) : getDefaultLanguage(context, "", "");
        }
    }

    public static String[] splitLocale(String locale) {
        // The limit of -1 keeps trailing empty parts, so "en-" gives ["en", ""] and index 1 can
        // still be read. splitNormalized drops them instead.
        return normalize(locale).split(SEPARATOR, -1);
    }

    private static String getDefaultLanguage(Context context, String language, String country) {
        final SharedPreferences prefs = getPrefs(context);
        String defaultLanguage = "";
        // If either fallback part is empty, the fallback becomes "Default-Default" rather than a
        // half-empty tag. A stored value always wins over the fallback.
        if (TextUtils.isEmpty(language) || TextUtils.isEmpty(country)) {
            defaultLanguage = prefs.getString(KEY_DEFAULT_LANGUAGE, buildLocale(DEFAULT_VALUE, DEFAULT_VALUE));
        } else {
            defaultLanguage = prefs.getString(KEY_DEFAULT_LANGUAGE, buildLocale(language, country));
        }
        return normalize(defaultLanguage);
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static boolean isLanguageChanged(Context context) {
        return getPrefs(context).getBoolean(KEY_LANGUAGE_CHANGED, false);
    }

    /**
     * Falls back to "Default-Default" when nothing is stored; both paths of createLocaleContext
     * treat "Default" as keeping the current locale.
     */
    public static Context applyDefaultLanguage(Context c) {
        // With nothing stored, "Default-Default" splits into ["Default", "Default"], and
        // createLocaleContext returns c as it is.
        String language = getDefaultLanguage(c, DEFAULT_VALUE, DEFAULT_VALUE);
        String[] langArr = AppLocaleUtils.splitLocale(language);
        return AppLocaleUtils.createLocaleContext(c, langArr[0], langArr[1]);
    }

    public static Context applyEnglish(Context c) {
        // normalize turns "en_US" into "en-US" first, so the split yields ["en", "US"].
        String language = "en_US";
        String[] langArr = AppLocaleUtils.splitLocale(language);
        return AppLocaleUtils.createLocaleContext(c, langArr[0], langArr[1]);
    }

    public static Context applyCurrentSysLanguage(Context c) {
        String language = getCurrentSysLanguage(c);
        String[] langArr = AppLocaleUtils.splitLocale(language);
        return AppLocaleUtils.createLocaleContext(c, langArr[0], langArr[1]);
    }

    /**
     * The previously saved value is read before saveCurrentSysLanguage overwrites it; reading it
     * afterwards would always compare equal. Example: saved "zh-CN" and a system now in en-US give
     * a changed flag of true.
     */
    public static Context applyFollowSys(Context c) {
        String original = getCurrentSysLanguage(c);
        String currentSysLanguage = saveCurrentSysLanguage(c);
        String[] langArr = splitLocale(currentSysLanguage);
        saveLanguageChanged(c, !TextUtils.equals(original, currentSysLanguage));
        return AppLocaleUtils.createLocaleContext(c, langArr[0], langArr[1]);
    }

    public static void saveDefaultLanguage(Context c, String language, String country) {
        final SharedPreferences prefs = getPrefs(c);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_DEFAULT_LANGUAGE, AppLocaleUtils.buildLocale(language, country));
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a read right after this call sees the new value.
        editor.apply();
    }

    private static String normalize(String locale) {
        return StringUtils.nonNull(locale).replace("_", AppLocaleUtils.SEPARATOR);
    }

    public static String saveCurrentSysLanguage(Context context) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        Locale systemLocale = null;
        // Resources.getSystem() gives the device configuration rather than the app's, which the
        // app itself overrides. On API 24+ the first entry of the locale list is used, with
        // Locale.getDefault() when the list is empty; older releases read the single locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (Resources.getSystem().getConfiguration().getLocales() != null && Resources.getSystem().getConfiguration().getLocales().size() != 0) {
                systemLocale = Resources.getSystem().getConfiguration().getLocales().get(0);
            } else {
                systemLocale = Locale.getDefault();
            }
        } else {
            systemLocale = Resources.getSystem().getConfiguration().locale;
        }
        String currentSysLanguage = buildLocale(systemLocale.getLanguage(), systemLocale.getCountry());
        editor.putString(KEY_CURRENT_SYS_LANGUAGE, currentSysLanguage);
        editor.apply();
        return currentSysLanguage;
    }

    public static void saveFollowSysLanguage(Context c, boolean followSys) {
        SharedPreferences.Editor editor = getPrefs(c).edit();
        editor.putBoolean(KEY_FOLLOW_SYS_LANGUAGE, followSys);
        editor.apply();
    }

    public static void saveLanguageChanged(Context context, boolean changed) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putBoolean(KEY_LANGUAGE_CHANGED, changed);
        editor.apply();
    }

    public static Context createLocaleContext(Context context, String language, String country) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return createLocaleContextApi24(context, language, country);
        } else {
            return createLocaleContextLegacy(context, language, country);
        }
    }

    public static String[] splitNormalized(String locale) {
        // Splitting without a limit drops trailing empty parts: "en-" gives ["en"], and "en_US"
        // gives ["en", "US"].
        return normalize(StringUtils.nonNull(locale)).split(SEPARATOR);
    }

    /**
     * On API 24+, the configuration object from getConfiguration is changed in place and pushed to
     * the current resources. A new configuration context is also created, and the caller must use
     * the returned context.
     */
    @TargetApi(Build.VERSION_CODES.N)
    private static Context createLocaleContextApi24(Context context, String language, String country) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();

        LocaleList list = configuration.getLocales();
        Locale defaultLocale = null;
        if (list != null && configuration.getLocales().size() != 0) {
            defaultLocale = configuration.getLocales().get(0);
        }

        if (language.equals(DEFAULT_VALUE) || country.equals(DEFAULT_VALUE)) {
            return context;
        }

        // 是否和现有的Locale不同
        boolean isLocaleChanged = defaultLocale == null
                || !language.equals(defaultLocale.getLanguage())
                || !country.equals(defaultLocale.getCountry());
        if (isLocaleChanged) {
            configuration.setLocale(new Locale(language, country));
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
            context = context.createConfigurationContext(configuration);
        }

        return context;
    }

    /**
     * Below API 24 the same context is returned; the new locale takes effect through the changed
     * configuration of its resources, not through a new context.
     */
    @SuppressWarnings("deprecation")
    private static Context createLocaleContextLegacy(Context context, String language, String country) {
        if (language.equals(DEFAULT_VALUE) || country.equals(DEFAULT_VALUE)) {
            return context;
        }
        final Locale locale = new Locale(language, country);
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        // Configuration.setLocale exists from API 17, so older releases assign the public locale
        // field directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLocale(locale);
        } else {
            configuration.locale = locale;
        }
        resources.updateConfiguration(configuration, resources
                .getDisplayMetrics());
        return context;
    }
}
