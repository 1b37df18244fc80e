/*
 * Registers the lost_afterimage entity type and its attributes on the mod event bus, and offers a
 * factory for it. onRegister builds the type only for the entity-type registry event and stores it
 * in TYPE. onAttributes and create depend on that having happened first: while TYPE is null they
 * do nothing or return null. Attributes are the Mob defaults with one attribute set to 100.
 */
package com.weldelio.registry;

import com.weldelio.entity.EonAfterimage;
import com.weldelio.util.EonLog;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;

/**
 * 残影实体（lost_afterimage）的类型注册与属性注册。
 */
@Mod.EventBusSubscriber(modid = "echo_of_nothingness", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class EonAfterimageContent {

    public static final String EON_C146_AFTER_REG = "EONC177AFTERREG";

    /** 残影实体类型。 */
    public static EntityType<EonAfterimage> TYPE = null;

    private EonAfterimageContent() {}

    @SubscribeEvent
    public static void onRegister(RegisterEvent event) {
        // RegisterEvent fires once per registry, so every other registry is skipped.
        if (!ForgeRegistries.Keys.ENTITY_TYPES.equals(event.getRegistryKey())) return;
        ResourceLocation eonId = new ResourceLocation("echo_of_nothingness", "lost_afterimage");
        // Sized 0.6 by 1.9; the chain also takes the values 8 and 2 and is built with the full id
        // string.
        EntityType<EonAfterimage> eonT = EntityType.Builder.<EonAfterimage>m_20704_(EonAfterimage::new, MobCategory.MISC)
                .m_20699_(0.6F, 1.9F).m_20702_(8).m_20717_(2)
                .m_20712_(eonId.toString());
        TYPE = eonT;
        event.register(ForgeRegistries.Keys.ENTITY_TYPES, eonId, () -> eonT);
    }

    @SubscribeEvent
    public static void onAttributes(EntityAttributeCreationEvent event) {
        if (TYPE == null) return;
        event.put(TYPE, Mob.m_21552_().m_22268_(Attributes.f_22276_, 100D).m_22265_());
    }

    /** 运行时创建残影实体；未注册或失败时返回 null。 */
    public static EonAfterimage create(Level level) {
        try {
            if (TYPE == null) return null;
            // Any exception while creating the entity is logged and swallowed, and the caller gets
            // null.
            return TYPE.m_20615_(level);
        } catch (Exception e) {
            EonLog.swallow("EonAfterimageContent#1", e);
            return null;
        }
    }
}
