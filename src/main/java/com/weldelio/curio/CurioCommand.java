/*
 * Registers the /eoncurio command tree and its five subcommands. open shows the curio menu to
 * anyone, diag refreshes attribute modifiers and logs a report, and test, hit and ringtest are
 * debug actions. Those three also need the test-content switch, which is read when the source is
 * checked. Each action resolves the source as a player, returning 1 on success and 0 after sending
 * an error.
 */
package com.weldelio.curio;

import com.weldelio.config.EonTestConfig;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.logging.LogUtils;

import java.util.Comparator;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;

/**
 * <p>{@code /eoncurio open}：打开饰品菜单（无权限要求）；
 * {@code diag} 要求 OP；test/ringtest/hit 要求 OP 且 EoN 测试内容开关开启。
 */
@Mod.EventBusSubscriber(modid = "echo_of_nothingness")
public final class CurioCommand {
    private static final Logger LOG = LogUtils.getLogger();

    private CurioCommand() {}

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        dispatcher.register(Commands.m_82127_("eoncurio")
                .then(Commands.m_82127_("open")
                        .executes(context -> {
                            // Resolving the source as a player fails the command when it is run
                            // from the console or a command block.
                            ServerPlayer player = context.getSource().m_81375_();
                            CurioMenu.openFor(player);
                            return 1;
                        }))
                .then(Commands.m_82127_("diag").requires(source -> source.m_6761_(2)).executes(context -> {
                    ServerPlayer player = context.getSource().m_81375_();
                    CurioAttributes.refresh(player);
                    printDiag(player);
                    return 1;
                }))
                .then(Commands.m_82127_("test").requires(CurioCommand::canTest).executes(context -> {
                    ServerPlayer player = context.getSource().m_81375_();
                    ICurioInventory inv = CurioCapability.get(player);
                    if (inv == null) {
                        context.getSource().m_81352_(Component.m_237113_("no curio capability"));
                        return 0;
                    }
                    // Only the first NECK and first SPECIAL slots are used, and both must be empty
                    // so the test never overwrites an equipped item.
                    if (!inv.getStackInSlot(CurioSlotLayout.start(CurioSlotType.NECK)).m_41619_()
                            || !inv.getStackInSlot(CurioSlotLayout.start(CurioSlotType.SPECIAL)).m_41619_()) {
                        context.getSource().m_81352_(Component.m_237113_("请先取下测试槽中的饰品"));
                        return 0;
                    }
                    inv.setStackInSlot(CurioSlotLayout.start(CurioSlotType.NECK),
                            new ItemStack(CurioItems.RESONANCE_CHARM.get()));
                    inv.setStackInSlot(CurioSlotLayout.start(CurioSlotType.SPECIAL),
                            new ItemStack(CurioItems.VOID_HEART.get()));
                    // Refreshing before the report makes the two new charms' modifiers show in the
                    // attack, armor and max-health totals.
                    CurioAttributes.refresh(player);
                    printDiag(player);
                    return 1;
                }))
                .then(Commands.m_82127_("hit").requires(CurioCommand::canTest).executes(context -> {
                    ServerPlayer player = context.getSource().m_81375_();
                    // The nearest living non-player entity in the search box is the target.
                    LivingEntity target = findTarget(player);
                    if (target == null) {
                        context.getSource().m_81352_(Component.m_237113_("8 格内没有可攻击的目标"));
                        return 0;
                    }
                    // Health is read before and after the attack so the log shows the damage
                    // actually dealt, including curio effects.
                    float before = target.m_21223_();
                    player.m_5706_(target);
                    LOG.info("[EON-CURIO] attack {} hp {} -> {}", target.m_6095_(), before, target.m_21223_());
                    return 1;
                }))
                .then(Commands.m_82127_("ringtest").requires(CurioCommand::canTest).executes(context -> {
                    ServerPlayer player = context.getSource().m_81375_();
                    ICurioInventory inv = CurioCapability.get(player);
                    if (inv == null) {
                        context.getSource().m_81352_(Component.m_237113_("no curio capability"));
                        return 0;
                    }
                    // Every RING slot must be empty, or the two-ring check below would test the
                    // wrong case.
                    int first = CurioSlotLayout.start(CurioSlotType.RING);
                    for (int i = 0; i < CurioSlotType.RING.count(); i++) {
                        if (!inv.getStackInSlot(first + i).m_41619_()) {
                            context.getSource().m_81352_(Component.m_237113_("请先取下测试槽中的指环"));
                            return 0;
                        }
                    }
                    ItemStack one = new ItemStack(CurioItems.IRON_RING.get());
                    ItemStack two = new ItemStack(CurioItems.IRON_RING.get());
                    // Equips two identical rings through the normal equip path, checking the rule
                    // that blocks a second ring of the same kind.
                    boolean firstOk = CurioEquip.equip(player, one);
                    boolean secondOk = CurioEquip.equip(player, two); // 同环型第二枚必败
                    LOG.info("[EON-CURIO] ringtest first={} second={}（second 应为 false）", firstOk, secondOk);
                    CurioAttributes.refresh(player);
                    printDiag(player);
                    return 1;
                })));
    }

    /**
     * 测试子命令要求 OP 权限，且只在显式开启测试内容后可用。
     */
    private static boolean canTest(CommandSourceStack source) {
        // Both conditions must hold; a non-operator cannot see these subcommands even with the
        // switch on.
        return source.m_6761_(2) && EonTestConfig.enabled();
    }

    private static LivingEntity findTarget(ServerPlayer player) {
        // The box grows 8 blocks on every axis, so corner targets can be up to about 13.9 blocks
        // away. Dead entities, players and the caller are excluded, and the closest by squared
        // distance wins.
        return player.m_9236_().m_6443_(LivingEntity.class, player.m_20191_().m_82400_(8.0),
                        entity -> entity != player && entity.m_6084_() && !(entity instanceof Player))
                .stream()
                .min(Comparator.comparingDouble(player::m_20280_))
                .orElse(null);
    }

    private static void printDiag(ServerPlayer player) {
        ICurioInventory inv = CurioCapability.get(player);
        if (inv == null) {
            LOG.info("[EON-CURIO] capability missing");
            return;
        }
        // Sums radianceDamage across occupied slots; non-curio items add 0.
        float radiance = 0.0F;
        int used = 0;
        for (int i = 0; i < inv.getSlots(); i++) {
            ItemStack stack = inv.getStackInSlot(i);
            if (stack.m_41619_()) continue;
            used++;
            float contribution = stack.m_41720_() instanceof ICurioItem eonCurio
                    ? eonCurio.radianceDamage(stack) : 0.0F;
            radiance += contribution;
            // One line per occupied slot, with its slot type, resolved attributes and radiance
            // contribution.
            LOG.info("[EON-CURIO] slot {} type={} item={} attrs={} radiance={}",
                    i, CurioSlotLayout.typeOf(i), stack.m_41720_(),
                    CurioAttributeResolver.resolve(stack), contribution);
        }
        // Totals line: attribute values are the final computed values after all modifiers.
        LOG.info("[EON-CURIO] slots={} used={} radiance={} attack={} armor={} maxHealth={}", inv.getSlots(), used, radiance,
                value(player.m_21051_(Attributes.f_22281_)), value(player.m_21051_(Attributes.f_22284_)),
                value(player.m_21051_(Attributes.f_22276_)));
    }

    private static String value(AttributeInstance instance) {
        // Two decimals; "n/a" when the player lacks that attribute.
        return instance == null ? "n/a" : String.format("%.2f", instance.m_22135_());
    }
}
