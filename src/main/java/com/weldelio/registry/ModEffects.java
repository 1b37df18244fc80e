/*
 * Registers four mob effects in the echo_of_nothingness namespace through one DeferredRegister,
 * each built by its supplier when Forge fires mob effect registration; register(bus) must be given
 * the mod event bus or none of them will exist.
 */
package com.weldelio.registry;

import com.weldelio.combat.BathingInLightEffect;
import com.weldelio.combat.DarknessEmbraceEffect;
import com.weldelio.combat.UnstableEffect;
import com.weldelio.combat.VoidInfectionEffect;

import net.minecraft.world.effect.MobEffect;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModEffects {
    public static final DeferredRegister<MobEffect> EFFECTS =
            DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, "echo_of_nothingness");

    /**
     * The lambda here behaves the same as the constructor references used for the other three
     * effects.
     */
    public static final RegistryObject<MobEffect> UNSTABLE =
            EFFECTS.register("unstable", () -> new UnstableEffect());

    public static final RegistryObject<MobEffect> VOID_INFECTION =
            EFFECTS.register("void_infection", VoidInfectionEffect::new);

    public static final RegistryObject<MobEffect> DARKNESS_EMBRACE =
            EFFECTS.register("darkness_embrace", DarknessEmbraceEffect::new);
    public static final RegistryObject<MobEffect> BATHING_IN_LIGHT =
            EFFECTS.register("bathing_in_light", BathingInLightEffect::new);

    /**
     * Each RegistryObject's get() throws until this register has been attached to the bus and the
     * registry event has run.
     */
    public static void register(IEventBus bus) { EFFECTS.register(bus); }
}
