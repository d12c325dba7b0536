/*
 * Keeps the pattern-lock settings in one private SharedPreferences file, in two static groups:
 * Security for the saved pattern, the auto-save flag and the encrypter class name, and Display for
 * dot counts, the retry limit and stealth mode. Each getter reads the file on every call. Each
 * integer getter passes the stored value through its validate method, so a missing or out-of-range
 * value comes back as the default. Writers use commit, which writes synchronously and returns only
 * after the change is stored.
 */
package com.daltenia.PatternLock;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings of the pattern lock, kept in their own SharedPreferences file.
 */
public class AlpSettings {

    /**
     * All keys below live in this file, not the default preferences, so clearing those leaves the
     * pattern in place.
     */
    private static final String PREFS_NAME = "alp_42447968_settings";

    private static SharedPreferences getPrefs(Context context) {
        // MODE_PRIVATE limits the file to this app's user ID.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private AlpSettings() {
    }

    public static class Security {
        private static final String KEY_PATTERN = "alp_42447968_pattern";
        private static final String KEY_AUTO_SAVE_PATTERN = "alp_42447968_auto_save_pattern";
        private static final String KEY_ENCRYPTER_CLASS = "alp_42447968_encrypter_class";

        private Security() {
        }

        /**
         * The saved pattern (SHA-1 hex or the encrypter's output), or null if none was saved.
         */
        public static char[] getPattern(Context context) {
            // A null default tells "never saved" apart from a stored empty string.
            String pattern = getPrefs(context).getString(KEY_PATTERN, null);
            // A SHA-1 pattern comes back as its 40 hex characters.
            return pattern == null ? null : pattern.toCharArray();
        }

        /**
         * Saves the pattern; null removes it.
         */
        public static void setPattern(Context context, char[] pattern) {
            // Putting null removes the key, so getPattern returns null afterwards.
            getPrefs(context).edit().putString(KEY_PATTERN, pattern != null ? new String(pattern) : null).commit();
        }

        public static boolean isAutoSavePattern(Context context) {
            return getPrefs(context).getBoolean(KEY_AUTO_SAVE_PATTERN, false);
        }

        public static void setAutoSavePattern(Context context, boolean autoSave) {
            getPrefs(context).edit().putBoolean(KEY_AUTO_SAVE_PATTERN, autoSave).commit();
        }

        /**
         * Full class name of the {@link Encrypter} to use, or null to store SHA-1 hashes.
         */
        public static char[] getEncrypterClass(Context context) {
            // Absent key gives null, which selects SHA-1 hashing instead of an encrypter.
            String name = getPrefs(context).getString(KEY_ENCRYPTER_CLASS, null);
            return name == null ? null : name.toCharArray();
        }
    }

    public static class Display {
        private static final String KEY_MIN_WIRED_DOTS = "alp_42447968_min_wired_dots";
        private static final String KEY_MAX_RETRIES = "alp_42447968_max_retries";
        private static final String KEY_CAPTCHA_WIRED_DOTS = "alp_42447968_captcha_wired_dots";
        private static final String KEY_STEALTH_MODE = "alp_42447968_stealth_mode";

        public static final int DEFAULT_MIN_WIRED_DOTS = 4;
        public static final int DEFAULT_MAX_RETRIES = 5;
        public static final int DEFAULT_CAPTCHA_WIRED_DOTS = 4;

        private Display() {
        }

        public static int getMinWiredDots(Context context) {
            // Missing key gives the default 4, and any stored value still goes through validation.
            return validateMinWiredDots(context, getPrefs(context).getInt(KEY_MIN_WIRED_DOTS, DEFAULT_MIN_WIRED_DOTS));
        }

        /**
         * A pattern has 1 to 9 dots; anything else gives the default.
         */
        public static int validateMinWiredDots(Context context, int v) {
            // The grid has nine dots, so 1 to 9 stay as they are; e.g. 0 or 10 become 4.
            if (v <= 0 || v > 9) {
                v = DEFAULT_MIN_WIRED_DOTS;
            }
            return v;
        }

        public static int getMaxRetries(Context context) {
            return validateMaxRetries(context, getPrefs(context).getInt(KEY_MAX_RETRIES, DEFAULT_MAX_RETRIES));
        }

        public static int validateMaxRetries(Context context, int v) {
            // No upper bound: any positive count is kept, while 0 or a negative value becomes 5.
            if (v <= 0) {
                v = DEFAULT_MAX_RETRIES;
            }
            return v;
        }

        public static int getCaptchaWiredDots(Context context) {
            return validateCaptchaWiredDots(context, getPrefs(context).getInt(KEY_CAPTCHA_WIRED_DOTS, DEFAULT_CAPTCHA_WIRED_DOTS));
        }

        public static int validateCaptchaWiredDots(Context context, int v) {
            // Same 1-to-9 range as the minimum dots; 0 or 12 become 4.
            if (v <= 0 || v > 9) {
                v = DEFAULT_CAPTCHA_WIRED_DOTS;
            }
            return v;
        }

        public static boolean isStealthMode(Context context) {
            // Off when the key was never written.
            return getPrefs(context).getBoolean(KEY_STEALTH_MODE, false);
        }

        public static void setStealthMode(Context context, boolean stealthMode) {
            getPrefs(context).edit().putBoolean(KEY_STEALTH_MODE, stealthMode).commit();
        }
    }
}
