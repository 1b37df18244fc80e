/*
 * Rolls, on each living death in a server level, for a growing vertical void_conduitwood root
 * beneath the body. A tier string is read reflectively from the dead entity and mapped to a
 * chance, which is halved when a Player caused the death. On a successful roll, the code searches
 * up to 48 blocks down for ground and places the root on top of it, unless conduitwood or a pupil
 * pipe already sits within a box whose width shrinks as the phase rises.
 */
package com.weldelio.world;

import com.weldelio.block.VoidConduitWoodBlock;
import com.weldelio.util.EonDiagLog;
import com.weldelio.util.EonLog;
import com.weldelio.util.EonReflect;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * §EONM347 — grows a void conduitwood root under tiered Void entities on
 * death, with a chance per tier (halved when a player made the kill). The
 * tier is read via reflection. No root grows if conduitwood or a pupil
 * pipe is already nearby; the exclusion radius shrinks with the phase.
 */
@Mod.EventBusSubscriber(modid = "echo_of_nothingness")
public final class EonConduitDeathSpawn {
	public static final String EONM347 = "EONM347DEATH";

	private EonConduitDeathSpawn() {}

	@SubscribeEvent
	public static void onDeath(LivingDeathEvent ev) {
		LivingEntity e = ev.getEntity();
		if (e == null || !(e.m_9236_() instanceof ServerLevel level)) return;
		String tier = tierName(e);
		if (tier == null) return;
		double p = chanceOf(tier);
		if (p <= 0) return;
		// Halving example: a MATURE tier starts at 0.08 and becomes 0.04 when a Player is the
		// killer.
		if (ev.getSource() != null && ev.getSource().m_7639_() instanceof Player) p *= 0.5;
		dbg("[death] ent=" + e.getClass().getSimpleName() + " tier=" + tier + " p=" + p);
		// Continues only when the random roll falls below p, so a larger p means a more likely
		// root.
		if (level.f_46441_.m_188500_() >= p) return;
		BlockPos base = groundBelow(level, e.m_20183_());
		if (base == null) return;
		Block wood = ForgeRegistries.BLOCKS.getValue(new ResourceLocation("echo_of_nothingness", "void_conduitwood"));
		Block pupil = ForgeRegistries.BLOCKS.getValue(new ResourceLocation("echo_of_nothingness", "pupil_pipe"));
		// Only the conduitwood block is required; a null pupil pipe just drops the pupil check
		// inside blocked.
		if (wood == null) return;
		if (blocked(level, base, wood, pupil)) return;
		BlockState root = wood.m_49966_().m_61124_(VoidConduitWoodBlock.GROWING, Boolean.TRUE).m_61124_(RotatedPillarBlock.f_55923_, Direction.Axis.Y);
		// Flag 3 notifies neighbours and sends the change to clients.
		level.m_7731_(base, root, 3);
	}

	private static BlockPos groundBelow(ServerLevel level, BlockPos from) {
		// Scans from one block below the entity down to 48 blocks below, returning null on the
		// first position that fails the check on the next line. Air, blocks with empty collision
		// and blocks in the skipped tag are passed over; the result is the position above the
		// first block that passes the final state check.
		for (int i = 1; i <= 48; i++) {
			BlockPos p = from.m_6625_(i);
			if (!level.m_46749_(p)) return null;
			BlockState st = level.m_8055_(p);
			if (st.m_60795_() || st.m_60812_(level, p).m_83281_() || st.m_204336_(BlockTags.f_13035_)) continue;
			if (st.m_60804_(level, p)) return p.m_7494_();
		}
		return null;
	}

	private static void dbg(String s) {
		try {
			if (!EonDiagLog.enabled()) return;
			// Resolved against the working directory. APPEND makes each call add a line to
			// the file, so earlier lines remain.
			File f2 = new File("logs/eon_conduit_death.log");
			File d = f2.getParentFile();
			if (d != null && !d.exists()) d.mkdirs();
			Files.write(f2.toPath(),
					(s + System.lineSeparator()).getBytes(StandardCharsets.UTF_8),
					StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		} catch (Exception ignored) { EonLog.swallow("EonConduitDeathSpawn#4", ignored); }
	}

	private static String tierName(LivingEntity e) {
		// Tries these four method names in this order, and the first non-null result's toString is
		// the tier. An entity with none of them yields null, so onDeath ignores it.
		for (String mn : new String[]{"tier", "getTier", "voidTier", "getVoidTier"}) {
			Method m = EonReflect.method(e.getClass(), mn);
			if (m != null) {
				Object r = EonReflect.invoke(m, e);
				if (r != null) return r.toString();
			}
		}
		return null;
	}

	private static double chanceOf(String t) {
		String u = t.toUpperCase(Locale.ROOT);
		// Checks run from the highest tier down because the names nest: "CONSTRUCT_IV" and
		// "CONSTRUCT_III" both contain "CONSTRUCT_I". Any unmatched tier gets 0, so no root.
		if (u.contains("CONSTRUCT_IV") || u.endsWith("CONSTRUCTIV")) return 1.00;
		if (u.contains("CONSTRUCT_III")) return 0.40;
		if (u.contains("CONSTRUCT_II")) return 0.20;
		if (u.contains("CONSTRUCT_I")) return 0.10;
		if (u.contains("EXTINCTION")) return 1.00;
		if (u.contains("PRIMORDIAL")) return 0.50;
		if (u.contains("ULTIMATE")) return 0.12;
		if (u.contains("MATURE")) return 0.08;
		if (u.contains("ASCENDED")) return 0.03;
		if (u.contains("LOW")) return 0.01;
		if (u.contains("BASIC")) return 0.005;
		return 0.0;
	}

	private static boolean blocked(ServerLevel level, BlockPos base, Block wood, Block pupil) {
		int ph = EonPhase.phase(level);
		// Phases up to 2 give radius 18. Phase 10 gives 18 - 0.6 * 8 = 13.2, truncated to 13. The
		// floor of 4 only applies once the phase reaches 26.
		int r = (int) Math.max(4, 18 - 0.6 * Math.max(0, ph - 2));
		// The box is 2r+1 blocks wide on each horizontal axis and 9 tall around the base.
		for (BlockPos p : BlockPos.m_121940_(base.m_7918_(-r, -4, -r), base.m_7918_(r, 4, r))) {
			if (!level.m_46805_(p)) continue;
			BlockState st = level.m_8055_(p);
			if (st.m_60713_(wood) || (pupil != null && st.m_60713_(pupil))) return true;
		}
		return false;
	}
}
