// Stand-in for icylib's FancyTextRegistry (com.icylib.fancytext.FancyTextRegistry): styles by id, used by text
// written as "{{style id}}text".
package com.icylib.fancytext;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class FancyTextRegistry {
    private static final Map<String, FancyTextStyle> STYLES = new ConcurrentHashMap<>();
    private static final Pattern MARKER = Pattern.compile("^\\{\\{([^}]+)}}");

    private FancyTextRegistry() {
    }

    public static void register(String id, FancyTextStyle style) {
        STYLES.put(id, style);
    }

    public static FancyTextStyle get(String id) {
        return STYLES.get(id);
    }

    public static boolean contains(String id) {
        return STYLES.containsKey(id);
    }

    /** The style named by a leading "{{id}}" marker of the text, or null. */
    public static FancyTextStyle styleOf(String text) {
        Matcher m = MARKER.matcher(text);
        return m.find() ? STYLES.get(m.group(1)) : null;
    }

    /** The text with every "{{id}}" marker of a registered style removed. */
    public static String strip(String text) {
        Matcher m = Pattern.compile("\\{\\{([^}]+)}}").matcher(text);
        StringBuilder sb = new StringBuilder();
        while (m.find()) m.appendReplacement(sb, STYLES.containsKey(m.group(1)) ? "" : Matcher.quoteReplacement(m.group()));
        m.appendTail(sb);
        return sb.toString();
    }
}
