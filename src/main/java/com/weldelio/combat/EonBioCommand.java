/*
 * Registers /eonbio and keeps two sets of player UUIDs, one for an on-screen biomass readout and
 * one for overhead biomass names. The command handlers add or remove the calling player. Every 10
 * server ticks, onTick247 shows each readout player the text for the nearest void creature within
 * 32 blocks and renames void creatures near each tag player. Renaming saves the entity's earlier
 * custom name in its persistent data, so restoreTag can put it back when a player turns tags off
 * or logs out.
 */
package com.weldelio.combat;

import com.weldelio.util.EonLog;
import com.mojang.brigadier.arguments.DoubleArgumentType;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * /eonbio 聊天命令：
 * 玩家可 /eonbio 开/关生物质总显示；/eonbio tag 开/关头顶生物质显示；
 * /eonbio scan 列出附近虚空生物。关闭头顶显示时还原原名。
 * 服务端每 10 tick 刷新一次。
 */
@Mod.EventBusSubscriber(modid = "echo_of_nothingness", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class EonBioCommand {

    /** 代码定位标识 */
    public static final String EONM247_CMD = "EONM247CMD";

    /** 头顶显示标记 NBT / 还原名。 */
    public static final String K_TAG_ON = "EonTagOn238";
    public static final String K_TAG_ORIG = "EonTagOrig238";

    /** 已开生物质总显示的玩家 UUID。 */
    private static final Set<UUID> ON = ConcurrentHashMap.newKeySet();
    /** 已开头顶显示的玩家 UUID。 */
    private static final Set<UUID> TAG = ConcurrentHashMap.newKeySet();

    private EonBioCommand() {}

    @SubscribeEvent
    public static void onRegister247(RegisterCommandsEvent e) {
        // Bare eonbio and eonbio tag toggle, while their on and off children set the state
        // explicitly. The scan radius accepts only 2 to 64 and defaults to 24.
        e.getDispatcher().register(
                Commands.m_82127_("eonbio")
                        .executes(ctx -> toggle(ctx.getSource()))
                        .then(Commands.m_82127_("on")
                                .executes(ctx -> setState(ctx.getSource(), true)))
                        .then(Commands.m_82127_("off")
                                .executes(ctx -> setState(ctx.getSource(), false)))
                        .then(Commands.m_82127_("tag")
                                .executes(ctx -> toggleTag(ctx.getSource()))
                                .then(Commands.m_82127_("on")
                                        .executes(ctx -> setTag(ctx.getSource(), true)))
                                .then(Commands.m_82127_("off")
                                        .executes(ctx -> setTag(ctx.getSource(), false))))
                        // /eonbio scan [radius]：列出附近虚空生物，半径默认 24
                        .then(Commands.m_82127_("scan")
                                .executes(ctx -> scan(ctx.getSource(), 24.0D))
                                .then(Commands.m_82129_("radius", DoubleArgumentType.doubleArg(2.0D, 64.0D))
                                        .executes(ctx -> scan(ctx.getSource(), DoubleArgumentType.getDouble(ctx, "radius")))))
        );
    }

    private static void msg(CommandSourceStack src, String s) {
        src.m_288197_(() -> Component.m_237113_(s), false);
    }

    private static ServerPlayer player247(CommandSourceStack src) {
        // Any exception while getting the player is logged and becomes null, which every caller
        // treats as doing nothing and returning 0.
        try {
            return src.m_81375_();
        } catch (Exception e) {
            EonLog.swallow("EonBioCommand#player", e);
            return null;
        }
    }

    private static int toggle(CommandSourceStack src) {
        try {
            ServerPlayer p = src.m_81375_();
            // This flips the caller's current membership, so the first call from a player not yet
            // in the set turns the display on.
            return setState(src, !ON.contains(p.m_20148_()));
        } catch (Exception ignored) { EonLog.swallow("EonBioCommand#2", ignored); return 0; }
    }

    private static int setState(CommandSourceStack src, boolean on) {
        ServerPlayer p = player247(src);
        if (p == null) return 0;
        if (on) {
            ON.add(p.m_20148_());
        } else {
            ON.remove(p.m_20148_());
        }
        msg(src, on ? "\u00a75[EON] \u751f\u7269\u8d28\u663e\u793a: \u5f00"
                : "\u00a75[EON] \u751f\u7269\u8d28\u663e\u793a: \u5173");
        return 1;
    }

    private static int toggleTag(CommandSourceStack src) {
        try {
            ServerPlayer p = src.m_81375_();
            return setTag(src, !TAG.contains(p.m_20148_()));
        } catch (Exception ignored) { EonLog.swallow("EonBioCommand#1", ignored); return 0; }
    }

    private static int setTag(CommandSourceStack src, boolean on) {
        ServerPlayer p = player247(src);
        if (p == null) return 0;
        if (on) {
            // Nearby creatures are renamed or restored at once rather than waiting for the next
            // 10-tick refresh.
            TAG.add(p.m_20148_());
            refreshTag(p, true);
        } else {
            TAG.remove(p.m_20148_());
            refreshTag(p, false);
        }
        msg(src, on ? "\u00a75[EON] \u5934\u9876\u663e\u793a: \u5f00"
                : "\u00a75[EON] \u5934\u9876\u663e\u793a: \u5173");
        return 1;
    }

    /** /eonbio scan：列出半径内虚空生物的生物质文本及总数。 */
    private static int scan(CommandSourceStack src, double r) {
        ServerPlayer p = player247(src);
        if (p == null) return 0;
        // The search box is centred on the player's block and grown by r on each axis, so the
        // searched area is a cube rather than a sphere.
        java.util.List<LivingEntity> ents = p.m_9236_().m_45976_(LivingEntity.class,
                new net.minecraft.world.phys.AABB(p.m_20183_()).m_82377_(r, r, r));
        int n = 0;
        for (LivingEntity le : ents) {
            String s = EonBioText.text246(le);
            // text246 returns null for anything that is not a void creature, so n counts only void
            // creatures. The radius is printed truncated, so 24.5 shows as 24.
            if (s == null) continue;
            n++;
            msg(src, s);
        }
        msg(src, "\u00a75[EON] \u534a\u5f84 " + (int) r + " \u5185\u865a\u7a7a\u751f\u7269: " + n);
        return 1;
    }

    /** 还原单实体头顶名。 */
    public static void restoreTag(LivingEntity le) {
        CompoundTag pd = le.getPersistentData();
        // A missing or empty stored name means the entity had no custom name before, so the name
        // is cleared and hidden rather than set to empty text.
        String orig = pd.m_128461_(K_TAG_ORIG);
        pd.m_128473_(K_TAG_ON);
        pd.m_128473_(K_TAG_ORIG);
        if (orig != null && orig.length() > 0) {
            le.m_6593_(Component.m_237113_(orig));
            le.m_20340_(true);
        } else {
            le.m_6593_(null);
            le.m_20340_(false);
        }
    }

    /** 给单实体设头顶生物质名（仅距 32 格内；超出则还原已标记的实体）。 */
    private static void applyTag(ServerPlayer p, LivingEntity le, boolean flagged) {
        // The distance is compared squared: 32 blocks gives a limit of 1024.
        if (p.m_20280_(le) > 32.0D * 32.0D) {
            if (flagged) restoreTag(le);
            return;
        }
        String t = EonBioText.tag246(le);
        if (t == null) return;
        CompoundTag pd = le.getPersistentData();
        // The current custom name is saved only the first time an entity is tagged. Later
        // refreshes skip this, so the biomass text never overwrites the stored original.
        if (!flagged) {
            String orig = (le.m_8077_() && le.m_7770_() != null)
                    ? le.m_7770_().getString() : "";
            pd.m_128379_(K_TAG_ON, true);
            pd.m_128359_(K_TAG_ORIG, orig);
        }
        le.m_6593_(Component.m_237113_(t));
        le.m_20340_(true);
    }

    private static void refreshTag(ServerPlayer p, boolean on) {
        java.util.List<LivingEntity> list = p.m_9236_().m_45976_(LivingEntity.class,
                p.m_20191_().m_82400_(64.0D));
        for (LivingEntity le : list) {
            if (!(le instanceof VoidCreature)) continue;
            boolean flagged = le.getPersistentData().m_128471_(K_TAG_ON);
            if (on) applyTag(p, le, flagged);
            else if (flagged) restoreTag(le);
        }
    }

    private static int t247 = 0;

    @SubscribeEvent
    public static void onTick247(TickEvent.ServerTickEvent e) {
        if (e.phase != TickEvent.Phase.END) return;
        // The counter advances once per server tick end, and the work runs on every 10th tick.
        if (++t247 < 10) return;
        t247 = 0;
        if (ON.isEmpty() && TAG.isEmpty()) return;
        MinecraftServer server = e.getServer();
        if (server == null) return;
        for (UUID u : ON) {
            ServerPlayer p = null;
            p = server.m_6846_().m_11259_(u);
            // UUIDs of players not currently online are skipped, but they stay in the sets until
            // the logout handler removes them.
            if (p == null) continue;
            LivingEntity best = null;
            double bd = Double.MAX_VALUE;
            java.util.List<LivingEntity> list = p.m_9236_().m_45976_(LivingEntity.class,
                    p.m_20191_().m_82400_(32.0D));
            for (LivingEntity le : list) {
                if (!(le instanceof VoidCreature)) continue;
                // Comparing squared distances is enough to pick the nearest creature.
                double d = p.m_20280_(le);
                if (d < bd) {
                    bd = d;
                    best = le;
                }
            }
            String m = "\u00a75[\u751f\u7269\u8d28] \u00a77\u9644\u8fd1\u65e0\u865a\u7a7a\u751f\u7269";
            if (best != null) {
                String s = EonBioText.text246(best);
                if (s != null) m = "\u00a75[\u751f\u7269\u8d28] " + s;
            }
            final String fm = m;
            p.m_5661_(Component.m_237113_(fm), true);
        }
        for (UUID u : TAG) {
            ServerPlayer p = null;
            p = server.m_6846_().m_11259_(u);
            if (p == null) continue;
            refreshTag(p, true);
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent e) {
        UUID u = e.getEntity().m_20148_();
        ON.remove(u);
        // Names are restored only if the player actually had tags on, since remove returns false
        // otherwise.
        if (TAG.remove(u) && e.getEntity() instanceof ServerPlayer sp) refreshTag(sp, false);
    }
}
