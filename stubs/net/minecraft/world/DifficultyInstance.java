// Stand-in for Minecraft's net.minecraft.world.DifficultyInstance.
package net.minecraft.world;

public class DifficultyInstance {
    private final Difficulty base;

    public DifficultyInstance(Difficulty base) { this.base = base; }
}
