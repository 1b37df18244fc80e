/*
 * Registers the frenzied hunter, its head and clone entity types, and a spawn egg with Forge,
 * keeping each result in a public static field that other code reads. onRegister runs once per
 * registry on the mod bus and acts only for the entity-type and item registries. Each field is
 * built only while it is still null, so a repeated event does not rebuild it. The egg finds its
 * entity lazily through eggType, only HUNTER gets attributes in onAttr, and newHead and newClone
 * create the helper entities without throwing.
 */
package com.weldelio.entity;

import com.weldelio.util.EonLog;
import com.weldelio.world.EonSpawnCategories;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;

@Mod.EventBusSubscriber(modid = "echo_of_nothingness", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class EonHunterReg {
    public static final String EONM295_REG = "EONM295REG";

    public static final ResourceLocation RL_HUNTER =
            new ResourceLocation("echo_of_nothingness", "frenzied_hunter");
    public static final ResourceLocation RL_HEAD =
            new ResourceLocation("echo_of_nothingness", "frenzied_hunter_head");
    public static final ResourceLocation RL_CLONE =
            new ResourceLocation("echo_of_nothingness", "frenzied_hunter_clone");
    public static final ResourceLocation RL_EGG =
            new ResourceLocation("echo_of_nothingness", "frenzied_hunter_spawn_egg");

    public static EntityType<FrenziedHunter> HUNTER = null;
    public static EntityType<FrenziedHunterHead> HEAD = null;
    public static EntityType<FrenziedHunterClone> CLONE = null;
    public static Item SPAWN_EGG = null;

    private EonHunterReg() {}

    @SubscribeEvent
    public static void onRegister(RegisterEvent ev) {
        if (ev.getRegistryKey().equals(ForgeRegistries.Keys.ENTITY_TYPES)) {
            if (HUNTER == null) {
                // The hunter uses the EON_VOID spawn category, while head and clone use MISC;
                // m_20712_ receives the full namespaced id string. The register supplier returns
                // the static field, which is why the field is assigned before ev.register.
                HUNTER = EntityType.Builder.m_20704_(
                                FrenziedHunter::new,
                                EonSpawnCategories.EON_VOID
                        )
                        .m_20699_(1.2f, 2.8f)
                        .m_20702_(10)
                        .m_20712_(RL_HUNTER.toString());
                ev.register(ForgeRegistries.Keys.ENTITY_TYPES, RL_HUNTER, () -> HUNTER);
            }
            if (HEAD == null) {
                HEAD = EntityType.Builder.m_20704_(
                                FrenziedHunterHead::new,
                                MobCategory.MISC
                        )
                        .m_20699_(0.8f, 0.8f)
                        .m_20702_(10)
                        .m_20712_(RL_HEAD.toString());
                ev.register(ForgeRegistries.Keys.ENTITY_TYPES, RL_HEAD, () -> HEAD);
            }
            if (CLONE == null) {
                // The clone has the same 1.2 by 2.8 dimensions as the hunter, and it is the only
                // one of the three types that also calls m_20717_(1).
                CLONE = EntityType.Builder.<FrenziedHunterClone>m_20704_(
                                (t, lv) -> new FrenziedHunterClone(t, lv),
                                MobCategory.MISC
                        )
                        .m_20699_(1.2f, 2.8f)
                        .m_20702_(10)
                        .m_20717_(1)
                        .m_20712_(RL_CLONE.toString());
                ev.register(ForgeRegistries.Keys.ENTITY_TYPES, RL_CLONE, () -> CLONE);
            }
        }
        if (ev.getRegistryKey().equals(ForgeRegistries.Keys.ITEMS)) {
            if (SPAWN_EGG == null) {
                // The egg gets EonHunterReg::eggType as a supplier and not HUNTER itself, so it
                // can be built even if the item event comes before HUNTER is assigned. Both colour
                // arguments are 0xFFFFFF.
                SPAWN_EGG = new ForgeSpawnEggItem(
                        EonHunterReg::eggType,
                        0xFFFFFF,
                        0xFFFFFF,
                        new Item.Properties()
                );
                ev.register(ForgeRegistries.Keys.ITEMS, RL_EGG, () -> SPAWN_EGG);
            }
        }
    }

    /**
     * Prefers the static HUNTER field, then looks RL_HUNTER up in the Forge entity registry and
     * casts the result unchecked to a Mob type. Returns null if neither gives a type.
     */
    public static EntityType<? extends Mob> eggType() {
        EntityType<FrenziedHunter> h = HUNTER;
        if (h != null) {
            return h;
        }
        EntityType<?> t = ForgeRegistries.ENTITY_TYPES.getValue(RL_HUNTER);
        if (t != null) {
            return (EntityType<? extends Mob>) t;
        }
        return null;
    }

    @SubscribeEvent
    public static void onAttr(EntityAttributeCreationEvent ev) {
        // Attributes come from FrenziedHunter.createAttributes() and are put only when HUNTER
        // exists; head and clone get no entry here.
        if (HUNTER != null) {
            ev.put(HUNTER, FrenziedHunter.createAttributes().m_22265_());
        }
    }

    /**
     * Returns null when HEAD is not registered or creation throws (logged), so callers must check
     * the result. newClone follows the same rule for CLONE.
     */
    public static FrenziedHunterHead newHead(Level level) {
        try {
            if (HEAD == null) {
                return null;
            }
            return HEAD.m_20615_(level);
        } catch (Exception ig) {
            EonLog.swallow("EonHunterReg#2", ig);
            return null;
        }
    }

    public static FrenziedHunterClone newClone(Level level) {
        try {
            if (CLONE == null) {
                return null;
            }
            return CLONE.m_20615_(level);
        } catch (Exception ig) {
            EonLog.swallow("EonHunterReg#1", ig);
            return null;
        }
    }
}
