// Stand-in for Minecraft's net.minecraft.world.entity.ai.attributes.Attributes.
package net.minecraft.world.entity.ai.attributes;

public class Attributes {
    /**
     * ALL has no real counterpart; it feeds the default fallback in DefaultAttributes. Luck and
     * attack knockback are absent.
     */
    static final java.util.List<Attribute> ALL = new java.util.ArrayList<>();
    public static final Attribute f_22276_ = add("attribute.name.generic.max_health", 20.0, 1.0, 1024.0);
    public static final Attribute f_22277_ = add("attribute.name.generic.follow_range", 32.0, 0.0, 2048.0);
    public static final Attribute f_22278_ = add("attribute.name.generic.knockback_resistance", 0.0, 0.0, 1.0);
    public static final Attribute f_22279_ = add("attribute.name.generic.movement_speed", 0.7, 0.0, 1024.0);
    public static final Attribute f_22280_ = add("attribute.name.generic.flying_speed", 0.4, 0.0, 1024.0);
    public static final Attribute f_22281_ = add("attribute.name.generic.attack_damage", 2.0, 0.0, 2048.0);
    public static final Attribute f_22283_ = add("attribute.name.generic.attack_speed", 4.0, 0.0, 1024.0);
    public static final Attribute f_22284_ = add("attribute.name.generic.armor", 0.0, 0.0, 30.0);
    public static final Attribute f_22285_ = add("attribute.name.generic.armor_toughness", 0.0, 0.0, 20.0);
    public static final Attribute f_22287_ = add("zombie.spawn_reinforcements", 0.0, 0.0, 1.0);

    private static Attribute add(String id, double def, double min, double max) {
        Attribute a = new Attribute(id, def, min, max);
        ALL.add(a);
        net.minecraft.core.registries.BuiltInRegistries.ATTRIBUTE.put(new net.minecraft.resources.ResourceLocation(id.replace("attribute.name.", "")), a);
        return a;
    }
}
