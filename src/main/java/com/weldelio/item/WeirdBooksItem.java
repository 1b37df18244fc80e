/*
 * Handles one use of the book when level.m_5776_() is false. It applies four timed effects that
 * share one duration, plays a sound and, on a ServerLevel, spawns two particle bursts. A
 * ServerPlayer also gets a timed reveal title, a chat line, an advancement criterion and an
 * activated WorldInfectionData, followed by a ModNetwork sync. Afterwards a TOME_OF_NIHILITY stack
 * is given to the player and the held stack may shrink. The tooltip override only appends fixed
 * lines.
 */
package com.weldelio.item;

import com.weldelio.network.ModNetwork;
import com.weldelio.registry.ModItems;
import com.weldelio.util.TitleScheduler;
import com.weldelio.world.WorldInfectionData;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.advancements.Advancement;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public class WeirdBooksItem extends Item {

    public WeirdBooksItem(Properties props) {
        super(props);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // When level.m_5776_() is true the stack comes back untouched, so no effect, sound, reward
        // or stack change happens. Everything below runs only when it is false.
        if (level.m_5776_()) return InteractionResultHolder.m_19090_(stack);

        // One value of 300 ticks sets the length of all four effects and is also passed to
        // TitleScheduler.playReveal, so changing it retimes both the effects and the title.
        int d = 300;
        player.m_7292_(new MobEffectInstance(MobEffects.f_216964_, d, 0, false, true, true));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19610_, d, 0, false, true, true));
        // The last two effects use amplifier 4, i.e. level 5, while the first two use 0 (level 1).
        // The three trailing booleans are the same for all four.
        player.m_7292_(new MobEffectInstance(MobEffects.f_19613_, d, 4, false, true, true));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, d, 4, false, true, true));

        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12556_, SoundSource.PLAYERS, 1f, 1f);

        if (level instanceof ServerLevel sl) {
            // Particles need a ServerLevel. Bursts of 90 and then 60 are centred one unit above
            // player.m_20186_(), each with its own spread and speed values.
            sl.m_8767_(ParticleTypes.f_123760_, player.m_20185_(), player.m_20186_() + 1, player.m_20189_(),
                    90, 1.2, 1.2, 1.2, 0.4);
            sl.m_8767_(ParticleTypes.f_123771_, player.m_20185_(), player.m_20186_() + 1, player.m_20189_(),
                    60, 1.4, 1.0, 1.4, 0.05);
        }

        // Only a ServerPlayer gets the title, the chat line, the advancement and the world
        // activation. Any other Player still receives the effects, the sound and the tome.
        if (player instanceof ServerPlayer sp) {
            TitleScheduler.playReveal(sp,
                    "\u7942 \u56de \u5e94 \u4e86 \u4f60 \u7684 \u547c \u5524",
                    d, 50);
            player.m_213846_(Component.m_237113_(
                            "\u4f60\u6700\u7ec8\u8fd8\u662f\u7ffb\u5f00\u4e86\u8fd9\u672c\u4e66\uff0c\u5f53\u4f60\u770b\u6e05\u4e66\u4e2d\u5185\u5bb9\u7684\u4e00\u5239\u90a3\uff0c\u4f60\u611f\u5230\u65e0\u6570\u6765\u81ea\u5e37\u5e55\u5f7c\u7aef\u7684\u4f4e\u8bed\u94bb\u5165\u4f60\u7684\u8111\u6d77\uff0c\u4f60\u7684\u5927\u8111\u56e0\u4e3a\u77e5\u6653\u4e86\u8d85\u8d8a\u7406\u89e3\u7684\u77e5\u8bc6\u800c\u8fc7\u8f7d\uff0c\u773c\u524d\u4e00\u9ed1\uff0c\u5dee\u70b9\u660f\u8ff7\u8fc7\u53bb\u2026\u2026")
                    .m_130944_(ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD));

            grantEternalNoMore(sp);

            // When get returns null, both activate and the sync are skipped. syncToAll is only
            // ever called after activate has run.
            WorldInfectionData data = WorldInfectionData.get(level);
            if (data != null) {
                data.activate();
                ModNetwork.syncToAll(sp.m_20194_());
            }
        }

        ItemStack tome = new ItemStack(ModItems.TOME_OF_NIHILITY.get());
        // If m_36054_ reports false for the new stack, it is passed to m_36176_ instead rather
        // than being discarded.
        if (!player.m_150109_().m_36054_(tome)) {
            player.m_36176_(tome, false);
        }

        // The book is used up unless the f_35937_ flag of m_150110_() is set; only after the tome
        // is placed, so the tome never lands in the hand slot that the game then clears.
        if (!player.m_150110_().f_35937_) stack.m_41774_(1);

        return InteractionResultHolder.m_19090_(stack);
    }

    /**
     * Looks up the advancement echo_of_nothingness:eternal_no_more and awards its criterion named
     * impossible. If the lookup returns null, nothing is granted and no error is raised.
     */
    private static void grantEternalNoMore(ServerPlayer player) {
        Advancement advancement = player.f_8924_.m_129889_()
                .m_136041_(new ResourceLocation("echo_of_nothingness", "eternal_no_more"));
        if (advancement != null) {
            player.m_8960_().m_135988_(advancement, "impossible");
        }
    }

    /**
     * Adds the same four lines whatever the stack, level or flag: two LIGHT_PURPLE lines, an
     * argument-less m_237119_ component between them and the last line, and one DARK_RED bold
     * line.
     */
    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237113_("\u4e00\u672c\u8be1\u5f02\u7684\u4e66\uff0c\u6df1\u7d2b\u8272\u7684\u5c01\u76ae\u597d\u4f3c\u5982\u540c\u6d3b\u7269\u822c\u8f7b\u5fae\u8815\u52a8\uff0c")
                .m_130940_(ChatFormatting.LIGHT_PURPLE));
        tooltip.add(Component.m_237113_("\u5149\u662f\u76ef\u7740\u4fbf\u8ba9\u4eba\u5934\u6655\u76ee\u7729\uff0c\u540c\u65f6\u5185\u5fc3\u5347\u8d77\u4e00\u80a1\u5f3a\u70c8\u7684\u60f3\u8981\u7ffb\u9605\u5b83\u7684\u6b32\u671b")
                .m_130940_(ChatFormatting.LIGHT_PURPLE));
        tooltip.add(Component.m_237119_());
        tooltip.add(Component.m_237113_("\u300c\u6765\u5427\uff0c\u7ffb\u5f00\u5b83\uff0c\u4f60\u5c06\u77e5\u6653\u8d85\u8d8a\u7406\u89e3\u7684\u77e5\u8bc6\u300d")
                .m_130944_(ChatFormatting.DARK_RED, ChatFormatting.BOLD));
    }
}
