// Stand-in for Minecraft's net.minecraft.world.item.context.UseOnContext.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

public class UseOnContext {
    final Player player;
    final InteractionHand hand;
    final BlockHitResult hitResult;
    final Level level;
    final ItemStack itemStack;

    public UseOnContext(Player player, InteractionHand hand, BlockHitResult hit) { this(player.m_9236_(), player, hand, player.m_21120_(hand), hit); }

    protected UseOnContext(Level level, Player player, InteractionHand hand, ItemStack stack, BlockHitResult hit) {
        this.player = player; this.hand = hand; this.hitResult = hit; this.level = level; this.itemStack = stack;
    }

    public BlockPos m_8083_() { return hitResult.m_82425_(); }
    public BlockPos getClickedPos() { return m_8083_(); }
    public Direction m_43719_() { return hitResult.m_82434_(); }
    public ItemStack m_43722_() { return itemStack; }
    public Player m_43723_() { return player; }
    public Level m_43725_() { return level; }
    public Level getLevel() { return m_43725_(); }
    public float m_7074_() { return player == null ? 0.0F : player.m_146908_(); }

    // The horizontal direction the player faces.
    public Direction m_8125_() {
        if (player == null) return Direction.NORTH;
        int q = (int) Math.floor(player.m_146908_() / 90.0F + 0.5F) & 3;
        return new Direction[]{Direction.SOUTH, Direction.WEST, Direction.NORTH, Direction.EAST}[q];
    }
}
