/*
 * Cancels attack and hurt events for void creatures on the server when the damage source id is
 * "drown" or "inWall", and refills their air in water on every living tick. Both damage handlers
 * share the same two checks, and each check logs its own failure and returns false, so an
 * exception leaves the event untouched.
 */
package com.weldelio.combat;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Makes void creatures immune to drowning ("drown") and suffocation in walls ("inWall"),
 * and keeps their air supply full while in water.
 */
@Mod.EventBusSubscriber(modid = "echo_of_nothingness", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class EonVoidImmune {

	public static final String EONM272_IMMUNE = "EONM272IMMUNE";

	private EonVoidImmune() {}

	private static boolean isVoid(LivingEntity e) {
		// If this check throws, the entity counts as not void and no immunity applies.
		try { return com.weldelio.combat.VoidCreature.isVoid(e); }
		catch (Exception ex) { com.weldelio.util.EonLog.swallow("EonVoidImmune#2", ex); return false; }
	}

	private static boolean isBlocked(DamageSource src) {
		try {
			if (src == null) return false;
			String id = src.m_19385_();   // message id of the damage source
			return "inWall".equals(id) || "drown".equals(id);
		} catch (Exception ex) { com.weldelio.util.EonLog.swallow("EonVoidImmune#1", ex); return false; }
	}

	@SubscribeEvent
	public static void onAttack(LivingAttackEvent ev) {
		// Events that are already cancelled are skipped, so nothing is checked again.
		if (ev.isCanceled()) return;
		LivingEntity e = ev.getEntity();
		if (e == null || e.m_9236_().m_5776_()) return;   // server side only
		if (!isVoid(e)) return;
		if (isBlocked(ev.getSource())) ev.setCanceled(true);
	}

	@SubscribeEvent
	public static void onHurt(LivingHurtEvent ev) {
		if (ev.isCanceled()) return;
		LivingEntity e = ev.getEntity();
		if (e == null || e.m_9236_().m_5776_()) return;
		if (!isVoid(e)) return;
		if (isBlocked(ev.getSource())) {
			// Cancelling the event and setting the amount to zero both block the damage, even if
			// the attack stage let it through.
			ev.setCanceled(true);
			ev.setAmount(0.0F);
		}
	}

	/**
	 * Refills the air supply of a void creature in water.
	 */
	@SubscribeEvent
	public static void onTick(LivingEvent.LivingTickEvent ev) {
		LivingEntity e = ev.getEntity();
		if (e == null || e.m_9236_().m_5776_()) return;
		if (!isVoid(e)) return;
		// The air supply is reset to its maximum only while below it. For example, 150 of 300
		// becomes 300.
		if (e.m_20069_() && e.m_20146_() < e.m_6062_()) {
			e.m_20301_(e.m_6062_());
		}
	}
}
