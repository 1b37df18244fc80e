/*
 * Forces a death burst on the nearest qualifying void creature around the command source, as a
 * command with a requires predicate at level 2. run collects living entities from a box around the
 * source position and filters them. It keeps the closest one, passes it to
 * EonDeathBurst.forceBurst and reports its type, or reports that no target was found.
 */
package com.weldelio.command;

import com.weldelio.combat.EonDeathBurst;
import com.weldelio.combat.VoidCreature;
import com.weldelio.util.EonLog;
import com.mojang.brigadier.context.CommandContext;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "echo_of_nothingness", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class EonBurstCommand {
    private EonBurstCommand() {}

    public static final String EON_C169_CMD = "EONC177CMD";

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent ev) {
        ev.getDispatcher().register(Commands.m_82127_("eonburst")
            .requires(s -> s.m_6761_(2))
            .executes(EonBurstCommand::run));
    }

    /** Forces a death burst on the nearest eligible void creature within 32 blocks. */
    private static int run(CommandContext<CommandSourceStack> ctx) {
        try {
            CommandSourceStack src = ctx.getSource();
            ServerLevel sl = src.m_81372_();
            Vec3 p = src.m_81371_();
            List<LivingEntity> es = sl.m_45976_(LivingEntity.class,
                    new AABB(p, p).m_82400_(32.0D));
            LivingEntity best = null; double bd = Double.MAX_VALUE;
            for (LivingEntity e : es) {
                // Three filters apply. The entity must implement VoidCreature, its runtime class's
                // simple name must not contain "Cystoid", and the chance for its tier must not be
                // negative. Because the test is !(x < 0), a NaN chance still passes.
                if (e instanceof VoidCreature vc && !e.getClass().getSimpleName().contains("Cystoid")
                        && !(EonDeathBurst.chance(vc.getVoidTier()) < 0.0F)) {
                    double d = e.m_20275_(p.f_82479_, p.f_82480_, p.f_82481_);
                    // Strict < means that on equal distances the entity that comes earlier in the
                    // list wins. bd starts at MAX_VALUE, so the first qualifying entity is always
                    // taken.
                    if (d < bd) { bd = d; best = e; }
                }
            }
            if (best == null) {
                src.m_288197_(() -> Component.m_237113_("[EoN] eonburst: no target within 32"), false);
                return 0;
            }
            EonDeathBurst.forceBurst(best);
            final String msg = "[EoN] eonburst -> " + best.m_6095_();
            src.m_288197_(() -> Component.m_237113_(msg), false);
            return 1;
        } catch (Exception t) {
            // Any exception goes to the log only and returns 0, with no message to the source.
            EonLog.swallow("EonBurstCommand#1", t); return 0; }
    }
}
