/*
 * Lowers or clears the two cooldown counters kept in RealityRiftData, then reports what remains in
 * whole seconds and whether a rift is active. The active rift is only read, never changed.
 */
package com.weldelio.command;

import com.weldelio.world.RealityRiftData;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 现实裂隙调试指令。
 *
 * /eon_realityrift Cooldownreduced [秒数]
 *   - 不带参数：清空全局现实裂隙冷却。
 *   - 带参数：在现有冷却基础上减少指定秒数（如 1000）。
 *   - 修改 RealityRiftData 中的 cooldownTicks / hardCooldownTicks。
 */
@Mod.EventBusSubscriber(modid = "echo_of_nothingness", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class EonRealityRiftCommand {

    private EonRealityRiftCommand() {}

    public static final String EONRIFT_CMD = "EONRIFT_CMD";

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(
            Commands.m_82127_("eon_realityrift")
                .requires(src -> src.m_6761_(2))
                .then(Commands.m_82127_("Cooldownreduced")
                    .executes(ctx -> reduce(ctx, 0))
                    .then(Commands.m_82129_("seconds", IntegerArgumentType.integer(0))
                        .executes(ctx -> reduce(ctx, IntegerArgumentType.getInteger(ctx, "seconds")))
                    )
                )
        );
    }

    /**
     * seconds is 0 for the bare literal. integer(0) rejects negatives, so an explicit "0" also
     * takes the clear branch rather than reducing by nothing.
     */
    private static int reduce(CommandContext<CommandSourceStack> ctx, int seconds) {
        CommandSourceStack src = ctx.getSource();
        MinecraftServer server = src.m_81377_();
        RealityRiftData data = RealityRiftData.get(server);
        // With no data available, the source gets an error and the command returns 0 without
        // touching anything.
        if (data == null) {
            src.m_81352_(Component.m_237113_("[EON] 现实裂隙数据不可用"));
            return 0;
        }
        if (seconds <= 0) {
            data.setCooldownTicks(0);
            data.setHardCooldownTicks(0);
        } else {
            int ticks = seconds * 20;
            // Each counter is lowered by the same tick amount and clamped at 0. For example, 30000
            // ticks minus 1000 s × 20 = 20000 leaves 10000 ticks, reported as 500 s.
            data.setCooldownTicks(Math.max(0, data.getCooldownTicks() - ticks));
            data.setHardCooldownTicks(Math.max(0, data.getHardCooldownTicks() - ticks));
        }
        // Integer division truncates, so 39 ticks left shows as 1 second and 19 shows as 0.
        int cooldownLeft = data.getCooldownTicks() / 20;
        int hardLeft = data.getHardCooldownTicks() / 20;
        boolean active = data.getActiveRift() != null;
        src.m_288197_(() -> Component.m_237113_(
            "[EON] 裂隙冷却 " + (seconds <= 0 ? "已归零" : "-" + seconds + " 秒")
                + "，剩余 " + cooldownLeft + " 秒（硬冷却 " + hardLeft + " 秒"
                + (active ? "，当前有一道裂隙" : "") + "）"
        ), true);
        return 1;
    }
}
