// Stand-in for Minecraft's net.minecraft.world.entity.MobCategory (a class here, not an enum, so that create can add values).
package net.minecraft.world.entity;

public final class MobCategory {
    public static final MobCategory MONSTER = new MobCategory("monster");
    public static final MobCategory CREATURE = new MobCategory("creature");
    public static final MobCategory MISC = new MobCategory("misc");

    private final String name;

    private MobCategory(String name) { this.name = name; }

    public static MobCategory create(String name, String id, int max, boolean isFriendly, boolean isPersistent, int despawnDistance) {
        return new MobCategory(id);
    }

    @Override public String toString() { return name; }
}
