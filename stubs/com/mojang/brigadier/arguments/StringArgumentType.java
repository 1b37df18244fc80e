// Stand-in for Brigadier's com.mojang.brigadier.arguments.StringArgumentType.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/**
 * Only the quoted-or-one-word form exists here; Brigadier also offers word-only and greedy forms.
 */
public class StringArgumentType implements ArgumentType<String> {
    /** A quoted string or one unquoted word. */
    public static StringArgumentType string() { return new StringArgumentType(); }

    public static String getString(CommandContext<?> context, String name) { return context.getArgument(name, String.class); }

    @Override public String parse(StringReader reader) throws CommandSyntaxException { return reader.readString(); }
}
