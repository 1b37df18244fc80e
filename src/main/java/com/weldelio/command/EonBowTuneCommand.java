/*
 * Reads and rewrites public static fields on the bow layer class by name while the game runs, so
 * the overlay can be tuned without rebuilding. The class is looked up again on every call, and
 * nothing is cached here: the layer's own static fields are the only state involved.
 * onRegisterCommands builds a single /eonbow tree. The bare command goes to show, each axis word
 * takes a float and passes a fixed field name to setF, and pivot on/off goes to setPivot. Errors
 * come back as a text message or a log entry and are never thrown to the dispatcher.
 */
package com.weldelio.command;

import com.weldelio.config.EonTestConfig;
import com.weldelio.util.EonLog;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Live tuning of the bow overlay drawn by LostOneBowLayer. The layer class and its
 * static fields are looked up reflectively.
 *
 * <pre>
 *   /eonbow                 -> print current values
 *   /eonbow scale 0.85      -> bow size
 *   /eonbow rx 3|ry -4|rz 6 -> rotation
 *   /eonbow ox -0.18|oy -0.1|oz 0.05 -> offsets
 *   /eonbow pivot on|off    -> toggle the pivot flag
 * </pre>
 * Registered only when {@code EonTestConfig.enabled()}.
 */
@Mod.EventBusSubscriber(modid = "echo_of_nothingness", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class EonBowTuneCommand {

    public static final String EON_C156_BCMD = "EONC177BCMD";

    private EonBowTuneCommand() {}

    /** Sets a static float field on LostOneBowLayer reflectively and reports the result. */
    private static void setF(String field, float v, CommandContext<CommandSourceStack> ctx) {
        // Catching Throwable turns every reflective failure into the failure message: a class that
        // can't be found, a field that isn't public, a final field, or a field type that can't
        // take a float.
        try {
            Class<?> c = Class.forName("com.weldelio.client.renderer.LostOneBowLayer");
            // The receiver is null because the field is static. A non-static field given null as
            // its receiver would throw, and that ends up in the catch.
            c.getField(field).setFloat(null, v);
            // The message repeats the requested value; it does not read the field back.
            String msg = "[EoN] bow " + field + " = " + v;
            ctx.getSource().m_288197_(() -> Component.m_237113_(msg), false);
        } catch (Throwable t) {
            String msg = "[EoN] bow tune failed: " + t;
            ctx.getSource().m_288197_(() -> Component.m_237113_(msg), false);
        }
    }

    /**
     * Tried in array order, and only the first name that exists and accepts a boolean gets set.
     */
    private static final String[] EON_PIVOTS = {"PIVOT156", "PIVOT154", "PIVOT152", "PIVOT148"};

    /** /eonbow pivot on|off — sets the first pivot flag found on the layer; a missing field is just skipped. */
    private static int setPivot(boolean on, CommandContext<CommandSourceStack> ctx) {
        // ok stays false when the class is missing or every name fails, which adds " (no field)"
        // to the message.
        boolean ok = false;
        try {
            Class<?> c = Class.forName("com.weldelio.client.renderer.LostOneBowLayer");
            for (int i = 0; i < EON_PIVOTS.length; i++) {
                try {
                    // A name that exists but isn't a writable boolean also throws, and the loop
                    // moves on to the next name.
                    c.getField(EON_PIVOTS[i]).setBoolean(null, on);
                    ok = true;
                    break;
                } catch (Exception t) { EonLog.swallow("EonBowTuneCommand#1", t); /* try next flag */ }
            }
        } catch (Exception t) { EonLog.swallow("EonBowTuneCommand#2", t); }
        final String msg = "[EoN] bow PIVOT=" + on + (ok ? "" : " (no field)");
        ctx.getSource().m_288197_(() -> Component.m_237113_(msg), false);
        // Returns 1 even when no flag was set, unlike show, which returns 0 on failure.
        return 1;
    }

    private static int show(CommandContext<CommandSourceStack> ctx) {
        try {
            Class<?> c = Class.forName("com.weldelio.client.renderer.LostOneBowLayer");
            // Output follows this array's order, e.g. "[EoN] bow BOW_SCALE=0.85 ROT_X=3.0 ...". If
            // any one of the seven fields is missing, the whole line is replaced by the failure
            // message.
            String[] fs = {"BOW_SCALE", "ROT_X", "ROT_Y", "ROT_Z", "OFF_X", "OFF_Y", "OFF_Z"};
            StringBuilder sb = new StringBuilder("[EoN] bow");
            for (int i = 0; i < fs.length; i++) {
                sb.append(' ').append(fs[i]).append('=').append(c.getField(fs[i]).getFloat(null));
            }
            String msg = sb.toString();
            ctx.getSource().m_288197_(() -> Component.m_237113_(msg), false);
            return 1;
        } catch (Throwable t) {
            String msg = "[EoN] bow show failed: " + t;
            ctx.getSource().m_288197_(() -> Component.m_237113_(msg), false);
            // 0 marks the command as failed, while setF's callers always return 1.
            return 0;
        }
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // When disabled, no node is registered at all, so /eonbow stays unknown. The check runs on
        // each RegisterCommandsEvent.
        if (!EonTestConfig.enabled()) return;
        // floatArg() has no bounds, so negative and very large values reach the fields unchanged.
        // Each setF lambda returns 1 because setF is void and gives no success result.
        event.getDispatcher().register(Commands.m_82127_("eonbow")
            .executes(EonBowTuneCommand::show)
            .then(Commands.m_82127_("scale").then(Commands.m_82129_("v", FloatArgumentType.floatArg())
                .executes(c -> { setF("BOW_SCALE", FloatArgumentType.getFloat(c, "v"), c); return 1; })))
            .then(Commands.m_82127_("rx").then(Commands.m_82129_("v", FloatArgumentType.floatArg())
                .executes(c -> { setF("ROT_X", FloatArgumentType.getFloat(c, "v"), c); return 1; })))
            .then(Commands.m_82127_("ry").then(Commands.m_82129_("v", FloatArgumentType.floatArg())
                .executes(c -> { setF("ROT_Y", FloatArgumentType.getFloat(c, "v"), c); return 1; })))
            .then(Commands.m_82127_("rz").then(Commands.m_82129_("v", FloatArgumentType.floatArg())
                .executes(c -> { setF("ROT_Z", FloatArgumentType.getFloat(c, "v"), c); return 1; })))
            .then(Commands.m_82127_("ox").then(Commands.m_82129_("v", FloatArgumentType.floatArg())
                .executes(c -> { setF("OFF_X", FloatArgumentType.getFloat(c, "v"), c); return 1; })))
            .then(Commands.m_82127_("oy").then(Commands.m_82129_("v", FloatArgumentType.floatArg())
                .executes(c -> { setF("OFF_Y", FloatArgumentType.getFloat(c, "v"), c); return 1; })))
            .then(Commands.m_82127_("oz").then(Commands.m_82129_("v", FloatArgumentType.floatArg())
                .executes(c -> { setF("OFF_Z", FloatArgumentType.getFloat(c, "v"), c); return 1; })))
            .then(Commands.m_82127_("pivot")
                    .then(Commands.m_82127_("on").executes(c -> setPivot(true, c)))
                    .then(Commands.m_82127_("off").executes(c -> setPivot(false, c))))
        );
    }
}
