package com.mojang.brigadier.exceptions;

/** Stand-in for com.mojang.brigadier.exceptions.CommandSyntaxException: a parse error with its position. */
public class CommandSyntaxException extends Exception {
    private final String rawMessage;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(String message, String input, int cursor) {
        // No stack trace here; Brigadier records one by default.
        super(message, null, false, false);
        this.rawMessage = message;
        this.input = input;
        this.cursor = cursor;
    }

    /** The message with up to ten characters of input before the error, as Brigadier prints it. */
    @Override
    public String getMessage() {
        if (input == null || cursor < 0) {
            return rawMessage;
        }
        int at = Math.min(input.length(), cursor);
        return rawMessage + " at position " + at + ": " + (at > 10 ? "..." : "")
            + input.substring(Math.max(0, at - 10), at) + "<--[HERE]";
    }
}
