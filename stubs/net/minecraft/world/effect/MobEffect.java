// Stand-in for Minecraft's net.minecraft.world.effect.MobEffect.
package net.minecraft.world.effect;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public class MobEffect {
    private final MobEffectCategory category;
    private final Map<Attribute, AttributeModifier> modifiers = new LinkedHashMap<>();

    /**
     * Drops the color, unlike Minecraft's MobEffect, which keeps it for getColor.
     */
    protected MobEffect(MobEffectCategory category, int color) { this.category = category; }

    public void m_6742_(LivingEntity entity, int amplifier) {}

    /**
     * Always false in this base class, so no stub effect acts each tick; Minecraft's own effects
     * such as poison do.
     */
    public boolean m_6584_(int duration, int amplifier) { return false; }

    public MobEffect m_19472_(Attribute attribute, String uuid, double amount, AttributeModifier.Operation operation) {
        modifiers.put(attribute, new AttributeModifier(UUID.fromString(uuid), m_19481_(), amount, operation));
        return this;
    }

    /** Adds this effect's attribute modifiers, scaled by amplifier + 1. */
    public void m_6385_(LivingEntity entity, AttributeMap attributes, int amplifier) {
        modifiers.forEach((a, m) -> {
            AttributeInstance inst = attributes.m_22146_(a);
            if (inst == null) return;
            inst.m_22120_(m.m_22209_());
            inst.m_22118_(new AttributeModifier(m.m_22209_(), m_19481_() + " " + amplifier, m.m_22218_() * (amplifier + 1), m.m_22217_()));
        });
    }

    public void m_6386_(LivingEntity entity, AttributeMap attributes, int amplifier) {
        modifiers.forEach((a, m) -> {
            AttributeInstance inst = attributes.m_22146_(a);
            if (inst != null) inst.m_22120_(m.m_22209_());
        });
    }

    public boolean m_19486_() { return category == MobEffectCategory.BENEFICIAL; }

    public String m_19481_() {
        ResourceLocation id = BuiltInRegistries.f_256974_.getKey(this);
        return id == null ? "effect.unregistered" : "effect." + id.m_135827_() + "." + id.m_135815_().replace('/', '.');
    }
}
