// Stand-in for Brigadier's com.mojang.brigadier.suggestion.Suggestions.
package com.mojang.brigadier.suggestion;

import java.util.List;

public class Suggestions {
    Suggestions(List<String> list) {}
}
