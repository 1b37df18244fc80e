/*
 * Registers the silence_iron_guard entity type and its spawn egg by handling RegisterEvent on the
 * mod bus directly, storing each created object in a public static field. onAttributes can attach
 * the SilenceIronGuardian attributes only after the entity branch has set TYPE. While TYPE is
 * still null, it adds nothing.
 */
package com.weldelio.registry;

import com.weldelio.entity.SilenceIronGuardian;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;

@Mod.EventBusSubscriber(modid = "echo_of_nothingness", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class SilenceIronGuardianContent {
    private SilenceIronGuardianContent() {}

    public static final String EON_C195_SIGC = "EONC177SIGC";
    public static EntityType<SilenceIronGuardian> TYPE = null;
    public static Item SPAWN_EGG = null;

    @SubscribeEvent
    public static void onRegister(RegisterEvent ev) {
        // RegisterEvent fires once per registry, so each branch runs only for its own key and
        // every other registry falls through untouched.
        if (ForgeRegistries.Keys.ENTITY_TYPES.equals(ev.getRegistryKey())) {
            ResourceLocation id = new ResourceLocation("echo_of_nothingness", "silence_iron_guard");
            // The builder receives 1.9F and 2.9F, then 10 and 3, and finally the full id string
            // echo_of_nothingness:silence_iron_guard.
            EntityType<SilenceIronGuardian> t = EntityType.Builder.m_20704_(SilenceIronGuardian::new, MobCategory.MONSTER)
                    .m_20699_(1.9F, 2.9F)
                    .m_20702_(10).m_20717_(3)
                    .m_20712_(id.toString());
            // TYPE is assigned before registering, and the supplier returns that same t, so the
            // field and the registry hold one instance.
            TYPE = t;
            ev.register(ForgeRegistries.Keys.ENTITY_TYPES, id, () -> t);
        } else if (ForgeRegistries.Keys.ITEMS.equals(ev.getRegistryKey())) {
            ResourceLocation id = new ResourceLocation("echo_of_nothingness", "silence_iron_guard_spawn_egg");
            // The egg uses default properties. ModTabs reaches it only by the registry name
            // registered below.
            Item it = new SilenceIronGuardianEggItem(new Item.Properties());
            SPAWN_EGG = it;
            ev.register(ForgeRegistries.Keys.ITEMS, id, () -> it);
        }
    }

    @SubscribeEvent
    public static void onAttributes(EntityAttributeCreationEvent ev) {
        // If the entity registry event has not set TYPE, the put is skipped and the type gets no
        // attributes from this handler.
        if (TYPE != null) ev.put(TYPE, SilenceIronGuardian.createAttributes().m_22265_());
    }
}
