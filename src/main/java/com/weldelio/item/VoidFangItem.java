/*
 * Implements a bow whose draw speeds up with a combo percentage kept on the stack, along with
 * auto-fire and tracking flags and a last-use time. A draw starts in m_7203_, which clears the
 * player's auto-shot markers and resets a stale combo. While the bow is held, m_5929_ fires on its
 * own each time the combo-adjusted full draw is reached, if auto mode is on. On release, m_5551_
 * fires one shot unless an auto shot already went off during that draw. Every shot goes through
 * fire, which spawns VoidFangArrow entities, may use ammo, grows the combo and wears the bow.
 */
package com.weldelio.item;

import com.weldelio.combat.EonRicochetHandler;
import com.weldelio.entity.VoidFangArrow;
import com.weldelio.registry.ModEnchantments;
import com.weldelio.registry.ModEntities;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ArrowItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.ForgeEventFactory;

public class VoidFangItem extends BowItem {
    public static final String EONM786 = "EONM786VF";

    public static final String TAG_AUTO = "EonVoidFangAuto";
    public static final String TAG_TRACKING = "EonVoidFangTracking";
    public static final String TAG_COMBO_PERCENT = "EonVoidFangComboPercent";
    public static final String TAG_COMBO_OLD = "EonVoidFangCombo";
    public static final String TAG_LAST_USE = "EonVoidFangLastUse";
    /**
     * TAG_AUTO_SHOT and TAG_NEXT_AUTO_SHOT are written to the player's persistent data, while the
     * other keys are written to the bow stack itself.
     */
    public static final String TAG_AUTO_SHOT = "EonVoidFangAutoShot";
    public static final String TAG_NEXT_AUTO_SHOT = "EonVoidFangNextAutoShot";

    /**
     * Each shot drawn past 0.80 pull adds this step. Under the normal cap of 215 the combo stops
     * after 15 steps (225 clamps to 215), and under the tracking cap of 150 it stops after exactly
     * 10.
     */
    public static final int COMBO_STEP_PERCENT = 15;
    public static final int COMBO_CAP_NORMAL = 215;
    public static final int COMBO_CAP_TRACKING = 150;
    public static final float COMBO_MIN_PULL = 0.8F;
    /**
     * This is 120 ticks; resetComboIfIdle clears the combo only when strictly more than this many
     * ticks have passed since the last recorded use.
     */
    public static final int COMBO_RESET_TICKS = 20 * 6;

    public static final int FULL_DRAW_TICKS = 20;
    public static final int MIN_DRAW_TICKS = 3;
    /**
     * Launch speed is pull times this value, so a full draw launches at 4.5 and half a draw at
     * 2.25.
     */
    public static final float BASE_SPEED = 4.5F;
    public static final float BASE_DAMAGE = 4.0F;
    public static final float TRUE_DAMAGE_PER_PULL = 4.0F;
    public static final float TRACKING_DAMAGE_MUL = 0.7F;
    public static final float NO_CONSUME_CHANCE = 0.66F;     // 66% chance the ammo is not consumed

    public VoidFangItem(Properties props) {
        super(props);
    }

    public static boolean autoEnabled(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        // Auto mode defaults to on: a stack with no tag, or a tag without the key, reads as
        // enabled, and only an explicit false turns it off.
        return tag == null || !tag.m_128441_(TAG_AUTO) || tag.m_128471_(TAG_AUTO);
    }

    public static void setAutoEnabled(ItemStack stack, boolean auto) {
        stack.m_41784_().m_128379_(TAG_AUTO, auto);
    }

    public static boolean tracking(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        // Tracking defaults to off; it is true only when the key is present and set.
        return tag != null && tag.m_128471_(TAG_TRACKING);
    }

    public static void setTracking(ItemStack stack, boolean tracking) {
        stack.m_41784_().m_128379_(TAG_TRACKING, tracking);
    }

    public static int comboPercent(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        if (tag == null) {
            return 0;
        }
        // The newer percent key wins whenever it is present. Either source is clamped to 0–215,
        // and the lower tracking cap is applied only later, by effectiveComboPercent.
        if (tag.m_128441_(TAG_COMBO_PERCENT)) {
            return Math.max(0, Math.min(COMBO_CAP_NORMAL, tag.m_128451_(TAG_COMBO_PERCENT)));
        }
        // Falls back to the older combo counter, stored in steps.
        if (tag.m_128441_(TAG_COMBO_OLD)) {
            // For example, a stored old value of 4 reads as 60 percent, and 20 would clamp to 215.
            return Math.max(0, Math.min(COMBO_CAP_NORMAL, tag.m_128451_(TAG_COMBO_OLD) * COMBO_STEP_PERCENT));
        }
        return 0;
    }

    public static void setComboPercent(ItemStack stack, int percent) {
        // This clamps to the normal cap even on a tracking bow; fire applies the lower tracking
        // cap before calling this.
        stack.m_41784_().m_128405_(TAG_COMBO_PERCENT, Math.max(0, Math.min(COMBO_CAP_NORMAL, percent)));
    }

    public static int comboCap(ItemStack stack) {
        return tracking(stack) ? COMBO_CAP_TRACKING : COMBO_CAP_NORMAL;
    }

    public static int effectiveComboPercent(ItemStack stack) {
        // A tracking stack with 200 stored counts as 150 here, while the stored value itself stays
        // 200.
        return Math.min(comboPercent(stack), comboCap(stack));
    }

    public static long lastUse(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        return tag == null ? 0L : tag.m_128454_(TAG_LAST_USE);
    }

    public static void markUsed(ItemStack stack, Level level) {
        if (!stack.m_41619_()) {
            // Stores the level time that lastUse returns for the idle check; empty stacks are
            // skipped.
            stack.m_41784_().m_128356_(TAG_LAST_USE, level.m_46467_());
        }
    }

    public static float speedMultiplier(ItemStack stack) {
        // For example, 60 percent gives 1.6 and the 215 maximum gives 3.15.
        return 1.0F + effectiveComboPercent(stack) / 100.0F;
    }

    public static float pullForTicks(int charge, ItemStack stack) {
        float t = Math.max(0, charge);
        float base = t * (t + 40.0F) / 1200.0F; // reaches 1.0 at 20 ticks before combo
        // Negative charges count as zero, and the quadratic base is scaled by the combo multiplier
        // and clamped to 1. For example, 10 ticks gives 10 × 50 / 1200 ≈ 0.417, which becomes ≈
        // 0.667 at a multiplier of 1.6.
        return Math.min(1.0F, base * speedMultiplier(stack));
    }

    public static int fullDrawTicks(ItemStack stack) {
        double mul = speedMultiplier(stack);
        // Solves t(t + 40)/1200 = 1/mul for t, which inverts pullForTicks. A multiplier of 1 gives
        // (−40 + 80)/2 = 20 ticks, and 1.6 gives (−40 + √4600)/2 ≈ 13.9, rounded up to 14. The
        // result is never below 1.
        double t = (-40.0 + Math.sqrt(1600.0 + 4800.0 / mul)) / 2.0;
        return Math.max(1, (int) Math.ceil(t));
    }

    public static float pullProperty(ItemStack stack, LivingEntity user) {
        // Returns zero when there is no user, when m_6117_ is false, or when the stack held in the
        // hand from m_7655_ is not this very instance (compared by reference). Charge is the full
        // use duration minus the remaining use ticks.
        if (user == null || !user.m_6117_() || user.m_21120_(user.m_7655_()) != stack) {
            return 0.0F;
        }
        int charge = stack.m_41779_() - user.m_21212_();
        return pullForTicks(charge, stack);
    }

    public static ItemStack findAmmo(Player player, ItemStack bow) {
        ItemStack offhand = player.m_21206_();
        // The search order is an arrow in the off hand, then the stack from m_36056_ when the off
        // hand holds a bow, then slots 0–8, then 9–35. The first ArrowItem found wins, and the
        // empty stack comes back when none is found.
        if (isArrow(offhand)) return offhand;

        if (player.m_21206_().m_41720_() instanceof BowItem) {
            ItemStack selected = player.m_150109_().m_36056_();
            if (isArrow(selected)) return selected;
        }

        for (int i = 0; i < 9; i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (isArrow(stack)) return stack;
        }
        for (int i = 9; i < 36; i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (isArrow(stack)) return stack;
        }
        return ItemStack.f_41583_;
    }

    private static boolean isArrow(ItemStack stack) {
        return !stack.m_41619_() && stack.m_41720_() instanceof ArrowItem;
    }

    public static boolean hasAmmo(Player player, ItemStack bow) {
        // Returns true with no ammo at all when the ability flag that fire treats as creative is
        // set, or when the bow has the enchantment hasInfinity checks. Otherwise findAmmo must
        // find an arrow.
        return player.m_150110_().f_35937_
                || EnchantmentHelper.m_44843_(Enchantments.f_44952_, bow) > 0
                || !findAmmo(player, bow).m_41619_();
    }

    private static boolean hasInfinity(ItemStack stack) {
        return EnchantmentHelper.m_44843_(Enchantments.f_44952_, stack) > 0;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        boolean hasAmmo = hasAmmo(player, stack);

        // A non-null result from the Forge nock event replaces the normal handling entirely,
        // including the no-ammo failure below.
        InteractionResultHolder<ItemStack> ret = ForgeEventFactory.onArrowNock(stack, level, player, hand, hasAmmo);
        if (ret != null) return ret;
        if (!hasAmmo) return InteractionResultHolder.m_19100_(stack);

        if (!level.f_46443_) {
            player.getPersistentData().m_128473_(TAG_AUTO_SHOT);
            player.getPersistentData().m_128473_(TAG_NEXT_AUTO_SHOT);
            // The idle reset must run before markUsed, because markUsed sets the last use to now
            // and would make the gap zero. Clearing the auto-shot markers first stops a flag left
            // from an earlier draw from suppressing this draw's release shot.
            resetComboIfIdle(stack, level);
            markUsed(stack, level);
        }
        player.m_6672_(hand);
        return InteractionResultHolder.m_19096_(stack);
    }

    @Override
    public void m_5929_(Level level, LivingEntity user, ItemStack stack, int remainingUse) {
        if (level.f_46443_) return;
        // Refreshing the last-use time every 20 ticks during a long draw keeps resetComboIfIdle,
        // which m_6883_ also calls, from wiping the combo while the bow is being drawn.
        if (level.m_46467_() % 20L == 0L) markUsed(stack, level);
        if (!(user instanceof ServerPlayer player) || !autoEnabled(stack)) return;

        int charge = m_8105_(stack) - remainingUse;
        // Auto fire waits for the combo-adjusted full draw, for example 14 ticks at 60 percent,
        // and for ammo to be available.
        if (charge < fullDrawTicks(stack) || !hasAmmo(player, stack)) return;
        long now = level.m_46467_();
        // Shots are spaced by the next-shot time kept in the player's data. After a successful
        // shot that time is set one full draw ahead, computed after fire has raised the combo. The
        // flag tells m_5551_ that this draw has already fired.
        if (now < player.getPersistentData().m_128454_(TAG_NEXT_AUTO_SHOT)) return;
        if (fire(player, stack, 1.0F)) {
            player.getPersistentData().m_128379_(TAG_AUTO_SHOT, true);
            player.getPersistentData().m_128356_(TAG_NEXT_AUTO_SHOT, now + Math.max(1, fullDrawTicks(stack)));
        }
    }

    @Override
    public void m_5551_(ItemStack stack, Level level, LivingEntity user, int timeLeft) {
        if (!(user instanceof Player player)) return;
        int charge = m_8105_(stack) - timeLeft;
        if (charge <= 0) return;

        boolean creative = player.m_150110_().f_35937_;
        boolean infinity = hasInfinity(stack);
        ItemStack ammo = findAmmo(player, stack);
        boolean hasAmmo = creative || infinity || !ammo.m_41619_();
        int eventCharge = ForgeEventFactory.onArrowLoose(stack, level, player, charge, hasAmmo);
        // A negative charge from the Forge loose event cancels the shot; any other value replaces
        // the computed charge.
        if (eventCharge < 0) return;
        charge = eventCharge;

        // Draws under 3 ticks do nothing. At 3 ticks with no combo the pull would only be 3 × 43 /
        // 1200 ≈ 0.11.
        if (!hasAmmo || charge < MIN_DRAW_TICKS) return;
        float pull = pullForTicks(charge, stack);
        if (pull <= 0.0F) return;
        if (!level.f_46443_) {
            player.getPersistentData().m_128473_(TAG_NEXT_AUTO_SHOT);
            // If auto fire already shot during this draw, the release only clears the flag, so
            // letting go does not add another arrow.
            if (player.getPersistentData().m_128471_(TAG_AUTO_SHOT)) {
                player.getPersistentData().m_128473_(TAG_AUTO_SHOT);
                return;
            }
            fire(player, stack, pull);
        }
    }

    private static boolean fire(Player player, ItemStack bow, float pull) {
        Level level = player.m_9236_();
        if (level.f_46443_ || pull <= 0.0F) return false;

        boolean creative = player.m_150110_().f_35937_;
        boolean infinity = hasInfinity(bow);
        ItemStack ammo = findAmmo(player, bow);
        // Ammo is looked up again at fire time. With neither the creative flag nor infinity, an
        // empty search stops here before any arrow spawns.
        if (!creative && !infinity && ammo.m_41619_()) return false;

        // This runs only with the creative flag or infinity set, so consume below is false and
        // this new Items.f_42412_ stack is never shrunk.
        if (ammo.m_41619_()) {
            ammo = new ItemStack(Items.f_42412_);
        }

        // Ammo is used only when a roll in [0, 1) is at least 0.66, so about one shot in three
        // takes an arrow. However many arrows multishot adds, the single shrink further down takes
        // at most one item.
        boolean consume = !creative && !infinity && level.f_46441_.m_188501_() >= NO_CONSUME_CHANCE;
        int power = EnchantmentHelper.m_44843_(Enchantments.f_44988_, bow);
        int punch = EnchantmentHelper.m_44843_(Enchantments.f_44989_, bow);
        int multishot = EnchantmentHelper.m_44843_(Enchantments.f_44959_, bow);
        int ricochet = EnchantmentHelper.m_44843_(ModEnchantments.RICOCHET.get(), bow);
        boolean flame = EnchantmentHelper.m_44843_(Enchantments.f_44990_, bow) > 0;
        boolean tracking = tracking(bow);

        // Power level p adds 1 + p: level 3 gives 4 + 4 = 8, or 5.6 when tracking. True damage
        // scales with pull, so a full tracking draw gives 4 × 0.7 = 2.8.
        float baseDamage = BASE_DAMAGE + (power > 0 ? 1.0F + power : 0.0F);
        if (tracking) baseDamage *= TRACKING_DAMAGE_MUL;
        float trueDamage = TRUE_DAMAGE_PER_PULL * pull;
        if (tracking) trueDamage *= TRACKING_DAMAGE_MUL;

        MobEffectInstance strength = player.m_21124_(MobEffects.f_19600_);
        if (strength != null) {
            // Strength amplifier a multiplies only the true damage by 1 + 0.1(a + 1); for example,
            // amplifier 1 gives ×1.2.
            trueDamage *= 1.0F + 0.10F * (strength.m_19564_() + 1);
        }

        spawnArrow(level, player, ammo, pull, baseDamage, trueDamage, tracking, punch, flame, false, ricochet);
        // One main arrow always spawns, and each multishot level adds one extra arrow, so level 1
        // fires two.
        if (multishot > 0) {
            // Extra multishot arrows deal a reduced share of the damage, smaller when tracking.
            float extraMul = tracking ? 0.33333334F : 0.5F;
            for (int i = 0; i < multishot; i++) {
                spawnArrow(level, player, ammo, pull, baseDamage * extraMul, trueDamage * extraMul,
                        tracking, punch, flame, true, ricochet);
            }
        }

        if (consume) ammo.m_41774_(1);
        // Only shots drawn past 0.80 pull grow the combo, by 15 up to comboCap. On a tracking bow,
        // 135 becomes 150 and then stays at 150.
        if (pull > 0.80F) {
            setComboPercent(bow, Math.min(comboCap(bow), comboPercent(bow) + COMBO_STEP_PERCENT));
        }
        markUsed(bow, level);
        // Multishot at any level raises the wear per shot to 2. The break callback receives the
        // hand from m_7655_.
        int durabilityCost = multishot > 0 ? 2 : 1;
        bow.m_41622_(durabilityCost, player, p -> p.m_21190_(player.m_7655_()));
        player.m_36246_(Stats.f_12982_.m_12902_(bow.m_41720_()));

        // With a roll r in [0, 1), the first term runs from 1/1.6 = 0.625 up to just under 1/1.2 ≈
        // 0.833, and pull adds up to 0.5 more.
        float pitch = 1.0F / (level.m_213780_().m_188501_() * 0.4F + 1.2F) + pull * 0.5F;
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11687_, SoundSource.PLAYERS, 1.0F, pitch);
        return true;
    }

    private static void spawnArrow(Level level, Player player, ItemStack ammo, float pull,
                                   float baseDamage, float trueDamage, boolean tracking,
                                   int punch, boolean flame, boolean extra, int ricochet) {
        VoidFangArrow arrow = new VoidFangArrow(ModEntities.VOID_FANG_ARROW.get(), level);
        arrow.m_5602_(player);
        // Arrows start at the player's horizontal position, 0.1 below the m_20188_ height. Pickup
        // is set to DISALLOWED just below, so these arrows cannot be collected.
        arrow.m_6034_(player.m_20185_(), player.m_20188_() - 0.1D, player.m_20189_());
        arrow.m_36878_(ammo);
        if (ammo.m_150930_(Items.f_42737_)) arrow.m_146915_(true);
        arrow.eonConfigure(tracking, pull, trueDamage);
        arrow.m_36781_(baseDamage);
        arrow.m_36735_(punch);
        arrow.m_36762_(false);
        arrow.f_36705_ = AbstractArrow.Pickup.DISALLOWED;
        if (flame) arrow.m_20254_(100);
        if (extra) arrow.eonMarkExtra();
        EonRicochetHandler.markRicochetArrow(arrow, ricochet);

        float yaw = player.m_146908_();
        float pitch = player.m_146909_();
        float inaccuracy = 1.0F;
        // Extra arrows get separate random yaw and pitch offsets of up to ±5 degrees with zero
        // inaccuracy, while the main arrow keeps the aimed direction with inaccuracy 1.
        if (extra) {
            yaw += (level.f_46441_.m_188501_() - 0.5F) * 10.0F;
            pitch += (level.f_46441_.m_188501_() - 0.5F) * 10.0F;
            inaccuracy = 0.0F;
        }
        arrow.m_37251_(player, pitch, yaw, 0.0F, pull * BASE_SPEED, inaccuracy);
        level.m_7967_(arrow);
    }

    private static void resetComboIfIdle(ItemStack stack, Level level) {
        // For example, with the last use at 1000, a call at 1120 keeps the combo and one at 1121
        // clears it; a zero combo is never rewritten.
        if (comboPercent(stack) > 0 && level.m_46467_() - lastUse(stack) > COMBO_RESET_TICKS) {
            setComboPercent(stack, 0);
        }
    }

    // Slowly repairs itself and resets the combo after being idle.
    @Override public void m_6883_(ItemStack stack, Level level, net.minecraft.world.entity.Entity entity, int slot, boolean selected) {
        super.m_6883_(stack, level, entity, slot, selected);
        if (level.f_46443_) return;
        // Every 20 ticks of level time a damaged stack loses one point of damage, so a bow 40
        // points down recovers in about 800 ticks while this keeps being called.
        if (stack.m_41768_() && level.m_46467_() % 20L == 0L) {
            stack.m_41721_(stack.m_41773_() - 1);
        }
        resetComboIfIdle(stack, level);
    }

    @Override public Component m_7626_(ItemStack stack) {
        return super.m_7626_(stack).m_6881_().m_130940_(ChatFormatting.LIGHT_PURPLE);
    }

    @Override public int m_6473_() { return 1; }

    @Override
    public boolean canApplyAtEnchantingTable(ItemStack stack, Enchantment enchantment) {
        // Bow enchantments as usual, plus Multishot.
        return enchantment == Enchantments.f_44959_ || super.canApplyAtEnchantingTable(stack, enchantment);
    }

    public static float baseDamage(int power) {
        // Uses the same formula as the unscaled base damage in fire: power 0 gives 4, power 1
        // gives 6 and power 5 gives 10. The tracking multiplier is not applied here.
        return BASE_DAMAGE + (power > 0 ? 1.0F + power : 0.0F);
    }
}
