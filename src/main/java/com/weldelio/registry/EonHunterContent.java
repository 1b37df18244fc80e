/*
 * Builds the hunter skeleton and void arrow entity types once each, registers them and a spawn egg
 * when the mod event bus posts registry events, and supplies the hunter's attributes. The lazy
 * getters hunter() and arrow() hold the only instances, so the registry entries, the public TYPE
 * and ARROW fields and the egg's supplier all share the same objects. TYPE is assigned only inside
 * the registration callback, and onAttributes depends on it having been set.
 */
package com.weldelio.registry;

import com.weldelio.entity.EonVoidArrow;
import com.weldelio.entity.JiranHunterSkeleton;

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
public final class EonHunterContent {
    public static final String EON_C50_TAG = "EONC177JARTAG";

    /**
     * Backing fields for the lazy getters; they are volatile so that a type built under the lock
     * is fully visible to threads that read it without locking.
     */
    private static volatile EntityType<JiranHunterSkeleton> hunterSingleton;
    private static volatile EntityType<EonVoidArrow> arrowSingleton;

    /**
     * Set only during registration, so these stay null until the entity registry callback has run,
     * unlike the getters, which build on demand.
     */
    public static volatile EntityType<JiranHunterSkeleton> TYPE;
    public static volatile EntityType<EonVoidArrow> ARROW;

    public static volatile Item SPAWN_EGG_ITEM;

    private EonHunterContent() {}

    /**
     * Double-checked locking: the unlocked read returns quickly once the type exists, and the
     * second read under the class lock stops two threads that both saw null from building two
     * different types.
     */
    public static EntityType<JiranHunterSkeleton> hunter() {
        EntityType<JiranHunterSkeleton> t = hunterSingleton;
        if (t == null) {
            synchronized (EonHunterContent.class) {
                t = hunterSingleton;
                if (t == null) {
                    t = EntityType.Builder.m_20704_(JiranHunterSkeleton::new, MobCategory.MONSTER)
                            .m_20699_(0.9F, 2.5F)
                            .m_20702_(12)
                            .m_20712_("jiran_hunter_skeleton");
                    // The field is written only after the builder chain finishes, so no reader
                    // sees a half-configured value through it.
                    hunterSingleton = t;
                }
            }
        }
        return t;
    }

    public static EntityType<EonVoidArrow> arrow() {
        EntityType<EonVoidArrow> t = arrowSingleton;
        if (t == null) {
            // This shares the class-wide lock with hunter(), so the first call of one getter can
            // briefly block the other.
            synchronized (EonHunterContent.class) {
                t = arrowSingleton;
                if (t == null) {
                    t = EntityType.Builder.<EonVoidArrow>m_20704_(EonVoidArrow::new, MobCategory.MISC)
                            .m_20699_(0.75F, 0.75F)
                            .m_20702_(10)
                            .m_20717_(1)
                            .m_20712_("eon_void_arrow");
                    arrowSingleton = t;
                }
            }
        }
        return t;
    }

    @SubscribeEvent
    public static void onRegister(RegisterEvent event) {
        // RegisterEvent is posted once per registry, so each branch acts only on its matching key,
        // and the entity types and the egg are registered in separate passes.
        if (event.getRegistryKey().equals(Registries.f_256939_)) {
            event.register(Registries.f_256939_, helper -> {
                // Calling the getter rather than building here keeps the registered instance
                // identical to the one the egg supplier returns, even if the egg's pass ran first.
                EntityType<JiranHunterSkeleton> h = hunter();
                TYPE = h;
                helper.register(new ResourceLocation("echo_of_nothingness", "jiran_hunter_skeleton"), h);
                EntityType<EonVoidArrow> a = arrow();
                ARROW = a;
                helper.register(new ResourceLocation("echo_of_nothingness", "eon_void_arrow"), a);
            });
        }
        if (event.getRegistryKey().equals(Registries.f_256913_)) {
            event.register(Registries.f_256913_, helper -> {
                // The method reference lets ForgeSpawnEggItem resolve the entity type lazily, so
                // the egg can be created before TYPE is assigned; both colour arguments are the
                // same value.
                Item egg = new ForgeSpawnEggItem(EonHunterContent::hunter, 0xFFFFFF, 0xFFFFFF,
                        new Item.Properties());
                SPAWN_EGG_ITEM = egg;
                helper.register(new ResourceLocation("echo_of_nothingness",
                        "jiran_hunter_skeleton_spawn_egg"), egg);
            });
        }
    }

    @SubscribeEvent
    public static void onAttributes(EntityAttributeCreationEvent event) {
        // The null check skips the put when the registration callback never assigned TYPE, instead
        // of passing null to event.put.
        if (TYPE != null) event.put(TYPE, JiranHunterSkeleton.createAttributes().m_22265_());
    }
}
