/*
 * Stores whether times use the 24-hour form as one boolean in a private preferences file, falling
 * back to the system setting until a value has been written. Instances are created directly or
 * through HourFormatPrefsFactory.create.
 */
package com.telnonor.xperia1clock.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateFormat;

public final class HourFormatPrefs {
    /**
     * create is static, so this instance holds no state and callers can use
     * HourFormatPrefsFactory.create without it.
     */
    public static final HourFormatPrefsFactory factory = new HourFormatPrefsFactory((byte) 0);
    private final Context context;
    private final SharedPreferences prefs;

    public HourFormatPrefs(Context context) {
        this.context = context;
        this.prefs = this.context.getSharedPreferences("PREFS_KEY", Context.MODE_PRIVATE);
    }

    public final void setUse24HourFormat(boolean use24HourFormat) {
        // apply writes to disk in the background, while getUse24HourFormat on the same preferences
        // sees the new value at once.
        this.prefs.edit().putBoolean("USE_24_HOUR_FORMAT", use24HourFormat).apply();
    }

    // Falls back to the system setting when nothing has been stored yet.
    public final boolean getUse24HourFormat() {
        return this.prefs.getBoolean("USE_24_HOUR_FORMAT", DateFormat.is24HourFormat(this.context));
    }

    public static final class HourFormatPrefsFactory {
        public static HourFormatPrefs create(Context context) {
            return new HourFormatPrefs(context);
        }

        private HourFormatPrefsFactory() {
        }

        /**
         * The byte argument is ignored; the call only runs the private constructor.
         */
        public HourFormatPrefsFactory(byte marker) {
            this();
        }
    }
}
