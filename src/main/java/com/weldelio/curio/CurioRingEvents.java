/*
 * Applies the combined effects of equipped Curio items during three Forge events: break speed,
 * harvest checks and target changes. Each handler calls collect, which scans the player's Curio
 * inventory and merges every ICurioItem stack into one RingStats. collect returns null when
 * nothing would change, so the handlers can exit early. Mining multipliers compound across items,
 * and each flag is true if any item grants it.
 */
package com.weldelio.curio;

import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.monster.piglin.Piglin;
import net.minecraft.world.entity.monster.piglin.PiglinBrute;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Event handlers that apply ring effects: bonus mining speed, bare-hand tool mining,
 * and Piglin neutrality.
 */
@Mod.EventBusSubscriber(modid = "echo_of_nothingness")
public final class CurioRingEvents {
    private CurioRingEvents() {
    }

    /**
     * The minimum speed given to bare-hand-eligible blocks, set before the ring multiplier is
     * applied.
     */
    private static final float WOOD_TOOL_SPEED = 2.0f;

    // ── Mining Speed & Bare Hand ───────────────────────────────────

    private record RingStats(float miningSpeed, boolean bareHandTool,
                             boolean pacifiesPiglins) {
    }

    @SubscribeEvent
    public static void onBreakSpeed(PlayerEvent.BreakSpeed event) {
        Player player = event.getEntity();
        if (player == null) {
            return;
        }
        RingStats stats = collect(player);
        if (stats == null) {
            return;
        }

        float speed = event.getNewSpeed();

        // The floor is applied before the multiplier, so the multiplier also scales it. With speed
        // 1, bare hand and a product of 1.15, the speed goes 1 → 2 → 2.3.
        if (stats.bareHandTool() && isWoodTierMineable(event.getState())) {
            speed = Math.max(speed, WOOD_TOOL_SPEED);
        }

        if (stats.miningSpeed() > 1.0f) {
            speed *= stats.miningSpeed();
        }

        event.setNewSpeed(speed);
    }

    @SubscribeEvent
    public static void onHarvestCheck(PlayerEvent.HarvestCheck event) {
        Player player = event.getEntity();
        if (player == null) {
            return;
        }
        RingStats stats = collect(player);
        if (stats == null) {
            return;
        }

        // This only ever grants harvesting. It never sets the result to false, so other outcomes
        // are left as they were.
        if (stats.bareHandTool() && isWoodTierMineable(event.getTargetBlock())) {
            event.setCanHarvest(true);
        }
    }

    // ── Piglin Neutrality ──────────────────────────────────────────

    @SubscribeEvent
    public static void onLivingChangeTarget(LivingChangeTargetEvent event) {
        if (!(event.getEntity() instanceof Piglin) &&
                !(event.getEntity() instanceof PiglinBrute)) {
            return;
        }
        // Only player targets are checked. Canceling the event keeps the Piglin or Piglin Brute
        // from switching to that player.
        if (!(event.getNewTarget() instanceof Player player)) {
            return;
        }

        RingStats stats = collect(player);
        if (stats != null && stats.pacifiesPiglins()) {
            event.setCanceled(true);
        }
    }

    // ── Helpers ────────────────────────────────────────────────────

    private static boolean isWoodTierMineable(BlockState state) {
        // A block qualifies only if it has at least one of the first three tags and none of the
        // last three.
        if (state == null) {
            return false;
        }
        boolean isToolBlock = state.m_204336_(BlockTags.f_144282_)
                || state.m_204336_(BlockTags.f_144280_)
                || state.m_204336_(BlockTags.f_144283_);
        if (!isToolBlock) {
            return false;
        }
        return !state.m_204336_(BlockTags.f_144286_)
                && !state.m_204336_(BlockTags.f_144285_)
                && !state.m_204336_(BlockTags.f_144284_);
    }

    private static RingStats collect(Player player) {
        ICurioInventory inv = CurioCapability.get(player);
        if (inv == null || inv.isEmpty()) {
            return null;
        }

        // Multipliers compound. For example, items with 1.05 and 1.10 together give 1.155.
        float speed = 1.0f;
        boolean bare = false;
        boolean piglin = false;
        for (int i = 0; i < inv.getSlots(); i++) {
            ItemStack stack = inv.getStackInSlot(i);
            if (!stack.m_41619_() && stack.m_41720_() instanceof ICurioItem ci) {
                speed *= ci.miningSpeedMultiplier(stack);
                bare |= ci.grantsBareHandTool(stack);
                piglin |= ci.pacifiesPiglins(stack);
            }
        }
        // Returning null means no effect at all, which lets every handler skip its work.
        if (speed <= 1.0f && !bare && !piglin) {
            return null;
        }
        return new RingStats(speed, bare, piglin);
    }
}
