/*
 * Handles two mod effects on the Forge bus. When EchoConfig.MILK_IMMUNE_EFFECTS is on, it cancels
 * removal of VOID_INFECTION or BATHING_IN_LIGHT from a living entity, unless the entity is a
 * player with m_7500_ true. For VoidCreature entities of tier MATURE or above, it decides whether
 * an effect applies while m_5776_ is false. VOID_INFECTION is denied; effects from this mod's
 * namespace or with m_19486_ true are allowed; any other effect is denied.
 */
package com.weldelio.event;

import com.weldelio.EchoConfig;
import com.weldelio.combat.VoidCreature;
import com.weldelio.combat.VoidTier;
import com.weldelio.registry.ModEffects;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "echo_of_nothingness", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ModEffectEvents {
    private ModEffectEvents() {
    }

    @SubscribeEvent
    public static void onEffectRemove(MobEffectEvent.Remove event) {
        if (!EchoConfig.MILK_IMMUNE_EFFECTS.get()) return;
        LivingEntity entity = event.getEntity();
        // Entities whose m_6084_ is false are skipped, so their effects can still be removed.
        if (entity == null || !entity.m_6084_()) return;
        if (!isModEffect(event.getEffect())) return;
        if (entity instanceof Player player && player.m_7500_()) return;

        // Cancelling the Remove event keeps the effect on the entity.
        event.setCanceled(true);
    }

    private static boolean isModEffect(MobEffect effect) {
        if (effect == null) return false;
        return effect == ModEffects.VOID_INFECTION.get()
                || effect == ModEffects.BATHING_IN_LIGHT.get();
    }

    @SubscribeEvent
    public static void onEffectApplicable(MobEffectEvent.Applicable event) {
        LivingEntity entity = event.getEntity();
        if (entity.m_9236_().m_5776_()) return;
        if (!(entity instanceof VoidCreature voidCreature)) return;
        if (!voidCreature.getVoidTier().atLeast(VoidTier.MATURE)) return;

        MobEffect effect = event.getEffectInstance().m_19544_();
        if (effect == ModEffects.VOID_INFECTION.get()) {
            // Checked first, so this effect is denied even where isAllowedEffect would return true
            // for it.
            event.setResult(Event.Result.DENY);
            return;
        }

        if (isAllowedEffect(effect)) {
            event.setResult(Event.Result.ALLOW);
        } else {
            event.setResult(Event.Result.DENY);
        }
    }

    /**
     * An effect registered under the echo_of_nothingness namespace is allowed. Any other effect,
     * including one with no registry key, falls back to m_19486_. A null effect returns false.
     */
    public static boolean isAllowedEffect(MobEffect effect) {
        if (effect == null) return false;
        ResourceLocation id = ForgeRegistries.MOB_EFFECTS.getKey(effect);
        if (id != null && "echo_of_nothingness".equals(id.m_135827_())) return true;
        return effect.m_19486_();
    }
}
