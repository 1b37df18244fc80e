/*
 * Chargeable throwable. Using it starts a hold with a bow pose and a 72000-tick limit; each held
 * tick gives charge feedback, and letting go throws a HolyGrenadeEntity. Charge is always 72000
 * minus the remaining use time, so all three overrides count the same way. Releases under 10 ticks
 * do nothing. Longer ones map charge linearly to a throw speed from 0.9 up to 2.4, reached at 60
 * ticks, and spend one grenade unless the player's f_35937_ flag is set.
 */
package com.weldelio.item;

import com.weldelio.entity.HolyGrenadeEntity;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

/**
 * 神圣手雷：蓄力释放，见 HolyGrenadeEntity。
 */
public class HolyHandGrenadeItem extends Item {

    /**
     * Shorter holds are cancelled throws and keep the item.
     */
    public static final int MIN_CHARGE_TICKS = 10;
    public static final int FULL_CHARGE_TICKS = 60;
    public static final float MIN_THROW_SPEED = 0.9F;
    public static final float MAX_THROW_SPEED = 2.4F;

    public HolyHandGrenadeItem(Properties properties) {
        super(properties);
    }

    @Override
    public Component m_7626_(ItemStack stack) {
        // The display name is the translated description id, shown in gold.
        return Component.m_237115_(this.m_5671_(stack)).m_130940_(ChatFormatting.GOLD);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("item.echo_of_nothingness.holy_hand_grenade.desc1")
                .m_130940_(ChatFormatting.YELLOW));
        tooltip.add(Component.m_237115_("item.echo_of_nothingness.holy_hand_grenade.desc2")
                .m_130944_(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
    }

    @Override public UseAnim m_6164_(ItemStack s) { return UseAnim.BOW; }
    @Override public int m_8105_(ItemStack s) { return 72000; }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // Only starts the hold and returns the stack unchanged; the throw and the stack shrink
        // happen on release.
        player.m_6672_(hand);
        return InteractionResultHolder.m_19096_(player.m_21120_(hand));
    }

    @Override
    public void m_5929_(Level level, LivingEntity living, ItemStack stack, int remainingUseDuration) {
        int charged = this.m_8105_(stack) - remainingUseDuration;
        if (level.f_46443_) {
            // On the client a click plays every 10 ticks up to full charge, with pitch rising
            // linearly: at 30 ticks it is 0.6 + 0.5 * 0.8 = 1.0, and at 60 ticks it is 1.4.
            if (charged > 0 && charged <= FULL_CHARGE_TICKS && charged % 10 == 0) {
                float pitch = 0.6F + ((float) charged / (float) FULL_CHARGE_TICKS) * 0.8F;
                living.m_5496_(SoundEvents.f_11871_, 0.7F, pitch);
            }
        } else if (charged == FULL_CHARGE_TICKS) {
            level.m_6263_(null, living.m_20185_(), living.m_20186_(), living.m_20189_(),
                    SoundEvents.f_11700_, SoundSource.PLAYERS, 1.0F, 1.6F);
        }
    }

    @Override
    public void m_5551_(ItemStack stack, Level level, LivingEntity living, int remainingUseDuration) {
        if (!(living instanceof Player player)) return;
        int charged = this.m_8105_(stack) - remainingUseDuration;
        if (charged < MIN_CHARGE_TICKS) return;
        // Progress is clamped to 0..1 over the span from 10 to 60 ticks. For example, 35 ticks
        // gives (35 - 10) / 50 = 0.5 and a speed of 0.9 + 1.5 * 0.5 = 1.65, and any hold of 60
        // ticks or more gives 2.4.
        float progress = Mth.m_14036_(
                (float) (charged - MIN_CHARGE_TICKS) / (float) (FULL_CHARGE_TICKS - MIN_CHARGE_TICKS),
                0.0F, 1.0F);
        float speed = MIN_THROW_SPEED + (MAX_THROW_SPEED - MIN_THROW_SPEED) * progress;
        if (!level.f_46443_) {
            HolyGrenadeEntity grenade = new HolyGrenadeEntity(level, player);
            // Aims along the player's pitch and yaw with speed from the charge and an inaccuracy
            // of 1.0.
            grenade.m_37251_(player, player.m_146909_(), player.m_146908_(), 0.0F, speed, 1.0F);
            level.m_7967_(grenade);
            // The throw sound's pitch rises from 0.9 to 1.3 with progress.
            level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_12473_, SoundSource.PLAYERS, 0.7F, 0.9F + progress * 0.4F);
            if (!player.m_150110_().f_35937_) {
                stack.m_41774_(1);
            }
        }
    }
}
