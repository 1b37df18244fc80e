/*
 * Declares the mod's blocks, their block items and its block entity types as deferred registry
 * entries under the echo_of_nothingness namespace, and register() hands all three registers to the
 * mod event bus. Each entry is a supplier, so no block, item or block entity type is built while
 * the class initialises. They are built only when Forge fires each registry's registration, and
 * blocks come before items and block entity types. That order is what lets the item and block
 * entity suppliers call get() on the block fields. The SoundType constants are the exception: they
 * are built eagerly during class init and shared by several blocks. covered329 turns an integer
 * cover kind back into one of the three covered block entries.
 */
package com.weldelio.registry;

import com.weldelio.block.DecayedLeavesBlock;
import com.weldelio.block.JiranBerryBushBlock;
import com.weldelio.block.JiranGrassBlock;
import com.weldelio.block.JiranInfectedBlock;
import com.weldelio.block.JiranInfectedFallingBlock;
import com.weldelio.block.JiranInfectedPillarBlock;
import com.weldelio.block.JiranVeinBlock;
import com.weldelio.block.JiranVeinBlockEntity;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Static field initialisers may not name a later field directly, so every supplier here refers
 * only to fields declared above it. The one exception is the vein block entity, which reaches
 * JIRAN_VEIN through a method.
 */
public class ModBlocks {

    /**
     * Ids registered below become echo_of_nothingness:<name>. Each block and its item use the same
     * path in different registries, so they share an id. A repeated path within one register is a
     * duplicate id.
     */
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "echo_of_nothingness");
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "echo_of_nothingness");

    // Custom sound sets (vanilla sound events, lower pitch):
    private static final SoundType JIRAN_GRASS_SOUND = new SoundType(1.0f, 0.8f,
            SoundEvents.f_11988_, SoundEvents.f_11992_, SoundEvents.f_11991_,
            SoundEvents.f_11990_, SoundEvents.f_11989_);
    /**
     * Built the same way as the grass set: volume 1.0, pitch 0.8, then the five events in break,
     * step, place, hit, fall order. Swapping two arguments swaps which action plays which sound.
     */
    private static final SoundType JIRAN_DIRT_SOUND = new SoundType(1.0f, 0.8f,
            SoundEvents.f_11993_, SoundEvents.f_11997_, SoundEvents.f_11996_,
            SoundEvents.f_11995_, SoundEvents.f_11994_);
    // Wood sound set used by jiran_log.
    private static final SoundType JIRAN_WOOD_SOUND = new SoundType(1.0f, 0.8f,
            SoundEvents.f_12630_, SoundEvents.f_12638_, SoundEvents.f_12635_,
            SoundEvents.f_12634_, SoundEvents.f_12633_);

    // ---------------- jiran ground blocks ----------------
    public static final RegistryObject<Block> JIRAN_GRASS_BLOCK = BLOCKS.register("jiran_grass_block",
            () -> new JiranGrassBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283762_)
                    .m_60913_(0.8f, 0.8f)
                    .m_60918_(JIRAN_GRASS_SOUND)
            )
    );
    /**
     * Dirt, stone, soft matter and hard matter all use JiranInfectedBlock. They differ only in the
     * properties chained here, so behaviour added to that class reaches all four.
     */
    public static final RegistryObject<Block> JIRAN_DIRT = BLOCKS.register("jiran_dirt",
            () -> new JiranInfectedBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283762_)
                    .m_60913_(0.5f, 0.5f)
                    .m_60918_(JIRAN_DIRT_SOUND)
            )
    );
    /**
     * Among the ground blocks, this is the only one built from the falling variant class, and it
     * uses a vanilla SoundType constant instead of one of the custom sets above.
     */
    public static final RegistryObject<Block> JIRAN_DUST = BLOCKS.register("jiran_dust",
            () -> new JiranInfectedFallingBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283761_)
                    .m_60913_(0.6f, 0.6f)
                    .m_60918_(SoundType.f_56746_)
            )
    );
    /**
     * The pillar variant class is used for the log, and it takes the wood sound set declared
     * above.
     */
    public static final RegistryObject<Block> JIRAN_LOG = BLOCKS.register("jiran_log",
            () -> new JiranInfectedPillarBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283825_)
                    .m_60913_(2.0f, 6.0f)
                    .m_60918_(JIRAN_WOOD_SOUND)
            )
    );
    public static final RegistryObject<Block> JIRAN_STONE = BLOCKS.register("jiran_stone",
            () -> new JiranInfectedBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283947_)
                    .m_60913_(2.0f, 10.0f)
                    .m_60918_(SoundType.f_56742_)
                    .m_60999_() // requires correct tool for drops
            )
    );

    /**
     * JIRAN_GRASS_BLOCK.get() is called inside the supplier, not in the field initialiser. The
     * RegistryObject holds no block until the block registry has been filled, which happens before
     * items are registered. The same pattern holds for every BlockItem below.
     */
    public static final RegistryObject<Item> JIRAN_GRASS_BLOCK_ITEM = ITEMS.register("jiran_grass_block",
            () -> new BlockItem(JIRAN_GRASS_BLOCK.get(), new Item.Properties()));
    public static final RegistryObject<Item> JIRAN_DIRT_ITEM = ITEMS.register("jiran_dirt",
            () -> new BlockItem(JIRAN_DIRT.get(), new Item.Properties()));
    public static final RegistryObject<Item> JIRAN_DUST_ITEM = ITEMS.register("jiran_dust",
            () -> new BlockItem(JIRAN_DUST.get(), new Item.Properties()));
    public static final RegistryObject<Item> JIRAN_LOG_ITEM = ITEMS.register("jiran_log",
            () -> new BlockItem(JIRAN_LOG.get(), new Item.Properties()));
    public static final RegistryObject<Item> JIRAN_STONE_ITEM = ITEMS.register("jiran_stone",
            () -> new BlockItem(JIRAN_STONE.get(), new Item.Properties()));

    // ---------------- plants ----------------
    public static final RegistryObject<Block> DEEP_DARK_VINE = BLOCKS.register("deep_dark_vine",
            () -> new com.weldelio.block.DeepDarkVineBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283889_)
                    .m_60913_(3.0f, 1.0f)
                    .m_60918_(SoundType.f_56715_)
                    .m_60910_()
                    .m_60955_()
            )
    );
    /**
     * Properties match DEEP_DARK_VINE and DEEP_DARK_LOTUS call for call, so the block class is the
     * only difference between the three.
     */
    public static final RegistryObject<Block> DEEP_DARK_VINE_END = BLOCKS.register("deep_dark_vine_end",
            () -> new com.weldelio.block.DeepDarkVineEndBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283889_)
                    .m_60913_(3.0f, 1.0f)
                    .m_60918_(SoundType.f_56715_)
                    .m_60910_()
                    .m_60955_()
            )
    );
    public static final RegistryObject<Block> DEEP_DARK_LOTUS = BLOCKS.register("deep_dark_lotus",
            () -> new com.weldelio.block.DeepDarkLotusBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283889_)
                    .m_60913_(3.0f, 1.0f)
                    .m_60918_(SoundType.f_56715_)
                    .m_60910_()
                    .m_60955_()
            )
    );
    public static final RegistryObject<Block> DREAMSTILL_LOTUS = BLOCKS.register("dreamstill_lotus",
            () -> new com.weldelio.block.DreamstillLotusBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283889_)
                    .m_60978_(15.0f)
                    .m_60918_(SoundType.f_56740_)
                    .m_60910_()
                    .m_60955_()
                    .m_60977_()
            )
    );
    /**
     * The XZ offset type shifts each instance sideways by an amount derived from its block
     * position. The same spot always gets the same shift, and neighbouring tufts don't line up in
     * a grid.
     */
    public static final RegistryObject<Block> SHADOW_DEVOURER_GRASS = BLOCKS.register("shadow_devourer_grass",
            // instant-break, randomly offset on XZ
            () -> new com.weldelio.block.ShadowDevourerGrassBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283889_)
                    .m_60966_()
                    .m_60918_(SoundType.f_56740_)
                    .m_60910_()
                    .m_60955_()
                    .m_222979_(BlockBehaviour.OffsetType.XZ)
            )
    );

    public static final RegistryObject<Item> DEEP_DARK_VINE_ITEM = ITEMS.register("deep_dark_vine",
            () -> new BlockItem(DEEP_DARK_VINE.get(), new Item.Properties()));
    public static final RegistryObject<Item> DEEP_DARK_VINE_END_ITEM = ITEMS.register("deep_dark_vine_end",
            () -> new BlockItem(DEEP_DARK_VINE_END.get(), new Item.Properties()));

    public static final RegistryObject<Item> DEEP_DARK_LOTUS_ITEM = ITEMS.register("deep_dark_lotus",
            () -> new BlockItem(DEEP_DARK_LOTUS.get(), new Item.Properties()));
    public static final RegistryObject<Item> DREAMSTILL_LOTUS_ITEM = ITEMS.register("dreamstill_lotus",
            () -> new BlockItem(DREAMSTILL_LOTUS.get(), new Item.Properties()));
    public static final RegistryObject<Item> SHADOW_DEVOURER_GRASS_ITEM = ITEMS.register("shadow_devourer_grass",
            () -> new BlockItem(SHADOW_DEVOURER_GRASS.get(), new Item.Properties()));

    /**
     * Uses the same XZ offset type as the shadow devourer grass. Its properties otherwise match
     * DEEP_PURPLE_LICHEN below.
     */
    public static final RegistryObject<Block> SHADOW_CONE_GRASS = BLOCKS.register("shadow_cone_grass",
            () -> new com.weldelio.block.ShadowConeGrassBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283889_)
                    .m_60913_(1.5f, 0.0f)
                    .m_60918_(SoundType.f_56757_) // SWEET_BERRY_BUSH
                    .m_60910_()
                    .m_60955_()
                    .m_60977_()
                    .m_222979_(BlockBehaviour.OffsetType.XZ)
            )
    );
    public static final RegistryObject<Item> SHADOW_CONE_GRASS_ITEM = ITEMS.register("shadow_cone_grass",
            () -> new BlockItem(SHADOW_CONE_GRASS.get(), new Item.Properties()));

    public static final RegistryObject<Block> DEEP_PURPLE_LICHEN = BLOCKS.register("deep_purple_lichen",
            () -> new com.weldelio.block.DeepPurpleLichenBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283889_)
                    .m_60913_(1.5f, 0.0f)
                    .m_60918_(SoundType.f_56757_) // SWEET_BERRY_BUSH
                    .m_60910_()
                    .m_60955_()
                    .m_60977_()
            )
    );
    public static final RegistryObject<Block> SOFT_JIRAN_MATTER = BLOCKS.register("soft_jiran_matter",
            () -> new JiranInfectedBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283762_)
                    .m_60913_(0.5f, 0.5f)
                    .m_60918_(SoundType.f_56750_))
    );
    /**
     * The chained properties are the same as JIRAN_STONE's, call for call; only the id differs.
     */
    public static final RegistryObject<Block> HARD_JIRAN_MATTER = BLOCKS.register("hard_jiran_matter",
            () -> new JiranInfectedBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283947_)
                    .m_60913_(2.0f, 10.0f)
                    .m_60918_(SoundType.f_56742_)
                    .m_60999_())
    );
    public static final RegistryObject<Item> DEEP_PURPLE_LICHEN_ITEM = ITEMS.register("deep_purple_lichen",
            () -> new BlockItem(DEEP_PURPLE_LICHEN.get(), new Item.Properties()));
    public static final RegistryObject<Item> SOFT_JIRAN_MATTER_ITEM = ITEMS.register("soft_jiran_matter",
            () -> new BlockItem(SOFT_JIRAN_MATTER.get(), new Item.Properties()));
    public static final RegistryObject<Item> HARD_JIRAN_MATTER_ITEM = ITEMS.register("hard_jiran_matter",
            () -> new BlockItem(HARD_JIRAN_MATTER.get(), new Item.Properties()));

    // Covered jiran blocks; the trailing int is the cover kind (0 stone, 1 hard, 2 soft).
    public static final RegistryObject<Block> COVERED_JIRAN_STONE = BLOCKS.register("covered_jiran_stone",
            () -> new com.weldelio.block.JiranCoveredMatterBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283947_)
                    .m_60913_(2.0f, 10.0f)
                    .m_60918_(SoundType.f_56742_)
                    .m_60999_()
                    .m_60977_(), 0)
    );
    /**
     * Kind 1 has to agree with covered329, which maps 1 back to this field. Changing the number on
     * one side alone would make covered329 return a different block.
     */
    public static final RegistryObject<Block> COVERED_HARD_MATTER = BLOCKS.register("covered_hard_jiran_matter",
            () -> new com.weldelio.block.JiranCoveredMatterBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283947_)
                    .m_60913_(2.0f, 10.0f)
                    .m_60918_(SoundType.f_56742_)
                    .m_60999_()
                    .m_60977_(), 1)
    );
    /**
     * Kind 2. Unlike the other two covered blocks, this one takes the map colour and sound of
     * SOFT_JIRAN_MATTER and has no tool-requirement call, matching that block.
     */
    public static final RegistryObject<Block> COVERED_SOFT_MATTER = BLOCKS.register("covered_soft_jiran_matter",
            () -> new com.weldelio.block.JiranCoveredMatterBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283762_)
                    .m_60913_(0.8f, 0.8f)
                    .m_60918_(SoundType.f_56750_)
                    .m_60977_(), 2)
    );
    public static final RegistryObject<Item> COVERED_JIRAN_STONE_ITEM = ITEMS.register("covered_jiran_stone",
            () -> new BlockItem(COVERED_JIRAN_STONE.get(), new Item.Properties()));
    public static final RegistryObject<Item> COVERED_HARD_MATTER_ITEM = ITEMS.register("covered_hard_jiran_matter",
            () -> new BlockItem(COVERED_HARD_MATTER.get(), new Item.Properties()));
    public static final RegistryObject<Item> COVERED_SOFT_MATTER_ITEM = ITEMS.register("covered_soft_jiran_matter",
            () -> new BlockItem(COVERED_SOFT_MATTER.get(), new Item.Properties()));

    /**
     * The only item in this class that is not a BlockItem. It is still registered through ITEMS,
     * so it is built in the same item registration pass.
     */
    public static final RegistryObject<Item> DEEP_DARK_LOTUS_PETAL = ITEMS.register("deep_dark_lotus_petal",
            () -> new com.weldelio.item.LotusPetalItem(new Item.Properties()));

    // ---------------- jiran decayed leaves ----------------
    public static final RegistryObject<Block> DECAYED_LEAVES = BLOCKS.register("decayed_leaves",
            () -> new DecayedLeavesBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283915_)
                    .m_60913_(0.5f, 1.0f)
                    .m_60960_((s, w, p) -> false) // never suffocating
                    .m_60971_((s, w, p) -> false) // never view-blocking
                    .m_60918_(JIRAN_GRASS_SOUND)
                    .m_60955_()
            )
    );
    public static final RegistryObject<Item> DECAYED_LEAVES_ITEM = ITEMS.register("decayed_leaves",
            () -> new BlockItem(DECAYED_LEAVES.get(), new Item.Properties()));

    /**
     * eonMakeVeinBE reads this field inside a method, and the compiler does not check field order
     * there. Moving this declaration below VEIN_BLOCK_ENTITY would still compile, but the call
     * would see null and fail during class initialisation.
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "echo_of_nothingness");

    // Registered through eonMakeVeinBE() so its lambda may refer to JIRAN_VEIN, declared further down.
    public static final RegistryObject<BlockEntityType<com.weldelio.block.JiranVeinBlockEntity>> VEIN_BLOCK_ENTITY = eonMakeVeinBE();

    // ---------------- void growth and pupil pipe ----------------
    public static final RegistryObject<Block> VOID_CONDUITWOOD = BLOCKS.register("void_conduitwood",
            () -> new com.weldelio.block.VoidConduitWoodBlock());
    /**
     * Both blocks use no-argument constructors, so none of their properties are set in this class.
     */
    public static final RegistryObject<Block> PUPIL_PIPE = BLOCKS.register("pupil_pipe",
            () -> new com.weldelio.block.PupilPipeBlock());
    /**
     * Typed with a wildcard, unlike VEIN_BLOCK_ENTITY, so code needing the concrete entity class
     * has to cast. The only valid block is VOID_CONDUITWOOD, and the type's id void_growth differs
     * from that block's id.
     */
    public static final RegistryObject<net.minecraft.world.level.block.entity.BlockEntityType<?>> GROWTH_BE = BLOCK_ENTITIES.register("void_growth",
            () -> net.minecraft.world.level.block.entity.BlockEntityType.Builder
                    .m_155273_(com.weldelio.block.VoidGrowthBlockEntity::new, VOID_CONDUITWOOD.get())
                    .m_58966_(null));
    /**
     * Shares the path pupil_pipe with the block. That is allowed because block entity types and
     * blocks live in separate registries.
     */
    public static final RegistryObject<net.minecraft.world.level.block.entity.BlockEntityType<?>> PUPIL_PIPE_BE = BLOCK_ENTITIES.register("pupil_pipe",
            () -> net.minecraft.world.level.block.entity.BlockEntityType.Builder
                    .m_155273_(com.weldelio.block.PupilPipeBlockEntity::new, PUPIL_PIPE.get())
                    .m_58966_(null));

    // ---------------- hushrot ----------------
    public static final RegistryObject<Block> HUSHROT_PLANK = BLOCKS.register("hushrot_plank",
            () -> new com.weldelio.block.HushrotPlankBlock());
    /**
     * Slab and stairs, like the plank, take no properties here.
     */
    public static final RegistryObject<Block> HUSHROT_SLAB = BLOCKS.register("hushrot_slab",
            () -> new com.weldelio.block.HushrotSlabBlock());
    public static final RegistryObject<Block> HUSHROT_STAIRS = BLOCKS.register("hushrot_stairs",
            () -> new com.weldelio.block.HushrotStairsBlock());

    // ---------------- jiran vein ----------------
    public static final RegistryObject<Block> JIRAN_VEIN = BLOCKS.register("jiran_vein",
            () -> new JiranVeinBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283889_)
                    .m_60913_(20.0f, 1200.0f)
                    .m_60918_(SoundType.f_56760_)
                    .m_60910_()
                    .m_60955_()
            )
    );
    /**
     * JIRAN_VEIN is declared after VEIN_BLOCK_ENTITY. Its item and its block entity's supplier
     * both resolve it only through get() during registration.
     */
    public static final RegistryObject<Item> JIRAN_VEIN_ITEM = ITEMS.register("jiran_vein",
            () -> new BlockItem(JIRAN_VEIN.get(), new Item.Properties()));

    // ---------------- berry bush: unripe and ripe as two separate blocks ----------------
    public static final RegistryObject<Block> JIRAN_BERRY_BUSH = BLOCKS.register("jiran_berry_bush",
            () -> new JiranBerryBushBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283889_)
                    .m_60913_(0.6f, 0.6f)
                    .m_60918_(SoundType.f_56757_) // SWEET_BERRY_BUSH
                    .m_60910_()
                    .m_60955_()
                    .m_60977_(), false)
    );
    /**
     * Properties match the unripe bush exactly, so the trailing boolean passed to
     * JiranBerryBushBlock is the only difference between the two registered blocks.
     */
    public static final RegistryObject<Block> JIRAN_BERRY_BUSH_RIPE = BLOCKS.register("jiran_berry_bush_ripe",
            () -> new JiranBerryBushBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283889_)
                    .m_60913_(0.6f, 0.6f)
                    .m_60918_(SoundType.f_56757_)
                    .m_60910_()
                    .m_60955_()
                    .m_60977_(), true)
    );
    /**
     * Each bush stage has its own item, so the ripe item places JIRAN_BERRY_BUSH_RIPE directly,
     * without going through the unripe block.
     */
    public static final RegistryObject<Item> JIRAN_BERRY_BUSH_ITEM = ITEMS.register("jiran_berry_bush",
            () -> new BlockItem(JIRAN_BERRY_BUSH.get(), new Item.Properties()));
    public static final RegistryObject<Item> JIRAN_BERRY_BUSH_RIPE_ITEM = ITEMS.register("jiran_berry_bush_ripe",
            () -> new BlockItem(JIRAN_BERRY_BUSH_RIPE.get(), new Item.Properties()));
    // cover kind 1 → hard matter, 2 → soft matter, anything else → stone
    public static RegistryObject<Block> covered329(int kind) {
        // Returns the RegistryObject, so callers still call get() after registration. Every int
        // maps to an entry, and none maps to null. For example, covered329(2) gives
        // COVERED_SOFT_MATTER, while 0, -1 or 7 all give COVERED_JIRAN_STONE.
        return kind == 1 ? COVERED_HARD_MATTER : kind == 2 ? COVERED_SOFT_MATTER : COVERED_JIRAN_STONE;
    }

    /**
     * DeferredRegister attaches its listener to the bus passed in. If this call is left out, none
     * of the entries above are registered, and get() on any of them throws.
     */
    public static void register(IEventBus bus) {
        BLOCKS.register(bus);
        ITEMS.register(bus);
        BLOCK_ENTITIES.register(bus);
    }

    /**
     * Called from VEIN_BLOCK_ENTITY's initialiser before JIRAN_VEIN has been assigned. That works
     * because the supplier reads JIRAN_VEIN only when block entity types are registered, after
     * blocks.
     */
    private static RegistryObject<BlockEntityType<JiranVeinBlockEntity>> eonMakeVeinBE() {
        return BLOCK_ENTITIES.register("jiran_vein",
                () -> BlockEntityType.Builder
                        .m_155273_(JiranVeinBlockEntity::new, JIRAN_VEIN.get())
                        .m_58966_(null));
    }
}
