/*
 * Registers five ore blocks, a block item for each, and six drop items on the mod event bus when a
 * RegisterEvent fires for the block or item registry. The ore blocks are built lazily and shared,
 * so the block registered here and the block wrapped by its block item are the same object. Each
 * ore gets a supplier that reads its drop-item field when called. That field stays null until the
 * matching drop accessor runs, which this class does during item registration. The diamond ore
 * also gets a supplier that calls faultyDiamond(). Block items exist only after item registration,
 * when they are cached for tabBlocks().
 */
package com.weldelio.registry;

import com.weldelio.block.JiranOreBlock;
import com.weldelio.item.JiranOreDropItem;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.RegisterEvent;

/**
 * Eon Ore Content — registers the Jiran ore blocks, their block items and the ore drop items.
 *
 * Marker: EONC177OREREG
 */
@Mod.EventBusSubscriber(modid = "echo_of_nothingness", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class EonOreContent {

    public static final String EON_C116_ORE_REG = "EONC177OREREG";
    private EonOreContent() {}

    /**
     * Builds an id in the mod namespace; an ore block and its block item use the same path, for
     * example "jiran_coal_ore".
     */
    private static ResourceLocation rl(String p) { return new ResourceLocation("echo_of_nothingness", p); }

    /** Lazy holders — instances are created on first access. */
    public static volatile Item JIRAN_COAL, JIRAN_IRON, JIRAN_GOLD, JIRAN_DIAMOND, JIRAN_EMERALD, FAULTY_DIAMOND;

    /** The one shared stone-ore property profile. */
    private static BlockBehaviour.Properties oreProps() {
        // Each call returns a fresh Properties chain, so no two ores share one instance; the sound
        // type is passed through JiranOreBlock.eonSound116 before it is set.
        return BlockBehaviour.Properties.m_284310_()
                .m_284180_(MapColor.f_283875_)
                .m_60913_(6.0F, 6.0F)
                .m_60918_(JiranOreBlock.eonSound116(SoundType.f_56742_))
                .m_60999_();
    }
    /** Each ore resolves its drop item (and the diamond ore its faulty diamond) deferred. */
    private static volatile JiranOreBlock coalOre, ironOre, goldOre, diamondOre, emeraldOre;
    /**
     * Double-checked locking: the volatile field is read into a local, then read again under the
     * class lock, so racing first callers still get one block. The supplier reads JIRAN_COAL when
     * called, not now. A null third argument means this ore has no extra drop.
     */
    public static JiranOreBlock coalOre() { JiranOreBlock b = coalOre; if (b == null) { synchronized (EonOreContent.class) { b = coalOre; if (b == null) { b = new JiranOreBlock(oreProps(), () -> JIRAN_COAL, null); coalOre = b; } } } return b; }
    public static JiranOreBlock ironOre() { JiranOreBlock b = ironOre; if (b == null) { synchronized (EonOreContent.class) { b = ironOre; if (b == null) { b = new JiranOreBlock(oreProps(), () -> JIRAN_IRON, null); ironOre = b; } } } return b; }
    public static JiranOreBlock goldOre() { JiranOreBlock b = goldOre; if (b == null) { synchronized (EonOreContent.class) { b = goldOre; if (b == null) { b = new JiranOreBlock(oreProps(), () -> JIRAN_GOLD, null); goldOre = b; } } } return b; }
    /**
     * Only this ore gets a second supplier; it goes through faultyDiamond(), so the faulty diamond
     * is created on demand if it does not exist yet.
     */
    public static JiranOreBlock diamondOre() { JiranOreBlock b = diamondOre; if (b == null) { synchronized (EonOreContent.class) { b = diamondOre; if (b == null) { b = new JiranOreBlock(oreProps(), () -> JIRAN_DIAMOND, () -> faultyDiamond()); diamondOre = b; } } } return b; }
    public static JiranOreBlock emeraldOre() { JiranOreBlock b = emeraldOre; if (b == null) { synchronized (EonOreContent.class) { b = emeraldOre; if (b == null) { b = new JiranOreBlock(oreProps(), () -> JIRAN_EMERALD, null); emeraldOre = b; } } } return b; }

    /** Drop items, built on first access. */
    public static Item jiranCoal()  { if (JIRAN_COAL == null) JIRAN_COAL = new JiranOreDropItem(new Item.Properties(), () -> Items.f_42413_); return JIRAN_COAL; }
    /**
     * Each drop item wraps a supplier of a vanilla item and is created on the first call; in this
     * class that first call happens during item registration.
     */
    public static Item jiranIron()  { if (JIRAN_IRON == null) JIRAN_IRON = new JiranOreDropItem(new Item.Properties(), () -> Items.f_151050_); return JIRAN_IRON; }
    public static Item jiranGold()  { if (JIRAN_GOLD == null) JIRAN_GOLD = new JiranOreDropItem(new Item.Properties(), () -> Items.f_151053_); return JIRAN_GOLD; }
    public static Item jiranDiamond(){ if (JIRAN_DIAMOND == null) JIRAN_DIAMOND = new JiranOreDropItem(new Item.Properties(), () -> Items.f_42415_); return JIRAN_DIAMOND; }
    public static Item jiranEmerald(){ if (JIRAN_EMERALD == null) JIRAN_EMERALD = new JiranOreDropItem(new Item.Properties(), () -> Items.f_42616_); return JIRAN_EMERALD; }
    /**
     * A plain Item with default properties, shared by the diamond ore's supplier and the registry
     * entry.
     */
    public static Item faultyDiamond() { if (FAULTY_DIAMOND == null) FAULTY_DIAMOND = new Item(new Item.Properties()); return FAULTY_DIAMOND; }

    /** Block items cached when the item registry fires; null until then. */
    public static volatile Item JIRAN_COAL_ORE_ITEM, JIRAN_IRON_ORE_ITEM, JIRAN_GOLD_ORE_ITEM, JIRAN_DIAMOND_ORE_ITEM, JIRAN_EMERALD_ORE_ITEM;

    /** Ore block items for the creative tab. */
    public static Item[] tabBlocks() {
        // The array copies the fields as they are now: all five entries are null before the item
        // registry event has run.
        return new Item[]{JIRAN_COAL_ORE_ITEM, JIRAN_IRON_ORE_ITEM, JIRAN_GOLD_ORE_ITEM, JIRAN_DIAMOND_ORE_ITEM,
            JIRAN_EMERALD_ORE_ITEM};
    }
    /** Ore drops for the creative tab. */
    public static Item[] tabItems() {
        // Each entry is null until its accessor has run at least once.
        return new Item[]{JIRAN_COAL, JIRAN_IRON, JIRAN_GOLD, JIRAN_DIAMOND, JIRAN_EMERALD, FAULTY_DIAMOND};
    }

    /**
     * RegisterEvent fires once per registry, so each branch below runs only for its own registry
     * key.
     */
    @SubscribeEvent
    public static void onRegister(RegisterEvent event) {
        if (event.getRegistryKey().equals(Registries.f_256747_)) {          // BLOCKS
            // The accessors build and cache the blocks here if nothing has asked for them earlier.
            event.register(Registries.f_256747_, helper -> {
                helper.register(rl("jiran_coal_ore"), coalOre());
                helper.register(rl("jiran_iron_ore"), ironOre());
                helper.register(rl("jiran_gold_ore"), goldOre());
                helper.register(rl("jiran_diamond_ore"), diamondOre());
                helper.register(rl("jiran_emerald_ore"), emeraldOre());
            });
        }
        if (event.getRegistryKey().equals(Registries.f_256913_)) {          // ITEMS
            event.register(Registries.f_256913_, helper -> {
                // Each block item wraps the cached ore and is stored in its static field before it
                // is registered, so tabBlocks() sees the same instance that went into the
                // registry.
                Item bi = new BlockItem(coalOre(), new Item.Properties());
                JIRAN_COAL_ORE_ITEM = bi;
                helper.register(rl("jiran_coal_ore"), bi);
                Item bi2 = new BlockItem(ironOre(), new Item.Properties());
                JIRAN_IRON_ORE_ITEM = bi2;
                helper.register(rl("jiran_iron_ore"), bi2);
                Item bi3 = new BlockItem(goldOre(), new Item.Properties());
                JIRAN_GOLD_ORE_ITEM = bi3;
                helper.register(rl("jiran_gold_ore"), bi3);
                Item bi4 = new BlockItem(diamondOre(), new Item.Properties());
                JIRAN_DIAMOND_ORE_ITEM = bi4;
                helper.register(rl("jiran_diamond_ore"), bi4);
                Item bi5 = new BlockItem(emeraldOre(), new Item.Properties());
                JIRAN_EMERALD_ORE_ITEM = bi5;
                helper.register(rl("jiran_emerald_ore"), bi5);
                // These calls create the drop items if they do not exist yet, and from then on the
                // ore suppliers return real items instead of null.
                helper.register(rl("jiran_coal"), jiranCoal());
                // The iron drop is registered under the path "hushrot_iron".
                helper.register(rl("hushrot_iron"), jiranIron());
                helper.register(rl("jiran_gold"), jiranGold());
                helper.register(rl("jiran_diamond"), jiranDiamond());
                helper.register(rl("jiran_emerald"), jiranEmerald());
                helper.register(rl("faulty_diamond"), faultyDiamond());
            });
        }
    }
}
