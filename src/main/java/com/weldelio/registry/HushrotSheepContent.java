/*
 * Registers the hushrot sheep entity type on the mod event bus and then supplies its attributes.
 * TYPE is assigned only while the entity-type registry event runs, so the attribute handler relies
 * on that event coming first and does nothing while TYPE is still null.
 */
package com.weldelio.registry;

import com.weldelio.entity.HushrotSheep;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;

@Mod.EventBusSubscriber(modid = "echo_of_nothingness", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class HushrotSheepContent {
    public static final String EON_C175_SHEEP_REG = "EONC177SHEEPREG";
    /**
     * Stays null until onRegister handles the entity-type registry event.
     */
    public static EntityType<HushrotSheep> TYPE = null;

    private HushrotSheepContent() {}

    @SubscribeEvent
    public static void onRegister(RegisterEvent e) {
        // RegisterEvent fires once per registry, so every other registry key is ignored.
        if (!ForgeRegistries.Keys.ENTITY_TYPES.equals(e.getRegistryKey())) return;
        ResourceLocation id = new ResourceLocation("echo_of_nothingness", "hushrot_sheep");
        EntityType<HushrotSheep> t = EntityType.Builder.m_20704_(HushrotSheep::new, MobCategory.MONSTER)
                .m_20699_(0.9F, 1.4F).m_20702_(10).m_20717_(3).m_20712_(id.toString());
        TYPE = t;
        e.register(ForgeRegistries.Keys.ENTITY_TYPES, id, () -> t);
    }

    @SubscribeEvent
    public static void onAttributes(EntityAttributeCreationEvent e) {
        if (TYPE == null) return;
        // The attribute map comes from HushrotSheep.createAttributes and is built here.
        e.put(TYPE, HushrotSheep.createAttributes().m_22265_());
    }
}
