/*
 * Gives resource values for broken blocks and picked-up items, plus level formulas for caps, gain
 * multipliers, upgrade costs and level limits. Both value lookups first call a synchronized,
 * run-once init that fills two id-keyed tables. Blocks missing from the table fall back to a
 * per-position value from the block state, while unlisted items are worth zero. Every formula
 * clamps its input before computing, so out-of-range levels or phases give the nearest bound
 * instead of extrapolating.
 */
package com.weldelio.combat;

public final class LostEconomy {
    /**
     * 20 times 60 gives 1200 ticks.
     */
    private LostEconomy() {} public static final String EON_C126_ECO = "EONC177ECO"; public static final int UPGRADE_COOLDOWN_TICKS = 20 * 60;

    private static final java.util.Map<net.minecraft.resources.ResourceLocation, Float> BLOCK_VALUES = new java.util.HashMap<>();
    private static final java.util.Map<net.minecraft.resources.ResourceLocation, Float> ITEM_VALUES = new java.util.HashMap<>();

    /**
     * Set to true before the tables are filled; because init is synchronized, a second caller
     * waits until filling is finished.
     */
    private static boolean initialized = false;
    private static void BV(String id, float v) { BLOCK_VALUES.put(new net.minecraft.resources.ResourceLocation(id), v); } private static void IV(String id, float v) { ITEM_VALUES.put(new net.minecraft.resources.ResourceLocation(id), v); }
/**
 * Storage blocks are valued at nine times their unit, e.g. iron 45 gives 405 and gold 60 gives
 * 540. The anvils are 31 times 45, which is 1395. Emerald ores are valued at 200 while the emerald
 * item is 100.
 */
private static synchronized void init() { if (initialized) return; initialized = true; BV("minecraft:coal_ore", 30); BV("minecraft:deepslate_coal_ore", 30); BV("echo_of_nothingness:jiran_coal_ore", 30); BV("minecraft:coal_block", 270); BV("minecraft:iron_ore", 45); BV("minecraft:deepslate_iron_ore", 45); BV("echo_of_nothingness:jiran_iron_ore", 45); BV("minecraft:iron_block", 405); BV("minecraft:raw_iron_block", 405); BV("minecraft:anvil", 1395); BV("minecraft:chipped_anvil", 1395); BV("minecraft:damaged_anvil", 1395); BV("minecraft:gold_ore", 60); BV("minecraft:deepslate_gold_ore", 60); BV("minecraft:nether_gold_ore", 60); BV("echo_of_nothingness:jiran_gold_ore", 60); BV("minecraft:gold_block", 540); BV("minecraft:lapis_ore", 50); BV("minecraft:deepslate_lapis_ore", 50); BV("minecraft:lapis_block", 450); BV("minecraft:redstone_ore", 40); BV("minecraft:deepslate_redstone_ore", 40); BV("minecraft:redstone_block", 90); BV("minecraft:diamond_ore", 200); BV("minecraft:deepslate_diamond_ore", 200); BV("echo_of_nothingness:jiran_diamond_ore", 200); BV("minecraft:diamond_block", 1800); BV("minecraft:emerald_ore", 200); BV("minecraft:deepslate_emerald_ore", 200); BV("echo_of_nothingness:jiran_emerald_ore", 200); BV("minecraft:emerald_block", 900); IV("minecraft:coal", 30); IV("minecraft:charcoal", 30); IV("echo_of_nothingness:jiran_coal", 70); IV("minecraft:coal_block", 270); IV("minecraft:raw_iron", 45); IV("minecraft:iron_ingot", 45); IV("echo_of_nothingness:hushrot_iron", 80); IV("minecraft:iron_block", 405); IV("minecraft:raw_iron_block", 405); IV("minecraft:anvil", 1395); IV("minecraft:chipped_anvil", 1395); IV("minecraft:damaged_anvil", 1395); IV("minecraft:raw_gold", 60); IV("minecraft:gold_ingot", 60); IV("echo_of_nothingness:jiran_gold", 100); IV("minecraft:gold_block", 540); IV("minecraft:golden_apple", 480); IV("minecraft:enchanted_golden_apple", 3000); IV("minecraft:lapis_lazuli", 50); IV("minecraft:lapis_block", 450); IV("minecraft:redstone", 10); IV("minecraft:redstone_block", 90); IV("minecraft:diamond", 200); IV("echo_of_nothingness:jiran_diamond", 200); IV("minecraft:diamond_block", 1800); IV("minecraft:emerald", 100); IV("echo_of_nothingness:jiran_emerald", 100); IV("minecraft:emerald_block", 900); }

    /**
     * A null state or one for which m_60795_ holds is worth 0. Listed blocks return their table
     * value. Anything else returns m_60800_ for that position, and a negative result such as -1
     * becomes 0.
     */
    public static float blockBreakValue(net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos, net.minecraft.world.level.block.state.BlockState state) { init(); if (state == null || state.m_60795_()) return 0F; net.minecraft.resources.ResourceLocation id = null; id = net.minecraftforge.registries.ForgeRegistries.BLOCKS.getKey(state.m_60734_()); if (id != null) { Float v = BLOCK_VALUES.get(id); if (v != null) return v; } float h = -1F; h = state.m_60800_(level, pos); if (h < 0F) return 0F; return h; }
    /**
     * Values one unit of the item, not the stack count: 64 diamonds return 200, the same as a
     * single diamond.
     */
    public static float itemPickupValue(net.minecraft.world.item.ItemStack stack) { init(); if (stack == null || stack.m_41619_()) return 0F; net.minecraft.resources.ResourceLocation id = null; id = net.minecraftforge.registries.ForgeRegistries.ITEMS.getKey(stack.m_41720_()); if (id == null) return 0F; Float v = ITEM_VALUES.get(id); if (v == null) return 0F; return v; }
/**
 * Level 4 gives 500 + 1000 = 1500. Level 15 clamps to 10 and gives 3000, while -3 clamps to 0 and
 * gives 500.
 */
public static float resourceCap(int level) { int lvl = Math.max(0, Math.min(10, level)); return 500F + 250F * lvl; }
    /**
     * Level 3 gives 1.3, and the multiplier tops out at 2.0 at level 10.
     */
    public static float gainMultiplier(int level) { int lvl = Math.max(0, Math.min(10, level)); return 1F + 0.10F * lvl; }
/**
 * The clamp stops at 9, so current level 0 costs 300 and level 9 or higher costs 2550.
 */
public static int upgradeCost(int currentLevel) { int lvl = Math.max(0, Math.min(9, currentLevel)); return 300 + 250 * lvl; }
/**
 * Phase 2 gives 3 and phase -5 gives 0. Phase 9 or above gives 10, which the clamp would also
 * produce.
 */
public static int levelCap(int phase) { if (phase >= 9) return 10; return Math.max(0, Math.min(10, phase + 1)); }
    /**
     * Phases up to 2 start at level 0, phase 5 starts at 3, and phase 12 clamps to 10.
     */
    public static int initialLevel(int phase) { return Math.max(0, Math.min(10, phase - 2)); }
}
