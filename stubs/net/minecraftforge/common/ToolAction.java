// Stand-in for Forge's net.minecraftforge.common.ToolAction.
package net.minecraftforge.common;

public final class ToolAction {
    private final String name;

    private ToolAction(String name) { this.name = name; }

    /**
     * Each call gives a new instance; Forge caches one per name.
     */
    static ToolAction get(String name) { return new ToolAction(name); }

    @Override public String toString() { return "ToolAction[" + name + "]"; }
}
