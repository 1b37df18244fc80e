/*
 * Test weapon that sends every non-player living target through one purge routine. Left-clicking a
 * living non-player entity purges just that target. Right-clicking purges each living non-player
 * near the player, then sets a 20-tick cooldown, particles and a sound. The purge sanctions
 * targets that VoidCreature.isVoid claims, applies Vy2.purge with EON_PURGE, lifts the sanction
 * again if the target survives, and logs the outcome through eonLog. Both paths work only on the
 * server.
 */
package com.weldelio.item;

import com.weldelio.combat.Eradication;
import com.weldelio.combat.VoidCreature;
import com.weldelio.util.vx.Vy2;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/**
 * 神之湮灭权杖（EONC177）。
 * 左键：对命中目标造成 2147483647 真实伤害 + 2147483647 光芒伤害。
 * 右键：64 格内所有生物（除玩家）生效，剩余目标强制移除。
 */
public class AnnihilationScepterItem extends Item {

    public static final String EON_C90_SCEPTER = "EONC177SCEPTER";
    /**
     * Integer.MAX_VALUE stored as a float rounds to 2^31, that is 2147483648.
     */
    public static final float  EON_PURGE = 2147483647f;
    /**
     * The player's bounding box is grown by this amount on every axis, so the search area is a box
     * reaching 64 blocks past the player, not a sphere.
     */
    public static final double EON_RADIUS = 64.0;

    public AnnihilationScepterItem(Properties properties) {
        super(properties);
    }

    /**
     * A fixed prefix is added to every scepter message so its lines can be picked out of the
     * Eradication log.
     */
    private static void eonLog(String msg) {
        Eradication.log("[EoN-C91] " + msg);
    }

    @Override
    public boolean onLeftClickEntity(ItemStack stack, Player player, Entity entity) {
        // Players are refused with false, which leaves normal attack handling in place. On the
        // client, true is returned without purging, so only the server call does the work.
        if (entity instanceof LivingEntity target) {
            if (target instanceof Player) return false;
            if (player.m_9236_().m_5776_()) return true;
            eonPurge(player, target, "left");
            return true;
        }
        return false;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (level.m_5776_()) return InteractionResultHolder.m_19090_(stack);
        int count = 0;
        AABB box = player.m_20191_().m_82400_(EON_RADIUS);
        // The filter drops the user, entities failing m_6084_ and every Player, so the count
        // logged below equals the number of purge calls.
        List<LivingEntity> list = level.m_6443_(LivingEntity.class, box,
                entity -> entity != player && entity.m_6084_() && !(entity instanceof Player));
        for (LivingEntity target : list) {
            eonPurge(player, target, "aoe");
            count++;
        }
        // The cooldown is set after the loop, so a single use purges the whole list before further
        // uses are blocked.
        player.m_36335_().m_41524_(this, 20);
        eonLog("scepter aoe n=" + count + " r=" + EON_RADIUS);
        if (level instanceof ServerLevel serverLevel) {
            serverLevel.m_8767_(ParticleTypes.f_235898_,
                    player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(),
                    60, 2.0, 1.0, 2.0, 0.05);
        }
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_215771_, player.m_5720_(), 1.0F, 0.6F);
        return InteractionResultHolder.m_19090_(stack);
    }

    /**
     * Targets outside a ServerLevel or already flagged removed are skipped. The sanction goes on
     * before the damage and is cleared only if a void target is still alive and not removed
     * afterwards, so it stays only on targets the purge finished.
     */
    private static void eonPurge(Player player, LivingEntity target, String via) {
        if (!(target.m_9236_() instanceof ServerLevel)) return;
        boolean removed = false;
        removed = target.m_213877_();
        if (removed) return;
        boolean ours = false;
        ours = VoidCreature.isVoid(target);
        if (ours) Eradication.sanction(target);
        float before = 0f;
        // Health is read before the purge so the log line shows what the hit had to overcome next
        // to whether it landed.
        before = target.m_21223_();
        boolean hit = false;
        hit = Vy2.purge(target, EON_PURGE);
        boolean stillAfter = false;
        stillAfter = target.m_6084_() && !target.m_213877_();
        if (stillAfter && ours) {
            Eradication.clearSanction(target);
        }
        eonLog("scepter purge via=" + via + " cls=" + target.getClass().getName()
                + " before=" + before
                + " hit=" + hit
                + " stillAlive=" + stillAfter);
        // Particles are centred at half the target's height: 24 of them, spread 0.4 blocks on each
        // axis.
        if (target.m_9236_() instanceof ServerLevel serverLevel) {
            serverLevel.m_8767_(ParticleTypes.f_235898_,
                    target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5, target.m_20189_(),
                    24, 0.4, 0.4, 0.4, 0.05);
        }
    }

    @Override
    public boolean m_5812_(ItemStack stack) { return true; }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237113_("左键：对命中目标造成 2147483647 真实伤害 + 2147483647 光芒伤害").m_130940_(ChatFormatting.LIGHT_PURPLE));
        tooltip.add(Component.m_237113_("右键：对半径 64 格内所有生物（不含玩家）生效，残余目标强制移除").m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237113_("EONC177 测试工具").m_130940_(ChatFormatting.DARK_GRAY));
    }
}
