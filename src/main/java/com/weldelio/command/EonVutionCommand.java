/*
 * Registers the /eon_vution command, limited to permission level 2, with four subcommands for
 * testing the infection systems. setphase and addpoints change the server's WorldInfectionData and
 * then call ModNetwork.syncToAll so clients receive the new values. counterMode and
 * voidInfectionForce only flip runtime switches in EonCounterMode248 and VoidInfectionTag. Every
 * reply is sent with true, so it is also shown to other operators.
 */
package com.weldelio.command;

import com.weldelio.combat.EonCounterMode248;
import com.weldelio.combat.VoidInfectionTag;
import com.weldelio.network.ModNetwork;
import com.weldelio.world.WorldInfectionData;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "echo_of_nothingness", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class EonVutionCommand {
	private EonVutionCommand() {}

	@SubscribeEvent
	public static void onRegisterCommands(RegisterCommandsEvent event) {
		CommandDispatcher<CommandSourceStack> d = event.getDispatcher();

		d.register(Commands.m_82127_("eon_vution")
				.requires(src -> src.m_6761_(2))

				// /eon_vution setphase <-1..10>
				.then(Commands.m_82127_("setphase")
						.then(Commands.m_82129_("phase", IntegerArgumentType.integer(-1, 10))
								.executes(ctx -> {
									// Brigadier rejects values outside -1..10 before this lambda
									// runs, so setPhase only ever receives that range.
									int phase = IntegerArgumentType.getInteger(ctx, "phase");
									CommandSourceStack src = ctx.getSource();
									MinecraftServer server = src.m_81377_();
									WorldInfectionData data = WorldInfectionData.get(server);

									// When there is no WorldInfectionData, the command returns 0
									// without sending any reply.
									if (data == null) return 0;

									data.setPhase(phase);
									// The sync runs after the write so that the broadcast carries
									// the new phase.
									ModNetwork.syncToAll(server);
									src.m_288197_(() -> Component.m_237113_("世界污染阶段已设为 " + phase), true);
									return 1;
								}))
				)


				// /eon_vution counterMode <true|false> - 运行期切换 counterMode
				.then(Commands.m_82127_("counterMode")
						.then(Commands.m_82129_("value", BoolArgumentType.bool())
								.executes(ctx -> {
									boolean v = BoolArgumentType.getBool(ctx, "value");
									// 写运行期覆盖值
									EonCounterMode248.setRuntime570(v);
									ctx.getSource().m_288197_(() -> Component.m_237113_("[EoN] counterMode = " + v), true);
									return 1;
								}))
				)

				// /eon_vution voidInfectionForce <true|false>
				.then(Commands.m_82127_("voidInfectionForce")
						.then(Commands.m_82129_("value", BoolArgumentType.bool())
								.executes(ctx -> {
									boolean v = BoolArgumentType.getBool(ctx, "value");
									VoidInfectionTag.setForce(v);
									ctx.getSource().m_288197_(() -> Component.m_237113_("[EoN] voidInfectionForce = " + v
											+ "（已立即生效）"), true);
									return 1;
								}))
)
				// /eon_vution addpoints <value>
				.then(Commands.m_82127_("addpoints")
						.then(Commands.m_82129_("points", DoubleArgumentType.doubleArg())
								.executes(ctx -> {
									// The argument has no bounds, so negative values subtract, and
									// the value is cast to float before addPoints.
									double points = DoubleArgumentType.getDouble(ctx, "points");
									CommandSourceStack src = ctx.getSource();
									MinecraftServer server = src.m_81377_();
									WorldInfectionData data = WorldInfectionData.get(server);

									if (data == null) return 0;

									data.addPoints((float) points);
									ModNetwork.syncToAll(server);

									// The reply reads phase and points after addPoints and the
									// sync, so it shows the updated state. A positive input gets
									// an explicit plus while a negative one keeps its own minus: 5
									// prints "+5.0" and -2.5 prints "-2.5". Points of 12.34
									// against a requirement of 100 print as "12.3 / 100".
									src.m_288197_(() -> Component.m_237113_(
											"污染值 " + (points >= 0 ? "+" : "") + points +
													" → 当前阶段 " + data.getPhase() +
													"（" + String.format("%.1f", data.getPoints()) +
													" / " + String.format("%.0f", data.getPointsRequired()) + "）"
									), true);
									return 1;
								}))
				)
		);
	}
}
