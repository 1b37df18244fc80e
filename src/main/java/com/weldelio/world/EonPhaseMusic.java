/*
 * Every 20 game ticks, at the end of a server level's tick, the code compares the level's phase to
 * the value last stored under its dimension id. A first reading is only recorded. A change is
 * recorded, and if the new phase is 2 or more, each player in the level is sent a sound chosen by
 * phase band.
 */
package com.weldelio.world;

import com.weldelio.registry.ModSounds;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * §EONM355 — phase music. Once a second, checks each dimension's phase;
 * when it changes to phase 2 or above, sends a sound packet to every
 * player in that dimension. The last phase is tracked per dimension.
 */
@Mod.EventBusSubscriber(modid = "echo_of_nothingness")
public final class EonPhaseMusic {
	public static final String EONM355 = "EONM355MUSIC";

	private EonPhaseMusic() {}
	/**
	 * Keyed by dimension id string, so it is shared across levels with the same id and is never
	 * cleared.
	 */
	private static final Map<String, Integer> LAST_PHASE = new HashMap<>();

	@SubscribeEvent
	public static void onTick(TickEvent.LevelTickEvent ev) {
		if (ev.phase != TickEvent.Phase.END) return;
		if (!(ev.level instanceof ServerLevel level)) return;
		if (level.m_46467_() % 20 != 0) return;
		int ph = EonPhase.phase(level);
		String key = level.m_46472_().m_135782_().toString();
		Integer prev = LAST_PHASE.get(key);
		if (prev == null) { LAST_PHASE.put(key, ph); return; }
		// Comparing Integer with int unboxes, so this tests by value.
		if (prev == ph) return;
		LAST_PHASE.put(key, ph);
		if (ph < 2) return;                       // no music below phase 2
		String id = ph <= 3 ? "eon.phase_2_3" : ph <= 5 ? "eon.phase_4_5" : ph <= 7 ? "eon.phase_6_7" : "eon.phase_8_10";
		// Bands: phases 2–3, 4–5, 6–7, and 8 or more.
		SoundEvent se = ph <= 3 ? ModSounds.PHASE_2_3.get() : ph <= 5 ? ModSounds.PHASE_4_5.get() : ph <= 7 ? ModSounds.PHASE_6_7.get() : ModSounds.PHASE_8_10.get();
		if (se == null) return;
		Holder<SoundEvent> holder = BuiltInRegistries.f_256894_.m_263177_(se);
		for (ServerPlayer p : level.m_6907_()) {
			// The sound plays at each player's own position with volume 4 and pitch 1.
			p.f_8906_.m_9829_(new ClientboundSoundPacket(holder, SoundSource.MASTER, p.m_20185_(), p.m_20186_(), p.m_20189_(), 4.0F, 1.0F, level.f_46441_.m_188505_()));
		}
	}
}
