// Stand-in for Brigadier's CommandSyntaxException (com.mojang.brigadier.exceptions.CommandSyntaxException).
package com.mojang.brigadier.exceptions;

import javax.annotation.Nullable;

public class CommandSyntaxException extends Exception {
    private final String rawMessage;
    @Nullable private final String input;
    private final int cursor;

    public CommandSyntaxException(String rawMessage) { this(rawMessage, null, -1); }

    public CommandSyntaxException(String rawMessage, @Nullable String input, int cursor) {
        // Stack traces and suppression are off here, unlike Brigadier, where both follow
        // ENABLE_COMMAND_STACK_TRACES, true by default.
        super(rawMessage, null, false, false);
        this.rawMessage = rawMessage;
        this.input = input;
        this.cursor = cursor;
    }

    @Nullable public String getInput() { return input; }
    public int getCursor() { return cursor; }

    /** The message, plus "at position N: ...text<--[HERE]" when the input is known. */
    @Override public String getMessage() {
        if (input == null || cursor < 0) return rawMessage;
        int c = Math.min(cursor, input.length());
        String before = input.substring(Math.max(0, c - 10), c);
        return rawMessage + " at position " + c + ": " + (c > 10 ? "..." : "") + before + "<--[HERE]";
    }
}
