/*
 * Registers one new ConcealmentEffect under ConcealmentEffect.ID on the mod event bus;
 * ConcealmentEffect.get later reads it back from ForgeRegistries.MOB_EFFECTS.
 */
package com.weldelio.effect;

import net.minecraft.core.registries.Registries;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.RegisterEvent;

/**
 * 在 MOB_EFFECT 注册事件中注册 {@link ConcealmentEffect}。
 */
@Mod.EventBusSubscriber(modid = "echo_of_nothingness", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class EonConcealmentRegistry {

    private EonConcealmentRegistry() {}

    @SubscribeEvent
    public static void onRegister(RegisterEvent event) {
        // RegisterEvent fires once per registry, so every key other than Registries.f_256929_ is
        // ignored.
        if (!event.getRegistryKey().equals(Registries.f_256929_)) return;

        event.register(Registries.f_256929_,
                helper -> helper.register(ConcealmentEffect.ID, new ConcealmentEffect()));
    }
}
