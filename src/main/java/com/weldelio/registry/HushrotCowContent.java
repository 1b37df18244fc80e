/*
 * Builds and registers the hushrot cow entity type when the entity type registry fires, and keeps
 * it in the static TYPE. When attribute creation fires later, that stored type is paired with the
 * attributes from HushrotCow.createAttributes(). If TYPE is still null at that point, no
 * attributes are attached.
 */
package com.weldelio.registry;

import com.weldelio.entity.HushrotCow;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;

/**
 * Hushrot Cow Content — entity type registration and attribute attachment.
 * Marker: EONC177COWREG
 */
@Mod.EventBusSubscriber(modid = "echo_of_nothingness", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class HushrotCowContent {

    public static final String EON_C155_COW_REG = "EONC177COWREG";
    private HushrotCowContent() {}

    /** Set on the RegisterEvent; null until the entity type is registered. */
    public static EntityType<HushrotCow> TYPE = null;

    @SubscribeEvent
    public static void onRegister(RegisterEvent event) {
        // Events for every other registry return here without doing anything.
        if (!ForgeRegistries.Keys.ENTITY_TYPES.equals(event.getRegistryKey())) return;
        ResourceLocation id = new ResourceLocation("echo_of_nothingness", "hushrot_cow");
        // The builder is given the full id string, in the form "echo_of_nothingness:hushrot_cow".
        EntityType<HushrotCow> t = EntityType.Builder.<HushrotCow>m_20704_(HushrotCow::new, MobCategory.MONSTER)
                .m_20699_(0.9F, 1.4F).m_20702_(10).m_20717_(3).m_20712_(id.toString());
        // TYPE is assigned before the registration call, so onAttributes can find the same
        // instance.
        TYPE = t;
        // The supplier returns the already-built type rather than building a new one.
        event.register(ForgeRegistries.Keys.ENTITY_TYPES, id, () -> t);
    }

    @SubscribeEvent
    public static void onAttributes(EntityAttributeCreationEvent event) {
        if (TYPE == null) return;   // registration didn't complete; nothing to attach
        event.put(TYPE, HushrotCow.createAttributes().m_22265_());
    }
}
