/*
 * Wraps android.util.Log with printf-style formatting and a fixed tag prefix. Each public method
 * picks a level and a tag, either the given string or the simple class name of an object, and
 * hands off to log. log drops everything while enableLog(false) is in force.
 */
package com.velvabex.gametools.uitls;

import android.util.Log;

import java.util.Locale;

public final class Logger {

    /**
     * Logging switch, on by default; enableLog flips it for every later call.
     */
    private static boolean enbale = true;

    public static void d(Object obj, String format, Object... args) {
        // obj must be non-null, because getClass throws here, before log's exception guard.
        log(LogLevel.DEBUG, obj.getClass().getSimpleName(), format, args);
    }

    public static void e(Object obj, String format, Object... args) {
        log(LogLevel.ERROR, obj.getClass().getSimpleName(), format, args);
    }

    public static void i(Object obj, String format, Object... args) {
        log(LogLevel.INFO, obj.getClass().getSimpleName(), format, args);
    }

    public static void v(Object obj, String format, Object... args) {
        log(LogLevel.VERBOSE, obj.getClass().getSimpleName(), format, args);
    }

    public static void w(Object obj, String format, Object... args) {
        log(LogLevel.WARN, obj.getClass().getSimpleName(), format, args);
    }

    public static void d(String tag, String format, Object... args) {
        log(LogLevel.DEBUG, tag, format, args);
    }

    public static void e(String tag, String format, Object... args) {
        log(LogLevel.ERROR, tag, format, args);
    }

    public static void i(String tag, String format, Object... args) {
        log(LogLevel.INFO, tag, format, args);
    }

    public static void v(String tag, String format, Object... args) {
        log(LogLevel.VERBOSE, tag, format, args);
    }

    public static void w(String tag, String format, Object... args) {
        log(LogLevel.WARN, tag, format, args);
    }

    private Logger() {
        throw new AssertionError("");
    }

    public static void enableLog(boolean enable) {
        enbale = enable;
    }


    /**
     * Prefixed to every tag: tag "HTTP" is logged as "_[K]_HTTP".
     */
    private static final String TAG = "_[K]_";

    private enum LogLevel {
        DEBUG,
        VERBOSE,
        WARN,
        ERROR,
        INFO
    }

    private static void log(final LogLevel logLevel, final String tag, final String format, final Object... args) {
        if (enbale) {
            try {
                // The format string is always parsed, even with no args, so a stray % makes
                // String.format throw. The catch prints the stack trace and the message is lost.
                // Locale.CHINA fixes how numbers are formatted.
                final String msg = String.format(Locale.CHINA, format, args);
                // Each level maps to the android.util.Log call of the same name.
                switch (logLevel) {
                    case DEBUG:
                        Log.d(TAG + tag, msg);
                        break;
                    case VERBOSE:
                        Log.v(TAG + tag, msg);
                        break;
                    case WARN:
                        Log.w(TAG + tag, msg);
                        break;
                    case ERROR:
                        Log.e(TAG + tag, msg);
                        break;
                    case INFO:
                        Log.i(TAG + tag, msg);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}
