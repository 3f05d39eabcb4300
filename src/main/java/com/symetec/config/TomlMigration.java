package com.symetec.config;

import com.symetec.SymeTec;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Comment-preserving migration for the bundled TOML config files.
 *
 * <p>Reads the existing file as lines, upgrades values that still hold a previous default,
 * injects only the missing {@code key = value} entries (with their comments) immediately after
 * their own section header, and refreshes stale comment blocks. Every other line, including the
 * user's values and comments, is left untouched, and the file is only written back when
 * something changed.
 */
public final class TomlMigration {

    /**
     * One option to ensure exists.
     *
     * @param section   the {@code [table]} it belongs to (nested dotted names like {@code "server"} fine)
     * @param key       the TOML key
     * @param value     the canonical current default, written on insertion or upgrade (Boolean/Number/List);
     *                  null means the key is never inserted
     * @param upgradeFrom if non-null, an existing value equal to this is treated as a PREVIOUS
     *                  default (conservative: only an exact match, so a user value is never
     *                  touched) and {@code value} replaces it in place. Lets a default *change*
     *                  reach existing configs, not just first-time inserts. Null = insert-only.
     * @param staleMarker if non-null, the key's existing comment block is rewritten to the fresh
     *                  {@code comments} whenever it contains this marker (a stale description).
     *                  Only the COMMENT lines change—the user's value is never touched.
     * @param comments  the human comment block written directly above the key
     */
    public record Entry(String section, String key, Object value, Object upgradeFrom, String staleMarker, List<String> comments) {
        public static Entry of(String section, String key, Object value, String... comments) {
            return new Entry(section, key, value, null, null, List.of(comments));
        }

        /** Like {@link #of} but upgrades a stale previous default (see {@code upgradeFrom}). */
        public static Entry ofUpgrade(String section, String key, Object value, Object upgradeFrom, String staleMarker, String... comments) {
            return new Entry(section, key, value, upgradeFrom, staleMarker, List.of(comments));
        }

        /** Comment-only refresh for an existing key (no value changes). */
        public static Entry ofCommentRefresh(String section, String key, String staleMarker, String... comments) {
            return new Entry(section, key, null, null, staleMarker, List.of(comments));
        }
    }

    private TomlMigration() {
    }

    /**
     * Upgrades stale previous defaults, injects every entry whose key is absent from {@code file},
     * and refreshes stale comment blocks. Entries whose key is already present are not inserted
     * again, so this is safe to run on every world load. The file is not written when nothing
     * changed.
     *
     * @return the number of changes made (0 when the file was already up to date)
     */
    public static int migrate(Path file, List<Entry> entries) {
        try {
            String text = Files.readString(file, StandardCharsets.UTF_8);
            // A single CRLF anywhere makes the whole file CRLF on write-back. Mixed endings are
            // normalised to one.
            String eol = text.contains("\r\n") ? "\r\n" : "\n";
            // The -1 limit keeps trailing empty strings, so "a = 1\n" splits to ["a = 1", ""] and
            // joins back with its final newline.
            List<String> lines = new ArrayList<>(List.of(text.split("\r?\n", -1)));

            int changed = 0;

            // 1) value-UPGRADE pass: a default that CHANGED in code is replaced for configs still
            // holding the provably-previous default (exact match only — a user value is never
            // touched). Default changes otherwise wouldn't reach existing configs.
            for (Entry e : entries) {
                if (e.upgradeFrom() != null && upgradeStaleDefault(lines, e)) {
                    changed++;
                }
            }

            // 2) insert any keys that don't exist at all.
            Map<String, List<Entry>> bySection = new LinkedHashMap<>();
            for (Entry e : entries) {
                // A key counts as present if it is assigned in any section. A same-named key in
                // another table suppresses insertion.
                if (e.value() != null && !keyExists(lines, e.key())) {
                    bySection.computeIfAbsent(e.section(), k -> new ArrayList<>()).add(e);
                }
            }
            List<String> sections = new ArrayList<>(bySection.keySet());
            // Sections are visited last-first. Each header is looked up again after every
            // insertion, so earlier inserts never leave a stale index.
            for (int si = sections.size() - 1; si >= 0; si--) {
                String section = sections.get(si);
                List<Entry> missing = bySection.get(section);
                int headerIdx = findSectionHeader(lines, section);
                if (headerIdx < 0) {
                    appendNewSection(lines, section, missing);
                } else {
                    // Missing keys go directly under the header, ahead of existing keys, followed
                    // by one blank line.
                    lines.addAll(headerIdx + 1, buildEntryLines(missing, true));
                }
                changed += missing.size();
            }

            // 3) COMMENT-refresh pass: rewrite a stale description in place (comments only).
            for (Entry e : entries) {
                // This runs after insertion, so it sees the final layout, including newly inserted
                // keys.
                if (e.staleMarker() != null && refreshStaleComment(lines, e)) {
                    changed++;
                }
            }

            if (changed > 0) {
                Files.writeString(file, String.join(eol, lines), StandardCharsets.UTF_8);
            }
            return changed;
        } catch (RuntimeException | IOException e) {
            // Non-fatal: a bundled config failing to migrate must never block the mod from
            // loading—Forge keeps using the code defaults for anything missing.
            SymeTec.LOGGER.error("Config migration failed for {} (code defaults will be used)", file, e);
            // A failure returns 0, the same as "nothing changed", so callers cannot tell the two
            // apart.
            return 0;
        }
    }

    /**
     * Rewrites {@code e}'s comment block when it contains {@code staleMarker} (i.e. it's part of an
     * old description). Replaces ONLY the comment lines with {@code e.comments()}, preserving the
     * user's value line and indentation. No-op if the key is absent or its comments aren't stale.
     */
    private static boolean refreshStaleComment(List<String> lines, Entry e) {
        Pattern p = Pattern.compile("^\\s*" + Pattern.quote(e.key()) + "\\s*=");
        int keyIdx = -1;
        for (int i = 0; i < lines.size(); i++) {
            if (p.matcher(lines.get(i)).find()) {
                keyIdx = i;
                break;
            }
        }
        if (keyIdx < 0) return false;

        int start = keyIdx;
        while (start - 1 >= 0 && lines.get(start - 1).trim().startsWith("#")) start--;

        boolean stale = false;
        for (int i = start; i < keyIdx; i++) {
            if (lines.get(i).contains(e.staleMarker())) {
                stale = true;
                break;
            }
        }
        if (!stale) return false;

        // Rebuild the comment block (indented to match the old block), leave the key line alone.
        List<String> fresh = new ArrayList<>();
        for (String c : e.comments()) {
            // Comment text without a leading '#' gets "# " prepended.
            fresh.add(c.startsWith("#") ? c : "# " + c);
        }
        String indent = "";
        // The new comments take the indentation of the first old comment line.
        Matcher im = Pattern.compile("^(\\s*)").matcher(lines.get(start));
        if (im.find()) indent = im.group(1);
        for (int i = 0; i < fresh.size(); i++) {
            lines.add(start + i, indent + fresh.get(i));
        }
        // Remove the original comment lines [start + fresh.size(), keyIdx + fresh.size()).
        int oldBegin = start + fresh.size();
        int oldEnd = keyIdx + fresh.size();
        lines.subList(oldBegin, oldEnd).clear();
        return true;
    }

    /**
     * Removes {@code keys} (and their contiguous comment block directly above each) from
     * {@code file}. Never touches values, other settings, or unrelated comments.
     *
     * @return the number of keys removed
     */
    public static int removeKeys(Path file, List<String> keys) {
        try {
            String text = Files.readString(file, StandardCharsets.UTF_8);
            String eol = text.contains("\r\n") ? "\r\n" : "\n";
            List<String> lines = new ArrayList<>(List.of(text.split("\r?\n", -1)));

            // Find each key line first; remove bottom-up to keep indices valid.
            List<int[]> ranges = new ArrayList<>(); // [start, end], both inclusive
            int removed = 0;
            for (String key : keys) {
                Pattern p = Pattern.compile("^\\s*" + Pattern.quote(key) + "\\s*=");
                int keyIdx = -1;
                for (int i = 0; i < lines.size(); i++) {
                    if (p.matcher(lines.get(i)).find()) {
                        keyIdx = i;
                        break;
                    }
                }
                if (keyIdx < 0) continue;
                int start = keyIdx;
                while (start - 1 >= 0 && lines.get(start - 1).trim().startsWith("#")) {
                    start--;
                }
                ranges.add(new int[]{start, keyIdx});
                removed++;
            }
            // Bottom-up so earlier indices stay valid.
            ranges.sort((a, b) -> Integer.compare(b[0], a[0]));
            for (int[] r : ranges) {
                // The end index is inclusive, hence +1.
                lines.subList(r[0], r[1] + 1).clear();
            }
            if (removed > 0) {
                Files.writeString(file, String.join(eol, lines), StandardCharsets.UTF_8);
            }
            return removed;
        } catch (RuntimeException | IOException e) {
            SymeTec.LOGGER.error("Deprecated-key removal failed for {} (file left untouched)", file, e);
            return 0;
        }
    }

    /**
     * If {@code e}'s key exists with a value NUMERICALLY equal to old {@code upgradeFrom}, replaces
     * just that value (keeping original formatting + trailing comment) with the canonical default.
     * Exact-match only, so a user-chosen value is never overwritten. Returns whether it changed.
     */
    private static boolean upgradeStaleDefault(List<String> lines, Entry e) {
        // The value stops lazily at the first '#' or end of line. The tail group captures trailing
        // spaces plus any comment.
        Pattern p = Pattern.compile("^(?<indent>\\s*)" + Pattern.quote(e.key())
                + "\\s*=\\s*(?<val>[^#\\n]*?)(?<tail>\\s*(#.*)?)?$");
        for (int i = 0; i < lines.size(); i++) {
            Matcher m = p.matcher(lines.get(i));
            if (!m.matches()) continue;
            String rawVal = m.group("val").trim();
            Double parsed = parseDouble(rawVal);
            // Only the first line assigning the key is examined. A non-numeric value (e.g. a
            // boolean or a list) or a non-Number upgradeFrom means no upgrade.
            if (parsed == null || !(e.upgradeFrom() instanceof Number oldN)) return false;
            // The comparison is numeric, so "1", "1.0" and "1.00" all match an upgradeFrom of 1.
            if (Math.abs(parsed - oldN.doubleValue()) < 1e-12) {
                lines.set(i, m.group("indent") + e.key() + " = " + formatValue(e.value())
                        + (m.group("tail") == null ? "" : " " + m.group("tail").trim()));
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * A value that Double.valueOf rejects, such as TOML's "1_000", yields null and is never
     * upgraded.
     */
    private static Double parseDouble(String raw) {
        try {
            return Double.valueOf(raw);
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    /** True if any non-comment line assigns {@code key}. */
    private static boolean keyExists(List<String> lines, String key) {
        Pattern p = Pattern.compile("^\\s*" + Pattern.quote(key) + "\\s*=");
        for (String line : lines) {
            if (p.matcher(line).find()) {
                return true;
            }
        }
        return false;
    }

    /** Index of the {@code [section]} header line, or -1 if absent. */
    private static int findSectionHeader(List<String> lines, String section) {
        String target = "[" + section + "]";
        for (int i = 0; i < lines.size(); i++) {
            // Only an exact "[section]" line matches after trimming. A header with inner spaces or
            // a trailing comment is not found, and the section is appended anew.
            if (lines.get(i).trim().equals(target)) {
                return i;
            }
        }
        return -1;
    }

    /** Builds "# comment" lines + "key = value" for each entry; optionally a trailing blank line. */
    private static List<String> buildEntryLines(List<Entry> entries, boolean trailingBlank) {
        List<String> out = new ArrayList<>();
        for (Entry e : entries) {
            for (String c : e.comments()) {
                out.add(c.startsWith("#") ? c : "# " + c);
            }
            out.add(e.key() + " = " + formatValue(e.value()));
        }
        if (trailingBlank) {
            out.add("");
        }
        return out;
    }

    /** Appends a brand-new {@code [section]} block (with a preceding blank line) at end of file. */
    private static void appendNewSection(List<String> lines, String section, List<Entry> entries) {
        // Trailing blank lines are dropped so exactly one blank line separates the new section.
        while (!lines.isEmpty() && lines.get(lines.size() - 1).isBlank()) {
            lines.remove(lines.size() - 1);
        }
        lines.add("");
        lines.add("[" + section + "]");
        lines.addAll(buildEntryLines(entries, false));
        // The final empty element makes the joined file end with a newline.
        lines.add("");
    }

    private static String formatValue(Object v) {
        if (v instanceof Boolean b) return b ? "true" : "false";
        // A Double keeps its decimal point, so 1.0 is written "1.0" and stays a TOML float.
        // Integers are written "5".
        if (v instanceof Double d) return String.valueOf(d);
        if (v instanceof Float f) return String.valueOf(f);
        if (v instanceof List<?> list) {
            StringBuilder sb = new StringBuilder("[");
            for (int i = 0; i < list.size(); i++) {
                if (i > 0) sb.append(", ");
                // Only String list elements are quoted. Other elements are formatted recursively.
                sb.append(list.get(i) instanceof String s ? quoteTomlString(s) : formatValue(list.get(i)));
            }
            return sb.append(']').toString();
        }
        return String.valueOf(v);
    }

    private static String quoteTomlString(String s) {
        // Backslashes are escaped first so those added before quotes aren't doubled: a"b becomes
        // "a\"b".
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
