/*
 * Static logging front end that reaches android.util.Log through reflection, looking up each level
 * method by name. Message-only calls use the settable default tag, and the two-string calls supply
 * their own tag; both pass through logChunked, which splits long text into pieces of at most
 * maxChunkLength characters. Throwable calls go to the three-argument Log methods in a single
 * piece. One global flag silences all output.
 */
package com.braletor.keyvoxstripeplugin.h;

import android.util.Log;

import java.lang.reflect.Method;

public class Logger {

    /**
     * Each level constant is the exact name of an android.util.Log method, because invokeLog looks
     * the method up by this string.
     */
    private static final String VERBOSE_TAG = "v";
    private static final String INFO_TAG = "i";
    private static final String DEBUG_TAG = "d";
    private static final String WARN_TAG = "w";
    private static final String ERROR_TAG = "e";
    private static final String WTF_TAG = "wtf";
    private static String defaultTag = "examplevendor";
    public static String tagPrefix = "ML";
    private static String customTag;
    private static boolean loggingEnabled = true;
    private static final int DEFAULT_CHUNK_LENGTH = 4000;
    private static int maxChunkLength = DEFAULT_CHUNK_LENGTH;

    public static void verbose(String message) {
        logWithDefaultTag(VERBOSE_TAG, message);
    }

    public static void info(String message) {
        logWithDefaultTag(INFO_TAG, message);
    }

    public static void debug(String message) {
        logWithDefaultTag(DEBUG_TAG, message);
    }

    public static void warn(String message) {
        logWithDefaultTag(WARN_TAG, message);
    }

    public static void error(String message) {
        logWithDefaultTag(ERROR_TAG, message);
    }

    public static void wtf(String message) {
        logWithDefaultTag(WTF_TAG, message);
    }

    /**
     * Throwable overloads without a message pass an empty message along with the throwable.
     */
    public static void verbose(Throwable throwable) {
        verbose(throwable, "");
    }

    public static void info(Throwable throwable) {
        info(throwable, "");
    }

    public static void info(Throwable throwable, String message) {
        logThrowableDefaultTag(INFO_TAG, message, throwable);
    }

    public static void debug(Throwable throwable) {
        debug(throwable, "");
    }

    public static void verbose(Throwable throwable, String message) {
        logThrowableDefaultTag(VERBOSE_TAG, message, throwable);
    }

    public static void debug(Throwable throwable, String message) {
        logThrowableDefaultTag(DEBUG_TAG, message, throwable);
    }

    public static void warn(Throwable throwable) {
        warn(throwable, "");
    }

    public static void warn(Throwable throwable, String message) {
        logThrowableDefaultTag(WARN_TAG, message, throwable);
    }

    public static void error(Throwable throwable, String message) {
        logThrowableDefaultTag(ERROR_TAG, message, throwable);
    }

    public static void wtf(Throwable throwable) {
        wtf(throwable, "");
    }

    public static void wtf(Throwable throwable, String message) {
        logThrowableDefaultTag(WTF_TAG, message, throwable);
    }

    public static void error(Throwable throwable) {
        error(throwable, "");
    }

    public static void setTag(String tag) {
        defaultTag = tag;
    }

    public static void verbose(String tag, String message) {
        logChunked(VERBOSE_TAG, tag, message);
    }

    public static void info(String tag, String message) {
        logChunked(INFO_TAG, tag, message);
    }

    public static void debug(String tag, String message) {
        logChunked(DEBUG_TAG, tag, message);
    }

    public static void warn(String tag, String message) {
        logChunked(WARN_TAG, tag, message);
    }

    public static void error(String tag, String message) {
        logChunked(ERROR_TAG, tag, message);
    }

    /**
     * The length must be positive: zero makes the chunk count in logChunked divide by zero and
     * throw ArithmeticException.
     */
    public static void setMaxChunkLength(int length) {
        maxChunkLength = length;
    }

    private static boolean isLoggingEnabled() {
        return loggingEnabled;
    }

    public static void setLoggingEnabled(boolean enable) {
        loggingEnabled = enable;
    }

    private static void logWithDefaultTag(String method, String message) {
        logChunked(method, defaultTag, message);
    }

    public static void logChunked(String method, String tag, String message) {
        if (!isLoggingEnabled()) return;
        // A null message is logged as the literal text null rather than failing on length().
        if (message == null) message = "null";
        int length = message.length();

        // An empty message would give zero chunks below and log nothing, so it is sent once as it
        // is.
        if (length == 0) {
            invokeLog(method, tag, message);
            return;
        }

        // Ceiling division: with the default 4000, a 9000-character message gives 2 full chunks
        // plus 1 for the 1000-character remainder, so 3.
        int numChunks = (length / maxChunkLength) + ((length % maxChunkLength > 0) ? 1 : 0);

        for(int i=0; i<numChunks; i++) {
            int start = i * maxChunkLength;
            int end = (i + 1) * maxChunkLength;
            String logChunk;
            // Full chunks are cut at end, and the last, shorter chunk takes the rest of the
            // string; for 9000 characters that is 0-4000, 4000-8000, then 8000-9000.
            if (length >= end) {
                logChunk = message.substring(start, end);
            } else {
                logChunk = message.substring(start);
            }
            invokeLog(method, tag, logChunk);
        }

    }

    // Calls the android.util.Log method whose name is given, e.g. "d" or "wtf".
    private static void invokeLog(String method, String tag, String message) {
        try {
            // getMethod needs the parameter types to pick the Log overload that takes a tag and a
            // message; a name Log lacks throws NoSuchMethodException.
            final Method logMethod = Log.class.getMethod(method, String.class, String.class);
            logMethod.setAccessible(true);
            // The receiver is null because the method is static; with the defaults the tag sent is
            // MLexamplevendor.
            logMethod.invoke(null, tagPrefix + tag, message);
        } catch (Exception e) {
            System.out.println(tag + ": " + message);
        }
    }
    private static void logThrowable(String method, String tag, String message, Throwable throwable) {
        // Throwable logging obeys the same enabled flag but is never chunked, so a long message
        // goes to Log in one call.
        if (!isLoggingEnabled()) return;

        if (message == null) message = "null";

        invokeLogThrowable(method, tag, message, throwable);
    }

    private static void logThrowableDefaultTag(String method, String message, Throwable throwable) {
        logThrowable(method, defaultTag, message, throwable);
    }

    private static void invokeLogThrowable(String method, String tag, String message, Throwable throwable) {
        try {
            final Method logMethod = Log.class.getMethod(method, String.class, String.class, Throwable.class);
            logMethod.setAccessible(true);
            logMethod.invoke(null, tagPrefix + tag, message, throwable);
        } catch (Exception e) {
            // The fallback prints only the tag and message; the throwable is left out.
            System.out.println(tag + ": " + message);
        }
    }
}
