/*
 * Picks the entity type that a mob of a given source type turns into. getTarget tries three
 * sources in order: a substring match on the source's registry path, resolved by id to one of this
 * mod's types; then a lazily filled table of explicit vanilla rows; then a chance-gated fallback
 * to the void mass type. Two vanilla types are excluded before the table is read, so they get null
 * whenever the name match finds nothing. A null result means no transform.
 */
package com.weldelio.combat;

import com.weldelio.registry.HushrotCowContent;
import com.weldelio.registry.HushrotSheepContent;
import com.weldelio.registry.ModEntities;
import com.weldelio.registry.SilenceIronGuardianContent;
import com.weldelio.util.EonLog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.registries.ForgeRegistries;

public final class VoidTransformTable {

    public static final String EON_C188_MASS = "EONC177MASS";

    private VoidTransformTable() {}

    /**
     * Filled only inside init. Values are suppliers, so target types are fetched at lookup time
     * rather than at class load.
     */
    private static final Map<EntityType<?>, Supplier<EntityType<?>>> MAP = new HashMap<>();
    /**
     * Read and written only under init's lock; once it is true, later calls return at once.
     */
    private static boolean initialized = false;
    // Unmapped mobs may fall back to the void mass body, gated by VOID_MASS_FALLBACK_CHANCE in getTarget.
    private static final Supplier<EntityType<?>> FALLBACK = () -> ModEntities.VOIDMASS.get();

    private static synchronized void init() {
        if (initialized) return;
        // The flag is set first, and rows are put only on the first call.
        initialized = true;
        // Explicit vanilla source -> void target rows.
        register(EntityType.f_20501_, () -> ModEntities.EMPTY_SHELL_ZOMBIE.get());
        register(EntityType.f_20458_, () -> ModEntities.EMPTY_SHELL_ZOMBIE.get());
        register(EntityType.f_20562_, () -> ModEntities.EMPTY_SHELL_ZOMBIE.get());
        register(EntityType.f_20524_, () -> ModEntities.JIRAN_SKELETON.get());
        register(EntityType.f_20481_, () -> ModEntities.JIRAN_SKELETON.get());
        register(EntityType.f_20497_, () -> ModEntities.JIRAN_SKELETON.get());
        register(EntityType.f_20558_, () -> ModEntities.JIRAN_CREEPER.get());
        register(EntityType.f_20566_, () -> ModEntities.ENDER_HERALD.get());
        register(EntityType.f_20509_, () -> ModEntities.JIRAN_PHANTOM.get());
        register(EntityType.f_20460_, () -> SilenceIronGuardianContent.TYPE);
        register(EntityType.f_20557_, () -> HushrotCowContent.TYPE);
        register(EntityType.f_20520_, () -> HushrotSheepContent.TYPE);
        register(EntityType.f_20510_, () -> ModEntities.HUSHROT_PIG.get());
        register(EntityType.f_20555_, () -> ModEntities.HUSHROT_CHICKEN.get());
    }

    private static void register(EntityType<?> source, Supplier<EntityType<?>> target) {
        MAP.put(source, target);
    }

    /**
     * Returns null for no transform; repeated calls with the same source can differ only through
     * the random fallback.
     */
    public static EntityType<?> getTarget(EntityType<?> source) {
        // Name match on the source's registry path resolves first; then the explicit table; then the
        // chance-gated void mass fallback.
        var rlKey = ForgeRegistries.ENTITY_TYPES.getKey(source);
        if (rlKey != null) {
            String path = rlKey.m_135815_();
            EntityType<?> found = null;
            // The first match wins, in this order: a path like "zombie_villager" goes to
            // empty_shell_zombie and "wither_skeleton" to hushrot_skeleton, before the table is
            // ever consulted.
            if (path.contains("zombie") || path.contains("human"))   found = byId("empty_shell_zombie");
            else if (path.contains("skeleton"))               found = byId("hushrot_skeleton");
            else if (path.contains("creeper"))                found = byId("jiran_creeper");
            else if (path.contains("cow"))                    found = byId("hushrot_cow");
            else if (path.contains("sheep"))                  found = byId("hushrot_sheep");
            else if (path.contains("pig"))                    found = byId("hushrot_pig");
            else if (path.contains("chicken"))                found = byId("hushrot_chicken");
            else if (path.contains("enderman"))               found = byId("ender_herald");
            else if (path.contains("phantom"))                found = byId("jiran_phantom");
            // A null from byId, as when the id lookup throws, falls through to the table instead
            // of returning.
            if (found != null) return found;
        }
        init();
        // These two sources never reach the table or the fallback.
        if (source == EntityType.f_20565_ || source == EntityType.f_20496_) return null;
        Supplier<EntityType<?>> s = MAP.get(source);
        if (s != null) return s.get();

        // The config value is read on each call, with 0.5 passed as the default. At 1.0 or above
        // the fallback is certain, and at 0.0 or below it never happens. In between, for example
        // at 0.5, a uniform draw below 0.5 picks void mass, so about half of unmapped mobs
        // transform.
        double fallbackChance = VoidGlobalScale.cfg("VOID_MASS_FALLBACK_CHANCE", 0.5);
        if (fallbackChance >= 1.0) return FALLBACK.get();
        if (fallbackChance <= 0.0) return null;
        return ThreadLocalRandom.current().nextDouble() < fallbackChance ? FALLBACK.get() : null;
    }

    /**
     * Resolves an id in this mod's namespace; any exception is logged and becomes null.
     */
    private static EntityType<?> byId(String id) {
        try {
            return ForgeRegistries.ENTITY_TYPES.getValue(
                new ResourceLocation("echo_of_nothingness", id));
        } catch (Exception ex) { EonLog.swallow("VoidTransformTable#1", ex); return null; }
    }
}
