package com.weldelio.combat;

import com.weldelio.util.EonLog;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

// Remembers buried entities for a limited time, both by UUID and by a coarse death site, and cancels
// their re-entry into a server level. Entities of this mod's own types are never suppressed; site
// matches only suppress entities that are not loaded from disk.
@Mod.EventBusSubscriber(modid = "echo_of_nothingness", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class VoidTombstone {

    // 10 minutes.
    public static final long TTL_MS = 600000L;

    /** UUID -> expiry ms. */
    private static final Map<UUID, Long> TOMBS = new ConcurrentHashMap<>();
    /** Site key -> expiry ms. */
    private static final Map<String, Long> SITES = new ConcurrentHashMap<>();

    private VoidTombstone() {}

    /** Record an entity's burial — tombstone keyed by its UUID AND by its site. Server side only. */
    public static void bury(Entity e) {
        // Nothing is recorded for null or when the level check is true; both maps get the same
        // expiry, so the UUID and its site lapse together.
        if (e == null || e.m_9236_().m_5776_()) return;
        try {
            long until = System.currentTimeMillis() + TTL_MS;
            TOMBS.put(e.m_20148_(), until);
            SITES.put(siteKey(e), until);
        } catch (Throwable ignored) { EonLog.swallow("VoidTombstone#bury", ignored); }
    }

    /** Is this UUID still within its tombstone window? Expired entries are dropped on lookup. */
    public static boolean buried(UUID id) {
        if (id == null) return false;
        Long until = TOMBS.get(id);
        if (until == null) return false;
        // Only a time strictly past the expiry counts as expired, so an entry exactly at its
        // deadline still matches. Removal is lazy: an entry that is never looked up again stays in
        // the map.
        if (System.currentTimeMillis() > until) { TOMBS.remove(id); return false; }
        return true;
    }

    /** Are we within TTL of a registered burial site for this entity's type? */
    private static boolean buriedSite(Entity e) {
        Long until = SITES.get(siteKey(e));
        if (until == null) return false;
        // Same lazy expiry as for UUIDs; an expired site is dropped only when an entity of that
        // type is looked up at that cell.
        if (System.currentTimeMillis() > until) { SITES.remove(siteKey(e)); return false; }
        return true;
    }

    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        try {
            if (!(event.getLevel() instanceof ServerLevel)) return;
            Entity e = event.getEntity();
            if (e == null) return;
            // This mod's own entity types are never suppressed here.
            if (isOwnEntity(e)) return;
            // A UUID match cancels the join whether or not the entity was loaded from disk.
            if (buried(e.m_20148_())) { event.setCanceled(true); return; }
            // Site match only applies to entities that are not loaded from disk.
            if (!event.loadedFromDisk() && buriedSite(e)) { event.setCanceled(true); }
        } catch (Throwable ignored) { EonLog.swallow("VoidTombstone#join", ignored); }
    }

    private static boolean isOwnEntity(Entity e) {
        try {
            ResourceLocation rl = ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_());
            return rl != null && "echo_of_nothingness".equals(rl.m_135827_());
        } catch (Throwable ignored) { return false; }
    }

    /**
     * Shifting by one floors each coordinate into a 2-block cell: x=5, y=64, z=-3 gives 2,32,-2,
     * and x=-4 also lands in cell -2. Unregistered types all share the "?" prefix.
     */
    private static String siteKey(Entity e) {
        ResourceLocation rl = ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_());
        String t = (rl == null) ? "?" : rl.toString();
        // Coarse (2-block) grid.
        return t + "@" + (e.m_146903_() >> 1) + "," + (e.m_146904_() >> 1) + "," + (e.m_146907_() >> 1);
    }
}
