/*
 * Stamps a player's items through SoulTomeUtil.stamp from two Forge event handlers. onPlayerTick
 * calls stampAll once every SCAN_INTERVAL ticks, and onItemToss stamps a single tossed stack right
 * away. Both handlers return early when the player is null or when m_5776_() on m_9236_() is true.
 * No state is kept between calls.
 */
package com.weldelio.event;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.item.ItemTossEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 灵魂绑定 —— 为玩家的物品盖上灵魂印记。
 *
 * <p>每隔 20t 扫描一次玩家的以下区域：</p>
 * <ul>
 *   <li>物品栏 (main + armor + offhand)</li>
 *   <li>末影箱</li>
 * </ul>
 *
 * <p>对每个 ItemStack 调用 {@link com.weldelio.item.SoulTomeUtil#stamp} 盖章。</p>
 *
 * <p>另监听 {@link net.minecraftforge.event.entity.item.ItemTossEvent}，对玩家丢出的物品当场盖一次章。</p>
 */
@Mod.EventBusSubscriber(modid = "echo_of_nothingness", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SoulBinder {

    private SoulBinder() {}

    /**
     * Ticks between full scans. With 20, a player whose f_19797_ reads 40 is scanned (40 % 20 ==
     * 0), while readings 41 through 59 are skipped.
     */
    private static final int SCAN_INTERVAL = 20;

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Player tick events arrive in both START and END phases, so keeping only END stops a
        // qualifying tick from scanning twice.
        if (event.phase != TickEvent.Phase.END) return;
        Player player = event.player;
        if (player == null || player.m_9236_().m_5776_()) return;
        if (player.f_19797_ % SCAN_INTERVAL != 0) return;

        stampAll(player);
    }

    @SubscribeEvent
    public static void onItemToss(ItemTossEvent event) {
        // Only the stack held by the tossed entity from getEntity() is stamped, not the rest of
        // the player's items.
        Player player = event.getPlayer();
        if (player == null || player.m_9236_().m_5776_()) return;
        // 对玩家丢出的掉落物立即盖一次章
        com.weldelio.item.SoulTomeUtil.stamp(event.getEntity().m_32055_(), player);
    }

    /**
     * Every slot of the three m_150109_() lists and of the ender chest is passed to stamp, empty
     * stacks included, because no slot is filtered here.
     */
    private static void stampAll(Player player) {
        // 物品栏：主栏 + 盔甲 + 副手
        for (ItemStack stack : player.m_150109_().f_35974_) {
            com.weldelio.item.SoulTomeUtil.stamp(stack, player);
        }
        for (ItemStack stack : player.m_150109_().f_35975_) {
            com.weldelio.item.SoulTomeUtil.stamp(stack, player);
        }
        for (ItemStack stack : player.m_150109_().f_35976_) {
            com.weldelio.item.SoulTomeUtil.stamp(stack, player);
        }

        // 末影箱
        net.minecraft.world.inventory.PlayerEnderChestContainer ender = player.m_36327_();
        // Slots are read by index from 0 up to m_6643_() - 1, and each stack from m_8020_ is
        // stamped.
        for (int i = 0; i < ender.m_6643_(); i++) {
            com.weldelio.item.SoulTomeUtil.stamp(ender.m_8020_(i), player);
        }
    }
}
