/*
 * Stores NBT snapshots of void creatures and respawns those that have vanished from their level.
 * capture() saves each void creature that has not been removed, keyed by UUID, and overwrites any
 * earlier snapshot. restore() goes through the entries for the given level, drops those that are
 * truly dead or have a low ledger value, and recreates the rest with the same UUID. restore() only
 * has work to do after capture() has filled the map.
 */
package com.weldelio.combat;

/**
 * Keeps NBT snapshots of void creatures and respawns those that vanished from their level,
 * unless they are truly dead or their ledger value is between 0 and 0.5.
 */
public final class EonVoidSnapshot {

	public static final String EONM556 = "EONM556SNAP";

	/** Saved entity data and the level it was taken in. */
	private static final class Snap {
		final net.minecraft.nbt.CompoundTag tag;
		final net.minecraft.server.level.ServerLevel level;
		final net.minecraft.core.BlockPos pos;
		Snap(net.minecraft.nbt.CompoundTag tag, net.minecraft.server.level.ServerLevel level, net.minecraft.core.BlockPos pos) {
			this.tag = tag; this.level = level; this.pos = pos;
		}
	}

	/**
	 * Keyed by entity UUID, with one latest snapshot per creature.
	 */
	private static final java.util.Map<java.util.UUID, Snap> SNAPS = new java.util.HashMap<>();

	private EonVoidSnapshot() {}

	public static void forget(java.util.UUID id) { SNAPS.remove(id); }

	public static void capture(net.minecraft.server.level.ServerLevel level) {
		capture(level, level.m_142646_().m_142273_());
	}

	public static void capture(net.minecraft.server.level.ServerLevel level, Iterable<? extends net.minecraft.world.entity.Entity> ents) {
		if (!com.weldelio.combat.Eradication.on()) return;
		for (net.minecraft.world.entity.Entity e : ents) {
			if (!(e instanceof net.minecraft.world.entity.LivingEntity le)) continue;
			if (!(le instanceof com.weldelio.combat.VoidCreature)) continue;
			if (le.m_213877_()) continue;   // already removed
			net.minecraft.nbt.CompoundTag tag = new net.minecraft.nbt.CompoundTag();
			le.m_20240_(tag);
			// The type key is stored as "id" so that the tag can be loaded back into an entity of
			// the same type.
			tag.m_128359_("id", net.minecraft.world.entity.EntityType.m_20613_(le.m_6095_()).toString());
			SNAPS.put(le.m_20148_(), new Snap(tag, level, le.m_20183_()));
		}
	}

	public static void restore(net.minecraft.server.level.ServerLevel level) {
		if (!com.weldelio.combat.Eradication.on() || SNAPS.isEmpty()) return;
		java.util.Iterator<java.util.Map.Entry<java.util.UUID, Snap>> it = SNAPS.entrySet().iterator();
		while (it.hasNext()) {
			java.util.Map.Entry<java.util.UUID, Snap> en = it.next();
			Snap s = en.getValue();
			// Snapshots from other levels wait for the restore pass of their own level.
			if (s.level != level) continue;
			net.minecraft.world.entity.Entity alive = level.m_8791_(en.getKey());
			// If the UUID is not found and the chunk at the saved position is not loaded, the
			// entry is kept for a later pass.
			if (alive == null && !level.m_46749_(s.pos)) continue;   // chunk not loaded
			if (alive != null && !alive.m_213877_()) continue;   // still present
			if (alive instanceof net.minecraft.world.entity.LivingEntity la && EonGuardStamp.isTrueDead(la)) {
				it.remove();   // truly dead, no respawn
				continue;
			}
			float ledger = -1f;
			ledger = com.weldelio.combat.EonLedger.peek(en.getKey());
			// Values from 0 to 0.5 inclusive drop the entry. For example, 0.3 is dropped, while
			// 0.8 or a negative value is respawned.
			if (ledger >= 0f && ledger <= 0.5f) {
				it.remove();
				continue;
			}
			net.minecraft.nbt.CompoundTag copy = s.tag.m_6426_();
			// The map key is written as the UUID so the respawned entity keeps its old identity.
			copy.m_128362_("UUID", en.getKey());
			net.minecraft.world.entity.Entity spawned = net.minecraft.world.entity.EntityType.m_20645_(copy, level, e -> e);
			// The entry is not removed after a spawn, so the same snapshot stays available to
			// later passes.
			if (spawned != null) level.m_7967_(spawned);
		}
	}
}
