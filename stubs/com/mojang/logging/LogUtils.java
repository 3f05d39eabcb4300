// Stand-in for Mojang's LogUtils (com.mojang.logging.LogUtils): loggers that print and keep their lines.
package com.mojang.logging;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.slf4j.Logger;
import org.slf4j.Marker;
import org.slf4j.event.Level;
import org.slf4j.helpers.LegacyAbstractLogger;
import org.slf4j.helpers.MessageFormatter;

public final class LogUtils {
    /** Every line logged at DEBUG or above, formatted "[LEVEL] [logger] message", in order. */
    public static final List<String> LINES = Collections.synchronizedList(new ArrayList<>());

    private LogUtils() {}

    /**
     * Names the logger after the calling class, as Mojang's LogUtils does. This stub builds its
     * own logger that records into LINES rather than asking slf4j's LoggerFactory for one.
     */
    public static Logger getLogger() {
        String caller = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE).getCallerClass().getName();
        return new KeptLogger(caller);
    }

    public static Logger getLogger(String name) { return new KeptLogger(name); }

    private static final class KeptLogger extends LegacyAbstractLogger {
        KeptLogger(String name) { this.name = name; }

        @Override public boolean isTraceEnabled() { return false; }
        @Override public boolean isDebugEnabled() { return true; }
        @Override public boolean isInfoEnabled() { return true; }
        @Override public boolean isWarnEnabled() { return true; }
        @Override public boolean isErrorEnabled() { return true; }
        @Override protected String getFullyQualifiedCallerName() { return null; }

        @Override
        protected void handleNormalizedLoggingCall(Level level, Marker marker, String pattern, Object[] args, Throwable t) {
            String message = MessageFormatter.basicArrayFormat(pattern, args);
            if (t != null) message += " (" + t + ")";
            String line = "[" + level + "] [" + name.substring(name.lastIndexOf('.') + 1) + "] " + message;
            LINES.add(line);
            if (level.toInt() >= Level.INFO.toInt()) {
                (level.toInt() >= Level.WARN.toInt() ? System.err : System.out).println(line);
                if (t != null) t.printStackTrace();
            }
        }
    }
}
