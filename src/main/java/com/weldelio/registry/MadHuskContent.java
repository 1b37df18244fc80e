/*
 * Registers the mad_husk entity type under the echo_of_nothingness namespace and then supplies its
 * attributes, both from mod-bus events. onRegister stores the built type in TYPE, and onAttributes
 * reads it, so attributes are only put once the entity-type registration has run.
 */
package com.weldelio.registry;

import com.weldelio.entity.MadHusk;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;

@Mod.EventBusSubscriber(modid = "echo_of_nothingness", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class MadHuskContent {

    public static final String EON_C178_MH = "EONC177MH";
    /**
     * Stays null until onRegister sees the entity-type registry; other classes check it before
     * spawning.
     */
    public static EntityType<MadHusk> TYPE = null;

    private MadHuskContent() {}

    @SubscribeEvent
    public static void onRegister(RegisterEvent ev) {
        // RegisterEvent fires once per registry, so every other registry key is ignored.
        if (!ForgeRegistries.Keys.ENTITY_TYPES.equals(ev.getRegistryKey())) return;

        ResourceLocation rl = new ResourceLocation("echo_of_nothingness", "mad_husk");
        EntityType<MadHusk> t = EntityType.Builder.m_20704_(MadHusk::new, MobCategory.MONSTER)
                .m_20699_(1.1F, 2.2F)
                .m_20702_(10)
                .m_20717_(3)
                .m_20712_(rl.toString());
        // Assigned before ev.register so the type is visible even while registration is still
        // running.
        TYPE = t;
        ev.register(ForgeRegistries.Keys.ENTITY_TYPES, rl, () -> t);
    }

    @SubscribeEvent
    public static void onAttributes(EntityAttributeCreationEvent ev) {
        // If onRegister never reached the entity-type registry, no attributes are put.
        if (TYPE != null) ev.put(TYPE, MadHusk.createAttributes().m_22265_());
    }
}
