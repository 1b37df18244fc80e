// Stand-in for Minecraft's net.minecraft.world.entity.ai.attributes.Attributes (the vanilla attributes used).
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class Attributes {
    public static final Attribute f_22276_ = register("generic.max_health", 20.0);
    public static final Attribute f_22277_ = register("generic.follow_range", 32.0);
    public static final Attribute f_22278_ = register("generic.knockback_resistance", 0.0);
    public static final Attribute f_22279_ = register("generic.movement_speed", 0.7);
    public static final Attribute f_22280_ = register("generic.flying_speed", 0.4);
    public static final Attribute f_22281_ = register("generic.attack_damage", 2.0);
    public static final Attribute f_22283_ = register("generic.attack_speed", 4.0);
    public static final Attribute f_22284_ = register("generic.armor", 0.0);
    public static final Attribute f_22285_ = register("generic.armor_toughness", 0.0);
    public static final Attribute f_22287_ = register("zombie.spawn_reinforcements", 0.0);

    private static Attribute register(String id, double defaultValue) {
        Attribute a = new Attribute("attribute.name." + id, defaultValue);
        BuiltInRegistries.ATTRIBUTE.put(new ResourceLocation(id), a);
        return a;
    }
}
