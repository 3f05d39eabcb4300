// Stand-in for Minecraft's Language (net.minecraft.locale.Language): the current translation table, host-settable.
package net.minecraft.locale;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.concurrent.ConcurrentHashMap;

public final class Language {
    private static final Map<String, String> TRANSLATIONS = new ConcurrentHashMap<>();

    private Language() {}

    /** Host: adds the entries of a flat lang JSON file ({"key": "text", ...}). */
    public static void load(InputStream json) {
        try (json) {
            String text = new String(json.readAllBytes(), StandardCharsets.UTF_8);
            // Only \" and \\ are unescaped; Minecraft's JSON parser decodes all escapes, e.g. \n.
            Matcher m = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(text);
            while (m.find()) TRANSLATIONS.put(m.group(1), m.group(2).replace("\\\"", "\"").replace("\\\\", "\\"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void put(String key, String text) { TRANSLATIONS.put(key, text); }

    public static boolean has(String key) { return TRANSLATIONS.containsKey(key); }

    /** The translation, or the key itself when there is none. */
    public static String getOrDefault(String key) { return TRANSLATIONS.getOrDefault(key, key); }
}
