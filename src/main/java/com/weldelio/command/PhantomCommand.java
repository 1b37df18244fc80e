/*
 * Provides the /eonphantom test command, limited to permission level 2, for spawning, inspecting,
 * damaging and clearing phantoms held by PhantomManager. Phantoms are PhantomData records rather
 * than entities, so remove and hurt find their target with PhantomManager.nearest around the
 * calling player. Their hp readouts come from HealthLedger, keyed by phantom id. The td subcommand
 * instead applies Vy2 true damage to ordinary living entities chosen with an entity selector.
 */
package com.weldelio.command;

import com.weldelio.phantom.PhantomData;
import com.weldelio.phantom.PhantomManager;
import com.weldelio.util.vx.HealthLedger;
import com.weldelio.util.vx.Vy2;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Collection;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** 幽灵指令（测试入口） */
@Mod.EventBusSubscriber(modid = "echo_of_nothingness", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class PhantomCommand {
    private PhantomCommand() {}

    private static int spawn(CommandContext<CommandSourceStack> ctx) {
        Vec3 pos = ctx.getSource().m_81371_();
        // The phantom is placed at the command source's position, in the source's level.
        PhantomData d = PhantomManager.spawn(ctx.getSource().m_81372_(), pos, 0f);
        ctx.getSource().m_288197_(() -> Component.m_237113_("[EoN] 幽灵已生成 id=" + d.id + " hp=" + d.hp), false);
        return 1;
    }

    private static int remove(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer p = ctx.getSource().m_230896_();
        // A non-player source such as the console has no player, so d stays null and the command
        // reports that no phantom is nearby.
        PhantomData d = p == null ? null : PhantomManager.nearest(p, 64.0);
        if (d == null) { ctx.getSource().m_288197_(() -> Component.m_237113_("[EoN] 附近没有幽灵"), false); return 0; }
        PhantomManager.remove(d.id);
        ctx.getSource().m_288197_(() -> Component.m_237113_("[EoN] 已移除 " + d.id), false);
        return 1;
    }

    private static int list(CommandContext<CommandSourceStack> ctx) {
        List<PhantomData> all = PhantomManager.all();
        ctx.getSource().m_288197_(() -> Component.m_237113_("[EoN] 幽灵 " + all.size() + " 个"), false);
        for (PhantomData d : all) {
            // The int casts truncate toward zero, e.g. -3.7 prints as -3. The hp shown comes from
            // HealthLedger by id, not from d.hp as in the spawn reply.
            final String line = d.id + " @ " + (int) d.x + "," + (int) d.y + "," + (int) d.z
                    + " hp=" + HealthLedger.hp(d.id) + "/" + d.maxHp + (d.removed ? " (dead)" : "");
            ctx.getSource().m_288197_(() -> Component.m_237113_(line), false);
        }
        // The count includes entries flagged as removed, since those are listed with "(dead)"
        // rather than skipped.
        return all.size();
    }

    private static int clear(CommandContext<CommandSourceStack> ctx) {
        // Only the source's current level is cleared, and phantoms in other dimensions stay.
        PhantomManager.clear(ctx.getSource().m_81372_());
        ctx.getSource().m_288197_(() -> Component.m_237113_("[EoN] 已清空本维度幽灵"), false);
        return 1;
    }

    private static int hurt(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer p = ctx.getSource().m_230896_();
        PhantomData d = p == null ? null : PhantomManager.nearest(p, 64.0);
        if (d == null) { ctx.getSource().m_288197_(() -> Component.m_237113_("[EoN] 附近没有幽灵"), false); return 0; }
        // doubleArg(0) already rejects negative amounts, so the damage here is never below zero.
        // The reply reads hp back from HealthLedger after hurtTrue.
        float amount = (float) DoubleArgumentType.getDouble(ctx, "amount");
        d.hurtTrue(amount);
        ctx.getSource().m_288197_(() -> Component.m_237113_("[EoN] 新版真伤 " + amount + " -> hp=" + HealthLedger.hp(d.id)), false);
        return 1;
    }

    /** 对任意生物施加新版真伤，返回生效的目标数。 */
    private static int trueDamage(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        // Resolving the selector can throw CommandSyntaxException, which is why the method
        // declares it.
        Collection<? extends Entity> targets = EntityArgument.m_91461_(ctx, "targets");
        double amount = DoubleArgumentType.getDouble(ctx, "amount");
        int n = 0;
        for (Entity e : targets) {
            // Non-living targets are skipped, and a living one counts only when Vy2.apply returns
            // true. For example, selecting three mobs where one apply fails returns 2.
            if (e instanceof LivingEntity le) {
                if (Vy2.apply(le, (float) amount)) n++;
            }
        }
        // n is copied to a final local because the reply lambda cannot capture a variable that was
        // reassigned in the loop.
        final int nn = n;
        ctx.getSource().m_288197_(() -> Component.m_237113_("[EoN] 新版真伤 x" + nn + " amount=" + amount), false);
        return n;
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent ev) {
        // Both hurt and td bound amount from below at zero, and td takes the selector before the
        // amount.
        ev.getDispatcher().register(Commands.m_82127_("eonphantom").requires(s -> s.m_6761_(2))
                .then(Commands.m_82127_("spawn").executes(PhantomCommand::spawn))
                .then(Commands.m_82127_("remove").executes(PhantomCommand::remove))
                .then(Commands.m_82127_("list").executes(PhantomCommand::list))
                .then(Commands.m_82127_("clear").executes(PhantomCommand::clear))
                .then(Commands.m_82127_("hurt").then(Commands.m_82129_("amount", DoubleArgumentType.doubleArg(0)).executes(PhantomCommand::hurt)))
                .then(Commands.m_82127_("td")
                        .then(Commands.m_82129_("targets", EntityArgument.m_91460_())
                                .then(Commands.m_82129_("amount", DoubleArgumentType.doubleArg(0)).executes(PhantomCommand::trueDamage)))));
    }
}
