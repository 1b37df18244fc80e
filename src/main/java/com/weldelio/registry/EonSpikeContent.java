/*
 * Creates and registers the spike block, the falling spike entity type and six items during
 * Forge's mod-bus registry events, and exposes them through static fields and getters.
 * RegisterEvent fires once per registry, and each branch of onRegister matches one registry key
 * and builds its objects inside the register callback. Each object is stored in its static field
 * before it is registered. The block is built lazily through spikeBlock, so the block branch and
 * the spike item share one instance. Until the matching event has run, the entity and item fields,
 * and the getters that read them, return null.
 */
package com.weldelio.registry;

import com.weldelio.block.JiranSpikeBlock;
import com.weldelio.entity.EonSpikeFallingEntity;
import com.weldelio.item.EonFoodItem;
import com.weldelio.item.JiranSpikeItem;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.RegisterEvent;

@Mod.EventBusSubscriber(modid = "echo_of_nothingness", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class EonSpikeContent {

    public static final String EON_C61_TAG = "EONC177JARTAG";

    private EonSpikeContent() {
    }

    /**
     * Builds an id in the echo_of_nothingness namespace. The block and the spike item both use the
     * path jiran_spike, which works because they sit in different registries.
     */
    private static ResourceLocation rl(String path) {
        return new ResourceLocation("echo_of_nothingness", path);
    }

    /**
     * Holds the one spike block instance. It stays null until spikeBlock first runs.
     */
    private static JiranSpikeBlock spike;
    /**
     * Double-checked lazy creation. The first caller builds the block while holding the class
     * lock, and later callers return the cached instance without locking. Both the block
     * registration and the spike item constructor call this method, so the item is bound to the
     * very block that was registered.
     */
    public static JiranSpikeBlock spikeBlock() {
        JiranSpikeBlock b = spike;
        if (b == null) {
            synchronized (EonSpikeContent.class) {
                b = spike;
                if (b == null) {
                    // Only one block is ever built, so any change to this property chain changes
                    // the block that every caller receives.
                    b = new JiranSpikeBlock(BlockBehaviour.Properties.m_284310_()
                            .m_284180_(MapColor.f_283889_)
                            .m_60913_(3.0F, 5.0F)
                            .m_60918_(SoundType.f_154662_)
                            .m_60955_()
                            .m_60988_()
                            .m_60999_());
                    spike = b;
                }
            }
        }
        return b;
    }

    // Falling spike entity.
    public static volatile EntityType<EonSpikeFallingEntity> ENTITY;

    /**
     * Returns null until the entity-type registry callback has assigned ENTITY.
     */
    public static EntityType<EonSpikeFallingEntity> eonFallingType() {
        return ENTITY;
    }

    // Items, created when the item registry event fires.
    public static volatile Item SPIKE_ITEM;
    public static volatile Item VISCERA_ITEM;
    public static volatile Item COOKED_VISCERA_ITEM;
    public static volatile Item CUT_TENTACLE_ITEM;
    public static volatile Item COOKED_TENTACLE_ITEM;
    public static volatile Item STEW_ITEM;

    public static Item spikeItem() {
        return SPIKE_ITEM;
    }

    public static Item visceraItem() {
        return VISCERA_ITEM;
    }

    public static Item cutTentacleItem() {
        return CUT_TENTACLE_ITEM;
    }

    /**
     * Builds a new array on each call, in this fixed order, from the five food items only; the
     * spike item is not included. Any entry is null if this runs before the item registry event.
     */
    public static Item[] tabItems() {
        return new Item[] {
                VISCERA_ITEM,
                COOKED_VISCERA_ITEM,
                CUT_TENTACLE_ITEM,
                COOKED_TENTACLE_ITEM,
                STEW_ITEM
        };
    }

    @SubscribeEvent
    public static void onRegister(RegisterEvent event) {
        // Spike block.
        if (event.getRegistryKey().equals(Registries.f_256747_)) {
            event.register(Registries.f_256747_, helper -> {
                Block blk = spikeBlock();
                helper.register(rl("jiran_spike"), blk);
            });
        }

        // Entity type.
        if (event.getRegistryKey().equals(Registries.f_256939_)) {
            event.register(Registries.f_256939_, helper -> {
                // The type is built inside the callback, so it exists only once the entity
                // registry is open. The id string given to the builder matches the registry path
                // eon_spike_falling.
                EntityType<EonSpikeFallingEntity> t = EntityType.Builder.<EonSpikeFallingEntity>m_20704_(EonSpikeFallingEntity::new, MobCategory.MISC)
                        .m_20699_(0.6f, 0.6f)
                        .m_20702_(16)
                        .m_20717_(1)
                        .m_20712_("eon_spike_falling");
                // Assigned before registering, so eonFallingType returns this instance from this
                // point on.
                ENTITY = t;
                helper.register(rl("eon_spike_falling"), t);
            });
        }

        if (event.getRegistryKey().equals(Registries.f_256913_)) {
            event.register(Registries.f_256913_, helper -> {
                // Spike item
                Item spikeIt = new JiranSpikeItem(spikeBlock(), new Item.Properties());
                SPIKE_ITEM = spikeIt;
                helper.register(rl("jiran_spike"), spikeIt);

                // Viscera
                Item vi = new EonFoodItem(
                        new Item.Properties().m_41489_(food(4, 0.625f)),
                        "item.echo_of_nothingness.jiran_viscera.tooltip",
                        2,
                        200,
                        new MobEffectInstance(MobEffects.f_19613_, 200, 1),
                        new MobEffectInstance(MobEffects.f_19604_, 400, 1)
                );
                VISCERA_ITEM = vi;
                helper.register(rl("jiran_viscera"), vi);

                // Cooked viscera
                Item cv = new EonFoodItem(
                        new Item.Properties().m_41489_(food(6, 0.5f)),
                        "item.echo_of_nothingness.cooked_viscera.tooltip",
                        1,
                        200,
                        new MobEffectInstance(MobEffects.f_19606_, 600, 0),
                        new MobEffectInstance(MobEffects.f_19617_, 600, 0)
                );
                COOKED_VISCERA_ITEM = cv;
                helper.register(rl("cooked_viscera"), cv);

                // Cut tentacle
                Item ct = new EonFoodItem(
                        new Item.Properties().m_41489_(food(5, 0.6f)),
                        "item.echo_of_nothingness.cut_tentacle.tooltip",
                        2,
                        200,
                        new MobEffectInstance(MobEffects.f_19597_, 200, 1),
                        new MobEffectInstance(MobEffects.f_19613_, 400, 0)
                );
                CUT_TENTACLE_ITEM = ct;
                helper.register(rl("cut_tentacle"), ct);

                // Cooked tentacle
                Item kt = new EonFoodItem(
                        new Item.Properties().m_41489_(food(8, 0.5f)),
                        "item.echo_of_nothingness.cooked_tentacle.tooltip",
                        1,
                        200,
                        new MobEffectInstance(MobEffects.f_19600_, 600, 1),
                        new MobEffectInstance(MobEffects.f_19596_, 600, 1),
                        new MobEffectInstance(MobEffects.f_19605_, 200, 1)
                );
                COOKED_TENTACLE_ITEM = kt;
                helper.register(rl("cooked_tentacle"), kt);

                // Eerie stew (single stack, leaves a bowl)
                Item st = new EonFoodItem(
                        new Item.Properties()
                                .m_41489_(food(20, 0.5f))
                                .m_41495_(Items.f_42399_)
                                .m_41487_(1),
                        "item.echo_of_nothingness.eerie_stew.tooltip",
                        1,
                        1200,
                        new MobEffectInstance(MobEffects.f_19600_, 3600, 1),
                        new MobEffectInstance(MobEffects.f_19596_, 3600, 1),
                        new MobEffectInstance(MobEffects.f_19605_, 1200, 1),
                        new MobEffectInstance(MobEffects.f_19606_, 3600, 1),
                        new MobEffectInstance(MobEffects.f_19617_, 1200, 7)
                );
                STEW_ITEM = st;
                helper.register(rl("eerie_stew"), st);
            });
        }

    }

    /**
     * Lets each food item state only its nutrition and saturation modifier. For example, food(4,
     * 0.625f) gives viscera 4 nutrition.
     */
    private static FoodProperties food(int nutrition, float saturationMod) {
        return new FoodProperties.Builder().m_38760_(nutrition).m_38758_(saturationMod).m_38767_();
    }
}
