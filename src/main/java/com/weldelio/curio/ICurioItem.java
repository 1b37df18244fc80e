package com.weldelio.curio;

import java.util.Collections;
import java.util.List;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * 奇遺具之介面。凡物件,欲有別於一般物品槽所允者,繼之。
 */
public interface ICurioItem {

    /**
     * 此物可否裝入此槽。默認不允;欲允者,繼之言。
     *
     * @param stack 待入之物。
     * @param type 槽種。
     * @return 可則真。
     */
    default boolean canEquip(ItemStack stack, CurioSlotType type) {
        // By default an implementor is accepted only through the slot tags unless it overrides
        // this method.
        return false;
    }

    /**
     * 裝於書槽瞬時。
     *
     * @param player 持之人。
     * @param slot 槽索。
     * @param stack 物。
     */
    default void onEquip(Player player, int slot, ItemStack stack) {}

    /**
     * 自書欄卸下瞬時。
     *
     * @param player 持之人。
     * @param slot 槽索。
     * @param stack 物。
     */
    default void onUnequip(Player player, int slot, ItemStack stack) {}

    /**
     * 書欄持有期間之每刻。
     *
     * @param player 持之人。
     * @param slot 槽索。
     * @param stack 物。
     */
    default void onCurioTick(Player player, int slot, ItemStack stack) {}

    /**
     * 裝配期間附諸持者之屬性。
     *
     * @param stack 物。
     * @return 屬性單元;無則空表。
     */
    default List<CurioAttribute> getCurioAttributes(ItemStack stack) {
        return Collections.emptyList();
    }

    /**
     * 輝耀傷害:每擊另加之傷害。
     *
     * @param stack 持之物。
     * @return 輝耀傷害;0 無。
     */
    default float radianceDamage(ItemStack stack) {
        return 0.0f;
    }

    /**
     * 此物是否允許自動裝配(default 允)。
     *
     * @param stack 物。
     * @return 允則真。
     */
    default boolean autoEquipable(ItemStack stack) {
        return true;
    }

    /**
     * 此物可同時裝幾件(default 無限;同類物已達此數則不可再裝入書槽)。
     *
     * @return 件數。
     */
    default int maxEquipped() {
        // CurioSlot treats Integer.MAX_VALUE and any value at or below zero as unlimited.
        return Integer.MAX_VALUE;
    }

    /**
     * 挖掘倍率:飾備此物時,挖掘速度以此率乘之。
     *
     * @param stack 物。
     * @return 挖掘速度倍率;1 不變。
     */
    default float miningSpeedMultiplier(ItemStack stack) {
        return 1.0f;
    }

    /**
     * 飾備此物時,徒手挖某些理應用工具之方塊亦可。
     *
     * @param stack 物。
     * @return 真則效。
     */
    default boolean grantsBareHandTool(ItemStack stack) {
        return false;
    }

    /**
     * 飾備此物時,豬人不敵視持者。
     *
     * @param stack 物。
     * @return 真則效。
     */
    default boolean pacifiesPiglins(ItemStack stack) {
        return false;
    }

    /**
     * 奇遺物之最佳所屬槽種。
     *
     * @param stack 物。
     * @return 最便之槽種;無合則 {@code null}。
     */
    static CurioSlotType bestType(ItemStack stack) {
        // 先從標籤(tag): curio/head、curio/hand、curio/special, etc.
        for (CurioSlotType type : CurioSlotType.values()) {
            // All tags are scanned before canEquip is asked. A tag match on a later type beats a
            // canEquip answer for an earlier one: an item tagged special whose canEquip accepts
            // HEAD gives SPECIAL.
            if (stack.m_204117_(CurioTags.of(type))) {
                return type;
            }
        }
        // 其次從 ICurioItem#canEquip 之詢。
        if (stack.m_41720_() instanceof ICurioItem curioItem) {
            // This is reached only with no tag match. The first type in declaration order that
            // canEquip accepts wins.
            for (CurioSlotType type : CurioSlotType.values()) {
                if (curioItem.canEquip(stack, type)) {
                    return type;
                }
            }
        }
        // Callers must handle null when neither tags nor canEquip accept any type.
        return null;
    }
}
