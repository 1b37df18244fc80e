/*
 * Registers the void orb entity type in the entity registry and keeps the built type in the public
 * TYPE field for other code to spawn with. For every other registry the handler returns
 * immediately.
 */
package com.weldelio.registry;

import com.weldelio.entity.VoidOrb;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;

@Mod.EventBusSubscriber(modid = "echo_of_nothingness", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class VoidOrbContent {
    private VoidOrbContent() {}

    public static final String EON_C194_ORBC = "EONC177ORBC";
    /**
     * Null until the entity type registration event has run.
     */
    public static EntityType<VoidOrb> TYPE;

    @SubscribeEvent
    public static void onRegister(RegisterEvent ev) {
        // RegisterEvent is posted once per registry, so this early return skips every registry
        // except entity types.
        if (!ForgeRegistries.Keys.ENTITY_TYPES.equals(ev.getRegistryKey())) return;

        ResourceLocation id = new ResourceLocation("echo_of_nothingness", "void_orb");

        // The string in the final builder call is the full id, "echo_of_nothingness:void_orb",
        // namespace included.
        EntityType<VoidOrb> t = EntityType.Builder.<VoidOrb>m_20704_(VoidOrb::new, MobCategory.MISC)
                .m_20699_(1.2F, 1.2F)
                .m_20702_(12)
                .m_20717_(1)
                .m_20712_(id.toString());
        // Set before registration; the supplier below returns the same object t.
        TYPE = t;

        ev.register(ForgeRegistries.Keys.ENTITY_TYPES, id, () -> t);
    }
}
