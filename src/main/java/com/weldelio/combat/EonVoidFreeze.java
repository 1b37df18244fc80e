package com.weldelio.combat;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Switches off the AI of void creatures while no player is within {@link #RANGE} blocks
 * and switches it back on once a player comes near again.
 */
public final class EonVoidFreeze {

	public static final String EONM553 = "EONM553FREEZE";

	public static final double RANGE = 64.0D;
	/**
	 * Squared so it can be compared with squared distances without a square root: 64 blocks gives
	 * 4096.
	 */
	public static final double RANGE_SQ = RANGE * RANGE;

	/** Void creatures currently frozen by this class. */
	private static final java.util.Map<java.util.UUID, Boolean> FROZEN = new java.util.WeakHashMap<>();

	private EonVoidFreeze() {}

	public static void onSpawn(net.minecraft.world.entity.LivingEntity e) {
		// Does nothing while Eradication.on() is false. tickLevel has the same gate.
		if (!com.weldelio.combat.Eradication.on()) return;
		if (!(e instanceof com.weldelio.combat.VoidCreature)) return;
		if (e instanceof net.minecraft.world.entity.Mob m) m.m_21530_();
	}

	public static void tickLevel(net.minecraft.server.level.ServerLevel level) {
		tickLevel(level, level.m_142646_().m_142273_());
	}

	public static void tickLevel(net.minecraft.server.level.ServerLevel level, Iterable<? extends Entity> ents) {
		if (!com.weldelio.combat.Eradication.on()) return;
		// With no players in the level, every void creature counts as far and is frozen.
		java.util.List<? extends Player> players = level.m_6907_();
		for (Entity ent : ents) {
			if (!(ent instanceof LivingEntity le)) continue;
			if (!(le instanceof VoidCreature) || le instanceof Player) continue;
			boolean near = false;
			for (Player p : players) {
				// The distance is compared with the squared range, so a player exactly 64 blocks
				// away still counts as near.
				if (p.m_20280_(le) <= RANGE_SQ) { near = true; break; }
			}
			// A missing entry reads as not frozen.
			boolean wasFrozen = Boolean.TRUE.equals(FROZEN.get(le.m_20148_()));
			// act only on a frozen creature with a player near, or an active one without
			if (near != wasFrozen) continue;
			if (near) {
				// player in range: AI back on
				if (le instanceof net.minecraft.world.entity.Mob m) m.m_21557_(false);
				FROZEN.remove(le.m_20148_());
			} else {
				// no player in range: AI off
				if (le instanceof net.minecraft.world.entity.Mob m) m.m_21557_(true);
				FROZEN.put(le.m_20148_(), Boolean.TRUE);
			}
		}
	}
}
