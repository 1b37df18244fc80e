// Stand-in for Brigadier's com.mojang.brigadier.suggestion.Suggestions.
package com.mojang.brigadier.suggestion;

import java.util.List;

public class Suggestions {
    private final List<String> list;

    Suggestions(List<String> list) { this.list = list; }
}
