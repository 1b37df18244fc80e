// Stand-in for Brigadier's com.mojang.brigadier.exceptions.CommandSyntaxException.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    private final String input;
    private final int cursor;

    /** input null: a message with no position (e.g. "No entity was found"). */
    public CommandSyntaxException(String message, String input, int cursor) {
        // Brigadier's constructor takes an exception type and message object, not a plain string.
        super(message, null, false, false);
        this.input = input;
        this.cursor = cursor;
    }

    public int getCursor() { return cursor; }

    public String getRawMessage() { return super.getMessage(); }

    @Override
    public String getMessage() {
        if (input == null) return super.getMessage();
        int c = Math.min(cursor, input.length());
        String before = input.substring(Math.max(0, c - 10), c);
        return super.getMessage() + " at position " + c + ": " + (c > 10 ? "..." : "") + before + "<--[HERE]";
    }
}
