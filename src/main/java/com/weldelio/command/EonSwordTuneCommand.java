/*
 * Lets a player retune the sword render layer's static fields at runtime through a /eonsword
 * command tree, which is registered only when the test config is enabled. Every handler loads
 * LostOneSwordLayer by name and reads or writes its public static fields by reflection. As a
 * result, a renamed or retyped field shows up only as a failure message at run time, never as a
 * compile error. The bare command prints the current values, each axis subcommand writes one float
 * through setF, and pivot on/off writes a boolean through setPivot.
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

/** 实时微调无主之剑：/eonsword [axis v] [pivot on|off] —— 通过反射写入 LostOneSwordLayer 的可调字段。 */
@Mod.EventBusSubscriber(modid = "echo_of_nothingness", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class EonSwordTuneCommand {

	public static final String EON_C156_CMD = "EONC177CMD";

	private EonSwordTuneCommand() {}

	/**
	 * Writes v into the named public static float, and the null receiver works only because the
	 * field is static. Any Throwable, such as a missing class, a missing field or a non-float
	 * type, becomes a chat reply rather than a command error, and the calling lambda still returns
	 * 1.
	 */
	private static void setF(String field, float v, CommandContext<CommandSourceStack> ctx) {
		try {
			Class<?> c = Class.forName("com.weldelio.client.renderer.LostOneSwordLayer");
			c.getField(field).setFloat(null, v);
			ctx.getSource().m_288197_(() -> Component.m_237113_("[EoN] sword " + field + " = " + v), false);
		} catch (Throwable t) {
			ctx.getSource().m_288197_(() -> Component.m_237113_("[EoN] sword tune failed: " + t), false);
		}
	}

	/** 切换枢轴开关：按顺序尝试候选字段名，写入第一个存在的字段。 */
	private static final String[] EON_PIVOTS = {"PIVOT156", "PIVOT154", "PIVOT152", "PIVOT148"};
	/**
	 * Stops at the first candidate name that exists, so if two are present only the earlier one in
	 * EON_PIVOTS changes. Lookup failures go to EonLog.swallow, leaving ok false so the reply adds
	 * "(no field)", yet the result is 1 either way.
	 */
	private static int setPivot(boolean on, CommandContext<CommandSourceStack> ctx) {
		boolean ok = false;
		try {
			Class<?> c = Class.forName("com.weldelio.client.renderer.LostOneSwordLayer");
			for (String f : EON_PIVOTS) {
				try { c.getField(f).setBoolean(null, on); ok = true; break; } catch (Exception t) { EonLog.swallow("EonSwordTuneCommand#1", t); }
			}
		} catch (Exception t) { EonLog.swallow("EonSwordTuneCommand#2", t); }
		final String msg = "[EoN] sword PIVOT=" + on + (ok ? "" : " (no field)");
		ctx.getSource().m_288197_(() -> Component.m_237113_(msg), false);
		return 1;
	}

	private static int show(CommandContext<CommandSourceStack> ctx) {
		try {
			Class<?> c = Class.forName("com.weldelio.client.renderer.LostOneSwordLayer");
			// All seven must exist as float fields, because one failed lookup aborts the whole
			// line and the catch replies with the failure and returns 0.
			String[] fs = {"SWORD_SCALE", "ROT_X", "ROT_Y", "ROT_Z", "OFF_X", "OFF_Y", "OFF_Z"};
			StringBuilder sb = new StringBuilder("[EoN] sword");
			for (String f : fs) sb.append(' ').append(f).append('=').append(c.getField(f).getFloat(null));
			final String msg = sb.toString();
			ctx.getSource().m_288197_(() -> Component.m_237113_(msg), false);
			return 1;
		} catch (Throwable t) {
			final String msg = "[EoN] sword show failed: " + t;
			ctx.getSource().m_288197_(() -> Component.m_237113_(msg), false);
			return 0;
		}
	}

	@SubscribeEvent
	public static void onRegisterCommands(RegisterCommandsEvent e) {
		// The check runs when commands are registered, so a later config change takes effect only
		// at the next registration.
		if (!EonTestConfig.enabled()) return;
		e.getDispatcher().register(Commands.m_82127_("eonsword")
				.executes(EonSwordTuneCommand::show)
				.then(Commands.m_82127_("scale").then(Commands.m_82129_("v", FloatArgumentType.floatArg()).executes(ctx -> { setF("SWORD_SCALE", FloatArgumentType.getFloat(ctx, "v"), ctx); return 1; })))
				.then(Commands.m_82127_("rx").then(Commands.m_82129_("v", FloatArgumentType.floatArg()).executes(ctx -> { setF("ROT_X", FloatArgumentType.getFloat(ctx, "v"), ctx); return 1; })))
				.then(Commands.m_82127_("ry").then(Commands.m_82129_("v", FloatArgumentType.floatArg()).executes(ctx -> { setF("ROT_Y", FloatArgumentType.getFloat(ctx, "v"), ctx); return 1; })))
				.then(Commands.m_82127_("rz").then(Commands.m_82129_("v", FloatArgumentType.floatArg()).executes(ctx -> { setF("ROT_Z", FloatArgumentType.getFloat(ctx, "v"), ctx); return 1; })))
				.then(Commands.m_82127_("ox").then(Commands.m_82129_("v", FloatArgumentType.floatArg()).executes(ctx -> { setF("OFF_X", FloatArgumentType.getFloat(ctx, "v"), ctx); return 1; })))
				.then(Commands.m_82127_("oy").then(Commands.m_82129_("v", FloatArgumentType.floatArg()).executes(ctx -> { setF("OFF_Y", FloatArgumentType.getFloat(ctx, "v"), ctx); return 1; })))
				.then(Commands.m_82127_("oz").then(Commands.m_82129_("v", FloatArgumentType.floatArg()).executes(ctx -> { setF("OFF_Z", FloatArgumentType.getFloat(ctx, "v"), ctx); return 1; })))
				.then(Commands.m_82127_("pivot").then(Commands.m_82127_("on").executes(ctx -> setPivot(true, ctx)))
						.then(Commands.m_82127_("off").executes(ctx -> setPivot(false, ctx)))));
	}
}
