package com.weldelio.command;

import com.weldelio.EonFx;
import com.weldelio.config.EonTestConfig;
import com.weldelio.entity.EonAfterimage;
import com.mojang.brigadier.context.CommandContext;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Independent toggles for the FX flags in {@link EonFx}.
 *
 * <pre>
 *   /eonfx                       -> show all current flags
 *   /eonfx shell on|off          -> shell FX
 *   /eonfx glow on|off           -> glow FX
 *   /eonfx sweep on|off          -> sweep FX
 *   /eonfx arrow on|off          -> arrow trail FX
 *   /eonfx item on|off           -> item FX
 *   /eonfx all on|off            -> everything at once
 *   /eonfx purge                 -> remove all EonAfterimage ghosts within 256 blocks
 * </pre>
 * Registered only when {@code EonTestConfig.enabled()}.
 */
@Mod.EventBusSubscriber(modid = "echo_of_nothingness", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class EonFxTuneCommand {

    public static final String EON_C156_FXC = "EONC177FXC";

    private EonFxTuneCommand() {}

    /**
     * Each setter writes the shared static flag directly. Whatever reads EonFx sees the new
     * value from then on.
     */
    private static int setShell(boolean on, CommandContext<CommandSourceStack> ctx) {
        EonFx.EON_FX_SHELL = on;
        final String msg = "[EoN] fx shell=" + on;
        ctx.getSource().m_288197_(() -> Component.m_237113_(msg), false);
        return 1;
    }

    private static int setGlow(boolean on, CommandContext<CommandSourceStack> ctx) {
        EonFx.EON_FX_GLOW = on;
        final String msg = "[EoN] fx glow=" + on;
        ctx.getSource().m_288197_(() -> Component.m_237113_(msg), false);
        return 1;
    }

    private static int setSweep(boolean on, CommandContext<CommandSourceStack> ctx) {
        EonFx.EON_FX_SWEEP = on;
        final String msg = "[EoN] fx sweep=" + on;
        ctx.getSource().m_288197_(() -> Component.m_237113_(msg), false);
        return 1;
    }

    private static int setArrow(boolean on, CommandContext<CommandSourceStack> ctx) {
        EonFx.EON_FX_ARROW_TRAIL = on;
        final String msg = "[EoN] fx arrow=" + on;
        ctx.getSource().m_288197_(() -> Component.m_237113_(msg), false);
        return 1;
    }

    private static int setItem(boolean on, CommandContext<CommandSourceStack> ctx) {
        EonFx.EON_FX_ITEM = on;
        final String msg = "[EoN] fx item=" + on;
        ctx.getSource().m_288197_(() -> Component.m_237113_(msg), false);
        return 1;
    }

    /**
     * Must cover the same flags as the single toggles. A flag added to EonFx also has to be
     * added here and in show, or "all" and the status line will skip it.
     */
    private static int setAll(boolean on, CommandContext<CommandSourceStack> ctx) {
        EonFx.EON_FX_SHELL = on;
        EonFx.EON_FX_GLOW = on;
        EonFx.EON_FX_SWEEP = on;
        EonFx.EON_FX_ARROW_TRAIL = on;
        EonFx.EON_FX_ITEM = on;
        final String msg = "[EoN] fx all=" + on;
        ctx.getSource().m_288197_(() -> Component.m_237113_(msg), false);
        return 1;
    }

    /**
     * Removes every EonAfterimage that the level query returns inside the box. n equals the list
     * size, so the message shows how many were discarded.
     */
    private static int purge(CommandContext<CommandSourceStack> ctx) {
        int n = 0;
        ServerLevel lvl = ctx.getSource().m_81372_();
        Vec3 p = ctx.getSource().m_81371_();
        // A cube spanning 256 on each side of the source, 512 wide. For example, at x = 100 it
        // spans x = -156 to 356. Corners lie farther than 256 blocks away.
        AABB box = new AABB(p.f_82479_ - 256, p.f_82480_ - 256, p.f_82481_ - 256, p.f_82479_ + 256, p.f_82480_ + 256, p.f_82481_ + 256);
        List<EonAfterimage> list = lvl.m_45976_(EonAfterimage.class, box);
        for (int i = 0; i < list.size(); i++) { list.get(i).m_146870_(); n++; }
        final String msg = "[EoN] purge ghosts=" + n;
        ctx.getSource().m_288197_(() -> Component.m_237113_(msg), false);
        return 1;
    }

    /**
     * Read-only. Lists the five flags in the same order as the subcommands.
     */
    private static int show(CommandContext<CommandSourceStack> ctx) {
        final String msg = "[EoN] fx shell=" + EonFx.EON_FX_SHELL + " glow=" + EonFx.EON_FX_GLOW
                + " sweep=" + EonFx.EON_FX_SWEEP + " arrow=" + EonFx.EON_FX_ARROW_TRAIL
                + " item=" + EonFx.EON_FX_ITEM;
        ctx.getSource().m_288197_(() -> Component.m_237113_(msg), false);
        return 1;
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // Evaluated only when commands are registered. If the config is disabled at that moment,
        // the whole /eonfx tree is absent.
        if (!EonTestConfig.enabled()) return;
        event.getDispatcher().register(Commands.m_82127_("eonfx")
            .executes(EonFxTuneCommand::show)
            .then(Commands.m_82127_("shell")
                .then(Commands.m_82127_("on").executes(c -> setShell(true, c)))
                .then(Commands.m_82127_("off").executes(c -> setShell(false, c))))
            .then(Commands.m_82127_("glow")
                .then(Commands.m_82127_("on").executes(c -> setGlow(true, c)))
                .then(Commands.m_82127_("off").executes(c -> setGlow(false, c))))
            .then(Commands.m_82127_("sweep")
                .then(Commands.m_82127_("on").executes(c -> setSweep(true, c)))
                .then(Commands.m_82127_("off").executes(c -> setSweep(false, c))))
            .then(Commands.m_82127_("arrow")
                .then(Commands.m_82127_("on").executes(c -> setArrow(true, c)))
                .then(Commands.m_82127_("off").executes(c -> setArrow(false, c))))
            .then(Commands.m_82127_("item")
                .then(Commands.m_82127_("on").executes(c -> setItem(true, c)))
                .then(Commands.m_82127_("off").executes(c -> setItem(false, c))))
            .then(Commands.m_82127_("all")
                .then(Commands.m_82127_("on").executes(c -> setAll(true, c)))
                .then(Commands.m_82127_("off").executes(c -> setAll(false, c))))
            .then(Commands.m_82127_("purge").executes(EonFxTuneCommand::purge))
        );
    }
}
