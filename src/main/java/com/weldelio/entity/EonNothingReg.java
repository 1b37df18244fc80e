/*
 * Registers the nothing_being entity type on the mod event bus and attaches its attributes.
 * onRegister builds the type once, when the entity-type registry event arrives, and stores it in
 * BEING. onAttr can only supply attributes after that step. type() and newBeing give other code
 * null-returning access: they use BEING when it is set, otherwise they look the id up in the
 * registry, and they log and swallow any error.
 */
package com.weldelio.entity;

import com.weldelio.util.EonLog;
import com.weldelio.world.EonSpawnCategories;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;

@Mod.EventBusSubscriber(modid = "echo_of_nothingness", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class EonNothingReg {
    public static final String EONM813_REG = "EONM813REG";

    public static final ResourceLocation RL_BEING = new ResourceLocation("echo_of_nothingness",
            "nothing_being");

    public static EntityType<EonNothingBeing> BEING = null;

    private EonNothingReg() { }

    @SubscribeEvent
    public static void onRegister(RegisterEvent ev) {
        // RegisterEvent fires once for each registry, so every registry other than entity types is
        // ignored.
        if (!ev.getRegistryKey().equals(ForgeRegistries.Keys.ENTITY_TYPES)) return;
        // Guards against building and registering a second instance if the event is delivered
        // again.
        if (BEING != null) return;

        // The builder takes the constructor reference, the custom void spawn category, a size of
        // 1.2 by 2.8 and 10, then builds with the full id string.
        BEING = EntityType.Builder
                .m_20704_(EonNothingBeing::new, EonSpawnCategories.EON_VOID)
                .m_20699_(1.2f, 2.8f)
                .m_20702_(10)
                .m_20712_(RL_BEING.toString());

        // The supplier returns the same stored instance, so the registry entry and BEING stay
        // identical.
        ev.register(ForgeRegistries.Keys.ENTITY_TYPES, RL_BEING, () -> BEING);
    }

    @SubscribeEvent
    public static void onAttr(EntityAttributeCreationEvent ev) {
        // When registration has not yet set BEING, no attributes are registered for the being.
        if (BEING != null) {
            ev.put(BEING, EonNothingBeing.createAttributes().m_22265_());
        }
    }

    // ---- safe helpers ----
    public static EntityType<EonNothingBeing> type() {
        if (BEING != null) return BEING;
        try {
            EntityType<?> t = ForgeRegistries.ENTITY_TYPES.getValue(RL_BEING);
            // An unchecked cast: the entry under RL_BEING is assumed to be the being's type, and
            // null is returned when the id is not registered.
            return t == null ? null : (EntityType<EonNothingBeing>) t;
        } catch (Throwable ignored) {
            EonLog.swallow("EonNothingReg#type", ignored);
            return null;
        }
    }

    /**
     * Returns null when the type is unavailable or creation throws, so callers must check for null
     * before spawning.
     */
    public static EonNothingBeing newBeing(Level level) {
        try {
            EntityType<EonNothingBeing> t = type();
            if (t == null) return null;
            return t.m_20615_(level);
        } catch (Throwable ignored) {
            EonLog.swallow("EonNothingReg#new", ignored);
            return null;
        }
    }
}
