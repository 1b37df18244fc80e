// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.parameters.LootContextParam.
package net.minecraft.world.level.storage.loot.parameters;

public class LootContextParam<T> {
    private final String name;

    public LootContextParam(String name) { this.name = name; }

    @Override
    public String toString() { return "<parameter " + name + ">"; }
}
