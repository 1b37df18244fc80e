package com.weldelio.world;

import com.weldelio.util.EonLog;

import net.minecraft.world.level.Level;

/**
 * §EONM252 — reads a level's infection phase from WorldInfectionData;
 * 0 when no data is present or the read fails.
 */
public final class EonPhase {
	public static final String EONM252_PHASE = "EONM252PHASE";

	private EonPhase() {}

	public static int phase(Level level) {
		try {
			WorldInfectionData d = WorldInfectionData.get(level);
			if (d == null) return 0;
			// Unlike DreamstillSmoke.phaseOf, there is no bound and no per-tick cache here; every
			// call reads the data.
			return d.getPhase();
		} catch (Exception ignored) { EonLog.swallow("EonPhase#1", ignored); return 0; }
	}
}
