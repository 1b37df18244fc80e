package com.weldelio.world;

import com.weldelio.combat.VoidCreature;
import com.weldelio.combat.VoidTier;
import com.weldelio.entity.RealityRift;
import com.weldelio.network.ModNetwork;
import com.weldelio.registry.EonRiftContent;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Global scheduler + cooldown logic for the Reality Rift.
 * Phase-tuned cooldown: later phase = shorter wait, so the rift shows up
 * more often as the infection deepens. Killing void creatures shaves time
 * off the next spawn cooldown.
 *
 * This is a global (not per-player) system; a single rift exists at a time.
 * HUD stages sent to clients: 0 hidden, 1 warning, 2 rift open, 3 rift closed, 4 cooldown.
 */
public final class RealityRiftManager {
	public static final String EONRIFT_MGR = "EONRIFT_MGR";
    /** 30 seconds warning, in ticks. */
    public static final int WARN_TICKS = 30 * 20;
	/** Time after a rift closes (2 min) during which kills do not shorten the cooldown. */
	public static final int HARD_TICKS = 120 * 20;
	/** Retry delay after a failed spawn attempt (5s) so we don't spin every tick. */
	public static final int RETRY_TICKS = 5 * 20;

	/** An active rift not seen for longer than this (~60s) is cleaned up. */
	private static final long STALE_TICKS = 60L * 20L;

	private RealityRiftManager() {}

	// ------------------------------------------------------------------
	// Cooldown math
	// ------------------------------------------------------------------

	/**
	 * Cooldown in ticks after an encounter, tuned by infection phase.
	 * Later phase -> shorter cooldown, so the rift spawns more often.
	 * Phase t is clamped to 0..10: 2500 seconds at phase 0 down to
	 * 1400 seconds at phase 10.
	 *
	 * @param phase infection phase (0..10); values outside are clamped
	 */
	public static int cooldownTicksForPhase(int phase) {
		int t = Math.max(0, Math.min(10, phase));
		// Phase 0 gives 2500 s = 50000 ticks, phase 5 gives 1950 s = 39000 ticks, and phase 10
		// gives 1400 s = 28000 ticks.
		long ticks = (long) (2500 - 110 * t) * 20L;
		return (int) ticks;
	}

	/** Ticks to shave off the rift cooldown for a killed void creature of this tier (0 if none). */
	public static int reductionTicks(VoidTier tier) {
		if (tier == null) {
			return 0;
		}
		switch (tier) {
			// Values are in ticks. A BASIC kill shaves half a second and a MATURE kill shaves 60
			// s.
			case BASIC: return 10;
			case LOW: return 40;
			case ASCENDED: return 160;
			case MATURE: return 1200;
			case ULTIMATE: return 2400;
			case PRIMORDIAL: return 4800;
			// 199980 ticks is more than the longest cooldown (50000), so one kill empties it.
			// onVoidDeath clamps the result at 0.
			case EXTINCTION: return 9999 * 20;
			case ROOT: return 9999 * 20;
			// Constructs: higher tiers shave a larger chunk.
			case CONSTRUCT_I: return 10 * 60;
			case CONSTRUCT_II: return 30 * 60;
			case CONSTRUCT_III: return 120 * 60;
			case CONSTRUCT_IV: return 9999 * 20;
			default: return 0;
		}
	}

	/** Current phase as an int, or -1 if no infection data is available. */
	private static int currentPhase(MinecraftServer server) {
		WorldInfectionData d = WorldInfectionData.get(server);
		return d == null ? -1 : d.getPhase();
	}

	// ------------------------------------------------------------------
	// Server tick
	// ------------------------------------------------------------------

	public static void serverTick(MinecraftServer server) {
		if (server == null) {
			return;
		}
		ServerLevel level = server.m_129783_();
		if (level == null) {
			return;
		}
		WorldInfectionData infection = WorldInfectionData.get(server);
		if (infection == null) {
			return;
		}
		RealityRiftData state = RealityRiftData.get(server);
		if (state == null) {
			return;
		}
		int phase = infection.getPhase();
		long now = level.m_46467_();
		boolean enabled = RealityRiftRules.enabled(server);

		// ---- periodic HUD state for the cooldown stage (once per second) ----
		if (now % 20L == 0L) {
			int cdTicks = -1;
			int cdHard = 0;
			if (enabled && phase >= 0 && state.getActiveRift() == null) {
				// Ticks are rounded up to seconds, so 1..20 ticks show as 1 and 0 shows as 0. -1
				// is sent when disabled, without a phase, or while a rift is active.
				cdTicks = (state.getCooldownTicks() + 19) / 20;
				cdHard = (state.getHardCooldownTicks() + 19) / 20;
			}
			ModNetwork.sendRiftHud(server, 4, cdTicks, cdHard);
		}

		int lastPhase = state.getLastPhase();

		// First valid phase (no previous phase recorded): arm the cooldown from scratch.
		if (phase >= 0) {
			// lastPhase is read before it is updated below, so this arms only on the first tick
			// with a valid phase after none (or a negative one) was recorded.
			if (lastPhase == Integer.MIN_VALUE || lastPhase < 0) {
				state.setCooldownTicks(cooldownTicksForPhase(phase));
				state.setHardCooldownTicks(0);
				state.setWarningTicks(0);
				state.setRetryTicks(0);
			}
		}

		if (lastPhase != phase) {
			state.setLastPhase(phase);
		}

		// ---- active rift ----
		UUID id = state.getActiveRift();
		// While a rift is active nothing else runs. Cooldowns, warnings and retries stay frozen
		// until finish clears the rift.
		if (id != null) {
			Entity rift = null;
			rift = level.m_8791_(id);
			if (rift == null) {
				// Only a missing entity for longer than STALE_TICKS ends the encounter. The
				// heartbeat and each successful lookup push riftLastSeen forward.
				if (now - state.getRiftLastSeen() > STALE_TICKS) {
					// Not seen for too long: tear it down.
					finish(server, state, phase, true);
				}
			} else {
				state.setRiftLastSeen(now);
			}
			return;
		}

		if (enabled && phase >= 0) {
			// ---- hard cooldown after an encounter ----
			if (state.getHardCooldownTicks() > 0) {
				state.setHardCooldownTicks(state.getHardCooldownTicks() - 1);
			}

			// ---- cooldown gate ----
			if (state.getCooldownTicks() > 0) {
				state.setCooldownTicks(state.getCooldownTicks() - 1);
			}

			// ---- warning countdown -> spawn ----
			if (state.getWarningTicks() > 0) {
				// The warning lasts 600 ticks. The HUD updates every 20 ticks, and the spawn is
				// attempted when the count reaches 0.
				int remaining = state.getWarningTicks() - 1;
				state.setWarningTicks(remaining);
				if (remaining <= 0) {
					trySpawn(server, level, state, phase);
				} else if (remaining % 20 == 0) {
					ModNetwork.sendRiftHud(server, 1, (remaining + 19) / 20);
				}
				return;
			}

			// ---- retry after a failed spawn attempt ----
			if (state.getRetryTicks() > 0) {
				// A failed spawn retries after RETRY_TICKS without restarting the 30 s warning.
				state.setRetryTicks(state.getRetryTicks() - 1);
				if (state.getRetryTicks() <= 0) {
					trySpawn(server, level, state, phase);
				}
				return;
			}

			// ---- roll ----
			if (state.getCooldownTicks() <= 0) {
				state.setWarningTicks(WARN_TICKS);
				ModNetwork.sendRiftHud(server, 1, 30);
			}
			return;
		}

		// Rift disabled or no phase yet: stop any pending warning/retry.
		if (state.getWarningTicks() > 0 || state.getRetryTicks() > 0) {
			state.setWarningTicks(0);
			state.setRetryTicks(0);
			ModNetwork.sendRiftHud(server, 0, -2);
		}
	}

	/**
	 * Attempts the rift spawn. On failure (no safe spot / spawn threw) it does NOT close, does NOT
	 * re-warn each attempt — it just arms a short retry delay so it never spins double countdowns.
	 */
	private static void trySpawn(MinecraftServer server, ServerLevel level, RealityRiftData state, int phase) {
		Vec3 where = null;
		where = RealityRiftLocator.locate(level);
		// Every failure path ends the same way: the warning is cleared, a retry is armed, HUD
		// stage 1 is sent with -1, and no rift is recorded.
		if (where == null) {
			state.setWarningTicks(0);
			state.setRetryTicks(RETRY_TICKS);
			ModNetwork.sendRiftHud(server, 1, -1);
			return;
		}
		try {
			RealityRift rift = EonRiftContent.REALITY_RIFT.get().m_20615_(level);
			if (rift == null) {
				state.setWarningTicks(0);
				state.setRetryTicks(RETRY_TICKS);
				ModNetwork.sendRiftHud(server, 1, -1);
				return;
			}
			rift.m_7678_(where.f_82479_, where.f_82480_, where.f_82481_, 0.0F, 0.0F);
			rift.setPhase(phase);
			if (!level.m_7967_(rift)) {
				state.setWarningTicks(0);
				state.setRetryTicks(RETRY_TICKS);
				ModNetwork.sendRiftHud(server, 1, -1);
				return;
			}
			// The warning has been consumed; clear it so no second countdown starts.
			state.setWarningTicks(0);
			state.setRetryTicks(0);
			// finish later releases the chunk flagged below using the position stored here, so
			// both must describe the same rift.
			state.setActiveRift(rift.m_20148_());
			state.setRiftPos(rift.m_146903_(), rift.m_146904_(), rift.m_146907_());
			state.setRiftLastSeen(level.m_46467_());
			// Clear the warning HUD first, then show the open stage.
			ModNetwork.sendRiftHud(server, 0, -2);
			ModNetwork.sendRiftHud(server, 2, 0);
			level.m_8602_(rift.m_146902_().f_45578_, rift.m_146902_().f_45579_, true);
			playOpenSound(server, level);
		} catch (Throwable t) {
			state.setWarningTicks(0);
			state.setRetryTicks(RETRY_TICKS);
			ModNetwork.sendRiftHud(server, 1, -1);
		}
	}

	private static void playOpenSound(MinecraftServer server, ServerLevel level) {
		for (ServerPlayer p : server.m_6846_().m_11314_()) {
			// This is an identity comparison, so only players in this same level hear the sound.
			if (p.m_9236_() != level) {
				continue;
			}
			p.m_6330_(SoundEvents.f_11860_, SoundSource.BLOCKS, 1.0F, 1.0F);
		}
	}

	// ------------------------------------------------------------------
	// Callbacks from the entity / damage handler
	// ------------------------------------------------------------------

	/** Called when a rift closes; ends the encounter if it is the active rift. */
	public static void onRiftClosed(ServerLevel level, RealityRift rift) {
		MinecraftServer server = level.m_7654_();
		if (server == null) {
			return;
		}
		RealityRiftData state = RealityRiftData.get(server);
		if (state == null) {
			return;
		}
		UUID id = rift.m_20148_();
		if (id != null && id.equals(state.getActiveRift())) {
			// currentPhase may return -1 here, which cooldownTicksForPhase clamps to phase 0, the
			// longest cooldown. A closing rift that is not the active one is ignored.
			finish(server, state, currentPhase(server), true);
			return;
		}
	}

	/**
	 * Tears down the active rift globally. Chunk is unforced, cooldowns arm, warnings clear.
	 *
	 * @param announce whether to send the "rift closed" HUD stage.
	 */
	private static void finish(MinecraftServer server, RealityRiftData state, int phase, boolean announce) {
		ServerLevel level = server.m_129783_();
		if (level != null && state.hasRiftPos()) {
			level.m_8602_(state.getRiftX() >> 4, state.getRiftZ() >> 4, false);
		}

		state.clearRiftPos();
		state.setActiveRift(null);
		// Kills are ignored for the next HARD_TICKS, and the full phase cooldown restarts from
		// this point.
		state.setHardCooldownTicks(HARD_TICKS);
		state.setCooldownTicks(cooldownTicksForPhase(phase));
		state.setWarningTicks(0);
		state.setRetryTicks(0);

		if (announce) {
			ModNetwork.sendRiftHud(server, 3, 0);
		}
	}

	/**
	 * On server boot: drop a leftover forced chunk when no rift is active, otherwise refresh
	 * the active rift's last-seen time so stale cleanup does not fire before its chunk loads.
	 */
	public static void onServerStarted(MinecraftServer server) {
		RealityRiftData state = RealityRiftData.get(server);
		if (state == null) {
			return;
		}
		if (state.getActiveRift() == null && state.hasRiftPos()) {
			ServerLevel level = server.m_129783_();
			if (level != null) {
				level.m_8602_(state.getRiftX() >> 4, state.getRiftZ() >> 4, false);
			}
			state.clearRiftPos();
		} else if (state.getActiveRift() != null) {
			ServerLevel level = server.m_129783_();
			if (level != null) {
				state.setRiftLastSeen(level.m_46467_());
			}
		}
	}

	/** Heartbeat from the entity; keeps the active rift from being treated as stale. */
	public static void heartbeat(ServerLevel level, RealityRift rift) {
		MinecraftServer server = level.m_7654_();
		if (server == null) {
			return;
		}
		RealityRiftData state = RealityRiftData.get(server);
		if (state == null) {
			return;
		}
		UUID id = rift.m_20148_();
		if (id != null && id.equals(state.getActiveRift())) {
			state.setRiftLastSeen(level.m_46467_());
		}
	}

	/**
	 * Cooldown reduction hook for a void creature death.
	 * Ignored entirely while a rift is active or in the hard post-encounter cooldown.
	 */
	public static void onVoidDeath(ServerLevel level, LivingEntity victim) {
		MinecraftServer server = level.m_7654_();
		if (server == null) {
			return;
		}
		RealityRiftData state = RealityRiftData.get(server);
		if (state == null) {
			return;
		}

		if (state.getActiveRift() != null) {
			return;
		}
		// Kills during the hard cooldown do not count at all, and they are not stored for later.
		if (state.getHardCooldownTicks() > 0) {
			return;
		}

		VoidTier tier = null;
		if (victim instanceof VoidCreature vc) {
			tier = vc.getVoidTier();
		}
		if (tier == null) {
			return;
		}
		int cut = reductionTicks(tier);
		if (cut <= 0) {
			return;
		}

		// The result is clamped at 0, and a cooldown cut to 0 lets the next enabled tick start the
		// warning. For example, 30000 ticks minus a MATURE kill (1200) leaves 28800.
		state.setCooldownTicks(Math.max(0, state.getCooldownTicks() - cut));
	}

	/** Sends a HUD update for this player's current state. */
	public static void syncPlayer(ServerPlayer player) {
		MinecraftServer server = player.m_20194_();
		if (server == null) {
			return;
		}
		RealityRiftData state = RealityRiftData.get(server);
		if (state == null) {
			return;
		}
		int warn = state.getWarningTicks();
		if (warn > 0) {
			ModNetwork.sendRiftHud(player, 1, (warn + 19) / 20);
		} else {
			ModNetwork.sendRiftHud(player, 0, -2);
		}
		// Also send cooldown state if we're idle.
		int cdTicks = -1;
		int cdHard = 0;
		// This follows the same rules as the once-per-second stage-4 update in serverTick, but is
		// sent to this player only.
		int phase = currentPhase(server);
		if (RealityRiftRules.enabled(server) && phase >= 0 && state.getActiveRift() == null) {
			cdTicks = (state.getCooldownTicks() + 19) / 20;
			cdHard = (state.getHardCooldownTicks() + 19) / 20;
		}
		ModNetwork.sendRiftHud(player, 4, cdTicks, cdHard);
	}

	/** Applies the cooldown reduction only when the killer is a player. */
	public static void onPlayerKilledVoid(ServerLevel level, LivingEntity victim, Entity killer) {
		// Deaths with any other killer, or none, leave the cooldown untouched.
		if (!(killer instanceof Player)) {
			return;
		}
		onVoidDeath(level, victim);
	}
}
