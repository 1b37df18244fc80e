package com.weldelio.curio;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * 奇遺類別標籤。每槽種一 {@code TagKey<Item>}(path 為 {@code curio/} 加 {@link CurioSlotType#id()})。
 *
 * <p>物欲入某槽種,在數據包以 {@code replace: false} 入標籤,如
 * {@code data/echo_of_nothingness/tags/items/curio/special.json}:</p>
 * <pre>{"replace": false, "values": ["examplemod:void_relic"]}</pre>
 */
public final class CurioTags {

    private CurioTags() {}

    /**
     * One tag key per slot type, built once when the class loads.
     */
    private static final Map<CurioSlotType, TagKey<Item>> BY_TYPE = new EnumMap<>(CurioSlotType.class);

    static {
        for (CurioSlotType type : CurioSlotType.values()) {
            BY_TYPE.put(type, TagKey.m_203882_(Registries.f_256913_,
                    new ResourceLocation("echo_of_nothingness", "curio/" + type.id())));
        }
    }

    /**
     * 某槽種所裹之類別標籤。
     *
     * @param type 槽種。
     * @return 標籤鍵。
     */
    public static TagKey<Item> of(CurioSlotType type) {
        return BY_TYPE.get(type);
    }

    /**
     * 此物可否裝入此槽所屬之種。槽索須真,物為空者恆允。
     *
     * @param slot 槽索。
     * @param stack 欲裝之物。
     * @return 可裝則真。
     */
    public static boolean canEquip(int slot, ItemStack stack) {
        // An empty stack is accepted before the index is checked, even for an out-of-range slot.
        if (stack.m_41619_()) return true;
        CurioSlotType type = CurioSlotLayout.typeOf(slot);
        // An index outside the layout rejects every non-empty stack.
        if (type == null) return false;
        // Tag membership decides first. ICurioItem.canEquip is asked only when the stack is not in
        // the type's tag.
        if (stack.m_204117_(of(type))) return true;
        Item item = stack.m_41720_();
        return item instanceof ICurioItem curioItem && curioItem.canEquip(stack, type);
    }

    /**
     * 為物尋其可裹入之首槽。
     *
     * @param stack 待裝之物。
     * @return 槽索;物為空或無槽,則 {@code -1}。
     */
    public static int findSlotFor(ItemStack stack) {
        if (stack.m_41619_()) return -1;
        // This returns the lowest fitting index in layout order. An item fitting only RING gets 7.
        // Neither occupancy nor the per-item equip limit from CurioSlot is checked here.
        for (int slot = 0; slot < CurioSlotLayout.TOTAL; slot++) {
            if (canEquip(slot, stack)) {
                return slot;
            }
        }
        return -1;
    }
}
