/*
 * Registers one "eon" command tree when RegisterCommandsEvent fires. Every branch reports in chat
 * as plain text. Some branches only read state held elsewhere: the install result in
 * EonLaunchPlugin, the rewrite counters in HealthRedirector, and the ledger and rate in
 * HealthLedger. Others change that state through Vy2.setLethal, HealthLedger.setFraction and
 * Vy2.apply. The branches that take targets resolve the entity selector, skip entities that are
 * not LivingEntity, and return the number of entities handled, so the command result counts real
 * work.
 */
package com.weldelio.combat.asm;

import com.weldelio.combat.neodmg.HealthStore;
import com.weldelio.entity.EonTestSubject2;
import com.weldelio.registry.ModEntities;
import com.weldelio.util.vx.HealthLedger;
import com.weldelio.util.vx.Vy2;
import com.mojang.brigadier.arguments.FloatArgumentType;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * /eon 调试指令：
 * - /eon hp <目标>        列出目标的账本血量与自身血量
 * - /eon struct <目标>    输出目标的血量结构指纹
 * - /eon ledger <目标>    输出目标的账本详情
 * - /eon rate [fraction] 查看/设置「限伤速率」（每 40tick 最多扣上限的比例，默认 0.05）
 * - /eon lethal on|off    切换「致死/杀怪」：OFF 时新版真伤只造成伤害，不调 die/不升级清除/不摘实体；ON 恢复新版致死
 * - /eon test2           在执行位置生成测试生物二号
 * - /eon asm              查看 ASM 重定向状态
 * - /eon true <目标> <值> 对目标施加新版真伤
 */
public final class EonDebugCommand {

    /**
     * Never instantiated; only the static handler is used.
     */
    private EonDebugCommand() {}

    @SubscribeEvent
    public static void onRegister(RegisterCommandsEvent event) {
        // Everything below hangs off the single "eon" root, and the src.m_6761_(2) predicate gates
        // all subcommands at once.
        event.getDispatcher().register(Commands.m_82127_("eon")
                .requires(src -> src.m_6761_(2))
                .then(Commands.m_82127_("asm")
                        .executes(ctx -> {
                            // These reflect the single static install attempt, so they keep the
                            // same values until install() runs again.
                            boolean on = EonLaunchPlugin.installed();
                            String fail = EonLaunchPlugin.failure();
                            // The counters are process-wide totals, read at the moment the command
                            // runs, so they can grow between two calls while classes keep loading.
                            ctx.getSource().m_288197_(() -> Component.m_237113_(
                                    "[EoN] redirect=" + (on ? "ON" : "OFF")
                                            + " classes=" + HealthRedirector.classes()
                                            + " sites=" + HealthRedirector.count()
                                            + (fail.isEmpty() ? "" : " fail=" + fail)), false);
                            return 1;
                        }))
                .then(Commands.m_82127_("lethal")
                        .executes(ctx -> {
                            // With no on/off word this branch only reports Vy2's current switch
                            // and changes nothing.
                            ctx.getSource().m_288197_(() -> Component.m_237113_(
                                    "[EoN] lethal=" + (Vy2.lethalEnabled() ? "ON" : "OFF")
                                            + "（OFF = 新版真伤只造成伤害，不调 die/不升级清除/不摘实体）"), false);
                            return 1;
                        })
                        .then(Commands.m_82127_("on").executes(ctx -> {
                            // The switch lives in Vy2 and the command does not save it anywhere,
                            // so it is shared by every later Vy2.apply call in this process.
                            Vy2.setLethal(true);
                            ctx.getSource().m_288197_(() -> Component.m_237113_(
                                    "[EoN] lethal ON（真伤可致死/清除）"), false);
                            return 1;
                        }))
                        .then(Commands.m_82127_("off").executes(ctx -> {
                            Vy2.setLethal(false);
                            ctx.getSource().m_288197_(() -> Component.m_237113_(
                                    "[EoN] lethal OFF（真伤只造成伤害）"), false);
                            return 1;
                        })))
                .then(Commands.m_82127_("true")
                        .then(Commands.m_82129_("targets", EntityArgument.m_91460_())
                                .then(Commands.m_82129_("amount", FloatArgumentType.floatArg(0f))
                                        .executes(ctx -> {
                                            // A selector may match several entities, and each one
                                            // is tried on its own.
                                            var targets = EntityArgument.m_91461_(ctx, "targets");
                                            // The argument is declared with a minimum of 0, so
                                            // amount is never negative here.
                                            float amount = FloatArgumentType.getFloat(ctx, "amount");
                                            int n = 0;
                                            for (var e : targets) {
                                                // Only living targets for which Vy2.apply returns
                                                // true are counted; non-living matches are skipped
                                                // without a message.
                                                if (e instanceof LivingEntity le && Vy2.apply(le, amount)) n++;
                                            }
                                            // The lambda below needs an effectively final copy,
                                            // because n changes inside the loop.
                                            int hit = n;
                                            ctx.getSource().m_288197_(() -> Component.m_237113_(
                                                    "[EoN] 新版真伤 " + amount + " -> " + hit + " 个目标"), false);
                                            // Returns how many targets accepted the damage; 0 when
                                            // none did.
                                            return n;
                                        }))))
                .then(Commands.m_82127_("hp")
                        .then(Commands.m_82129_("targets", EntityArgument.m_91460_())
                                .executes(ctx -> {
                                    var targets = EntityArgument.m_91461_(ctx, "targets");
                                    int n = 0;
                                    for (var e : targets) {
                                        if (e instanceof LivingEntity le) {
                                            // The ledger fields are read only when HealthLedger.handles is
                                            // true. The -1 placeholders are never printed, because
                                            // the line shows "none" in that case.
                                            boolean has = HealthLedger.handles(le);
                                            // The UUID from le.m_20148_() is the ledger key, so
                                            // ledger state is looked up per entity identity, not
                                            // per object.
                                            float ledger = has ? HealthLedger.hp(le.m_20148_()) : -1f;
                                            float max = has ? HealthLedger.max(le.m_20148_()) : -1f;
                                            // The "self" part calls m_21223_, one of the
                                            // GET_HEALTH names, directly on the entity. This class
                                            // sits under com/weldelio/, which is never rewritten,
                                            // so the call does not pass through Vb1.
                                            String line = le.m_7755_().getString()
                                                    + " cls=" + le.getClass().getSimpleName()
                                                    + " ledger=" + (has ? ledger + "/" + max : "none")
                                                    + " self=" + le.m_21223_();
                                            // Aqua marks entities the ledger handles and gray
                                            // marks the rest, so the two groups can be told apart
                                            // in a long list.
                                            ctx.getSource().m_288197_(() -> Component.m_237113_(line)
                                                    .m_130940_(has ? ChatFormatting.AQUA : ChatFormatting.GRAY), false);
                                            n++;
                                        }
                                    }
                                    return n;
                                })))
                .then(Commands.m_82127_("struct")
                        .then(Commands.m_82129_("targets", EntityArgument.m_91460_())
                                .executes(ctx -> {
                                    var targets = EntityArgument.m_91461_(ctx, "targets");
                                    int n = 0;
                                    for (var e : targets) {
                                        if (e instanceof LivingEntity le) {
                                            // The fingerprint text comes entirely from
                                            // HealthStore; this branch only adds the "[EoN] "
                                            // prefix.
                                            String line = HealthStore.fingerprint(le);
                                            ctx.getSource().m_288197_(
                                                    () -> Component.m_237113_("[EoN] " + line), false);
                                            n++;
                                        }
                                    }
                                    return n;
                                })))
                .then(Commands.m_82127_("rate")
                        .executes(ctx -> {
                            // With no argument the rate is only shown. The printed default is text
                            // only and is not read from HealthLedger.
                            ctx.getSource().m_288197_(() -> Component.m_237113_(
                                    "[EoN] 限伤速率 = " + HealthLedger.fraction()
                                            + " ×上限 / 40tick（默认 0.05）"), false);
                            return 1;
                        })
                        .then(Commands.m_82129_("fraction", FloatArgumentType.floatArg(0.001f, 1f))
                                .executes(ctx -> {
                                    // The argument range is 0.001 to 1, so the stored rate never
                                    // reaches 0 or more than the full maximum.
                                    float f = FloatArgumentType.getFloat(ctx, "fraction");
                                    HealthLedger.setFraction(f);
                                    // Reads the value back from HealthLedger and shows the stored rate. The
                                    // percentage is truncated to one decimal: 0.0567 gives
                                    // (int)56.7 = 56, then 56 / 10.0 = 5.6%.
                                    ctx.getSource().m_288197_(() -> Component.m_237113_(
                                            "[EoN] 限伤速率已设为 " + HealthLedger.fraction()
                                                    + "（每 40 tick 最多扣上限的 "
                                                    + (int)(HealthLedger.fraction()*1000)/10.0 + "%）"), false);
                                    return 1;
                                })))
                .then(Commands.m_82127_("ledger")
                        .then(Commands.m_82129_("targets", EntityArgument.m_91460_())
                                .executes(ctx -> {
                                    var targets = EntityArgument.m_91461_(ctx, "targets");
                                    int n = 0;
                                    for (var e : targets) {
                                        if (e instanceof LivingEntity le) {
                                            // HealthLedger.dump is called for every living target,
                                            // including ones that HealthLedger.handles would
                                            // reject.
                                            String line = le.m_7755_().getString() + " " + HealthLedger.dump(le.m_20148_());
                                            ctx.getSource().m_288197_(() -> Component.m_237113_("[EoN] " + line), false);
                                            n++;
                                        }
                                    }
                                    return n;
                                })))
                .then(Commands.m_82127_("test2")
                        .executes(ctx -> {
                            // Spawns in the level and at the position of whoever ran the command.
                            ServerLevel level = ctx.getSource().m_81372_();
                            Vec3 pos = ctx.getSource().m_81371_();
                            // The entity type comes from the ModEntities registry object, whose
                            // get() resolves the registered type at call time.
                            EonTestSubject2 mob = ModEntities.EON_TEST2.get().m_20615_(level);
                            // Creation can yield null, so that case is reported as an error and
                            // returns 0 instead of throwing.
                            if (mob == null) {
                                ctx.getSource().m_81352_(Component.m_237113_("[EoN] 生成失败：EntityType.create 返回 null"));
                                return 0;
                            }
                            // The position is set before the mob is handed to the level; only the
                            // yaw is taken from the source, from its f_82471_ component.
                            mob.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, ctx.getSource().m_81376_().f_82471_, 0f);
                            // Until this call the mob exists only as an object and is not part of
                            // the level.
                            level.m_7967_(mob);
                            ctx.getSource().m_288197_(() -> Component.m_237113_("[EoN] 测试生物二号已生成"), false);
                            return 1;
                        })));
    }
}
