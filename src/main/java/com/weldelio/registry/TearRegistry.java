/*
 * Registers one mob effect and three particle types under the "echo_of_nothingness" namespace when
 * Forge posts its mod-bus RegisterEvent. Each object is created once, in a static field, when the
 * class loads. The registration suppliers hand back those same instances, so other code can use
 * the static fields directly. The event is posted once per registry, so onRegister checks the
 * registry key and registers only into the matching one.
 */
package com.weldelio.registry;

import com.weldelio.combat.TearMobEffect;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;

@Mod.EventBusSubscriber(modid = "echo_of_nothingness", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class TearRegistry {
    private TearRegistry() {}

    /**
     * Built at class load, before any registration event, so the supplier below registers this
     * exact instance.
     */
    public static final MobEffect TEAR =
            new TearMobEffect();

    // === 粒子类型 ===
    public static final SimpleParticleType BLOOD_DRIP     = new SimpleParticleType(false);
    public static final SimpleParticleType BLOOD_LAND     = new SimpleParticleType(false);
    public static final SimpleParticleType UNSTABLE       = new SimpleParticleType(false);

    // === 统一的 RegisterEvent ===
    @SubscribeEvent
    public static void onRegister(RegisterEvent event) {
        // MobEffect
        if (event.getRegistryKey().equals(ForgeRegistries.Keys.MOB_EFFECTS)) {
            // The supplier returns the shared TEAR instance rather than a new effect, so the
            // registered effect and the field are the same object.
            event.register(
                    ForgeRegistries.Keys.MOB_EFFECTS,
                    new ResourceLocation("echo_of_nothingness", "tear"),
                    () -> TEAR
            );
        }

        // 粒子
        if (event.getRegistryKey().equals(ForgeRegistries.Keys.PARTICLE_TYPES)) {
            // The raw ParticleType cast lets each supplier's type fit the generic signature of
            // register; the particle types are registered in the same way as the effect, one call
            // per id.
            event.register(
                    ForgeRegistries.Keys.PARTICLE_TYPES,
                    new ResourceLocation("echo_of_nothingness", "blood_drip"),
                    () -> (ParticleType) BLOOD_DRIP
            );
            event.register(
                    ForgeRegistries.Keys.PARTICLE_TYPES,
                    new ResourceLocation("echo_of_nothingness", "blood_land"),
                    () -> (ParticleType) BLOOD_LAND
            );
            event.register(
                    ForgeRegistries.Keys.PARTICLE_TYPES,
                    new ResourceLocation("echo_of_nothingness", "unstable"),
                    () -> (ParticleType) UNSTABLE
            );
        }

    }

}
