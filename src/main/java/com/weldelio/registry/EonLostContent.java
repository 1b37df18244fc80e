/*
 * Builds the lost one entity type once, registers it and its spawn egg when the mod event bus
 * posts registry events, and supplies its attributes. The lazy lost() getter holds the single
 * instance shared by the registry, the public TYPE field and the egg's supplier; TYPE is assigned
 * only in the registration callback, and attribute creation depends on it.
 */
package com.weldelio.registry;

import com.weldelio.entity.LostOne;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.RegisterEvent;

@Mod.EventBusSubscriber(modid = "echo_of_nothingness", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class EonLostContent {
    public static final String EON_C124_TAG = "EONC177CONTENT";

    /**
     * Volatile so the instance built in lost() under the lock is fully visible to later unlocked
     * reads.
     */
    private static volatile EntityType<LostOne> lostSingleton;

    public static volatile EntityType<LostOne> TYPE;

    public static volatile Item SPAWN_EGG_ITEM;

    private EonLostContent() {}

    public static EntityType<LostOne> lost() {
        // Double-checked locking: the second read inside the synchronized block ensures that two
        // threads which both saw null still build only one type.
        EntityType<LostOne> t = lostSingleton;
        if (t == null) {
            synchronized (EonLostContent.class) {
                t = lostSingleton;
                if (t == null) {
                    t = EntityType.Builder.m_20704_(LostOne::new, MobCategory.MONSTER)
                            .m_20699_(0.6F, 1.8F)
                            .m_20702_(10)
                            .m_20712_("lost_one");
                    lostSingleton = t;
                }
            }
        }
        return t;
    }

    @SubscribeEvent
    public static void onRegister(RegisterEvent event) {
        // Each registry gets its own RegisterEvent, so only the branch whose key matches does
        // anything.
        if (event.getRegistryKey().equals(Registries.f_256939_)) {
            event.register(Registries.f_256939_, helper -> {
                EntityType<LostOne> t = lost();
                TYPE = t;
                helper.register(new ResourceLocation("echo_of_nothingness", "lost_one"), t);
            });
        }
        if (event.getRegistryKey().equals(Registries.f_256913_)) {
            event.register(Registries.f_256913_, helper -> {
                // The method reference defers the lookup, so the egg refers to the same singleton
                // whether or not the entity branch has run yet.
                Item egg = new ForgeSpawnEggItem(EonLostContent::lost, 0xFFFFFF, 0xFFFFFF,
                        new Item.Properties());
                SPAWN_EGG_ITEM = egg;
                helper.register(new ResourceLocation("echo_of_nothingness", "lost_one_spawn_egg"), egg);
            });
        }
    }

    @SubscribeEvent
    public static void onAttributes(EntityAttributeCreationEvent event) {
        // Skipped while TYPE is null, which is the case if the entity registration callback has
        // not run.
        if (TYPE != null) event.put(TYPE, LostOne.createAttributes().m_22265_());
    }
}
