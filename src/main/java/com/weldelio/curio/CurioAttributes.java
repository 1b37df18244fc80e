/*
 * Rebuilds a player's curio attribute modifiers from scratch on the server. refresh first strips
 * every modifier whose name has the marker prefix on every registered attribute. It then walks the
 * curio inventory slot by slot and adds one named modifier per resolved entry. notifySlotChanged
 * only fires the item equip hooks; it does not call refresh.
 */
package com.weldelio.curio;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * 把所有已装备饰品的属性修改以玩家级 AttributeModifier 重算。
 * 每次全量重建：先清除本类发出的 modifier，再从饰品背包重放。
 */
public final class CurioAttributes {
    /** modifier 名前缀，清除时按此识别本类发出的 modifier。 */
    public static final String MARKER = "eon_curio:";

    private CurioAttributes() {}

    public static void refresh(Player player) {
        // Client-side calls do nothing, so modifiers are only changed on the server.
        if (player == null || player.m_9236_().m_5776_()) return;
        clearOwnModifiers(player);
        ICurioInventory eonInv = CurioCapability.get(player);
        // The clear above has already run, so an empty or missing inventory leaves no curio
        // modifiers behind.
        if (eonInv == null || eonInv.isEmpty()) return;
        for (int eonI = 0; eonI < eonInv.getSlots(); eonI++) {
            ItemStack eonStack = eonInv.getStackInSlot(eonI);
            if (eonStack.m_41619_()) continue;
            for (CurioAttribute eonAttr : CurioAttributeResolver.resolve(eonStack)) {
                apply(player, eonI, eonAttr);
            }
        }
    }

    private static void apply(Player player, int slot, CurioAttribute eonAttr) {
        // Unparsable names give null and are skipped, as are attributes that are not registered or
        // not present on the player.
        ResourceLocation eonKey = ResourceLocation.m_135820_(eonAttr.attribute());
        if (eonKey == null) return;
        Attribute eonAttribute = ForgeRegistries.ATTRIBUTES.getValue(eonKey);
        if (eonAttribute == null) return;
        AttributeInstance eonInstance = player.m_21051_(eonAttribute);
        if (eonInstance == null) return;
        // 按槽位与属性生成确定的 UUID
        String eonName = MARKER + slot + ":" + eonKey;
        // Name-based UUIDs make the ID depend only on slot and attribute; for example
        // "eon_curio:3:minecraft:generic.armor" always maps to the same UUID.
        UUID eonId = UUID.nameUUIDFromBytes(eonName.getBytes(StandardCharsets.UTF_8));
        // Removing first avoids adding a modifier whose UUID already exists. As a result, two
        // entries for the same attribute in one slot leave only the later one.
        eonInstance.m_22120_(eonId);
        eonInstance.m_22118_(new AttributeModifier(eonId, eonName, eonAttr.amount(),
                operation(eonAttr.safeOperation())));
    }

    private static AttributeModifier.Operation operation(int op) {
        AttributeModifier.Operation[] ops = AttributeModifier.Operation.values();
        // Clamps again to the enum length: 2 maps to the third operation.
        return ops[Math.max(0, Math.min(ops.length - 1, op))];
    }

    private static void clearOwnModifiers(Player player) {
        // Scans every registered attribute, because the marker in the name is the only record of
        // which modifiers this class added.
        for (Attribute eonAttribute : ForgeRegistries.ATTRIBUTES) {
            AttributeInstance eonInstance = player.m_21051_(eonAttribute);
            if (eonInstance == null) continue;
            Collection<AttributeModifier> eonMods = eonInstance.m_22122_();
            List<UUID> eonOwn = null;
            for (AttributeModifier eonMod : eonMods) {
                String eonName = eonMod.m_22214_();
                if (eonName != null && eonName.startsWith(MARKER)) {
                    if (eonOwn == null) eonOwn = new ArrayList<>(2);
                    eonOwn.add(eonMod.m_22209_());
                }
            }
            // UUIDs are collected first and removed afterwards, so removal does not change the
            // collection being iterated.
            if (eonOwn != null) {
                for (UUID eonId : eonOwn) eonInstance.m_22120_(eonId);
            }
        }
    }

    /**
     * 槽位装卸钩：对旧物品触发 onUnequip，对新物品触发 onEquip（仅服务端）。
     */
    public static void notifySlotChanged(Player player, int slot, ItemStack oldStack, ItemStack newStack) {
        if (player == null || player.m_9236_().m_5776_()) return;
        // The old item is unequipped before the new one is equipped; empty stacks and items that
        // are not curios are skipped.
        if (!oldStack.m_41619_() && oldStack.m_41720_() instanceof ICurioItem eonOld) {
            eonOld.onUnequip(player, slot, oldStack);
        }
        if (!newStack.m_41619_() && newStack.m_41720_() instanceof ICurioItem eonNew) {
            eonNew.onEquip(player, slot, newStack);
        }
    }
}
