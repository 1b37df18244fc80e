package com.weldelio.curio;

import net.minecraft.world.Container;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * 奇遺書槽:僅對應其{@linkplain #type() 槽種},只許該槽種之物事。
 */
public class CurioSlot extends Slot {

    private final CurioSlotType type;
    private final int indexInType;
    private boolean visible = true;

    /**
     * 構書槽。
     *
     * @param container 所屬容器。
     * @param slot      槽索。
     * @param type      所屬槽種。
     * @param indexInType 其於種內之序。
     * @param x         x 座標。
     * @param y         y 座標。
     */
    public CurioSlot(Container container, int slot, CurioSlotType type, int indexInType, int x, int y) {
        super(container, slot, x, y);
        this.type = type;
        this.indexInType = indexInType;
    }

    /**
     * 此槽所屬之種。
     *
     * @return 種。
     */
    public CurioSlotType type() { return type; }

    /**
     * 此槽於種內之序。
     *
     * @return 序。
     */
    public int indexInType() { return indexInType; }

    @Override
    public boolean m_5857_(ItemStack stack) {
        // Both the slot-type check and the per-item equip limit must pass. The type is looked up
        // from this.m_150661_() through CurioSlotLayout, not from the type field.
        return CurioTags.canEquip(this.m_150661_(), stack) && withinEquipLimit(stack);
    }

    /**
     * 該物已裝同類物有無逾其 {@link ICurioItem#maxEquipped()}:僅於所屬容器為 {@link CurioContainer} 時查之。
     *
     * @param stack 欲裝之物。
     * @return 可裝則真。
     */
    private boolean withinEquipLimit(ItemStack stack) {
        if (!(stack.m_41720_() instanceof ICurioItem curioItem)) return true;
        int max = curioItem.maxEquipped();
        // A limit of zero or below, or Integer.MAX_VALUE (the ICurioItem default), means no limit.
        if (max <= 0 || max >= Integer.MAX_VALUE) return true;
        Container c = this.f_40218_;
        // The limit is enforced only when the container is a CurioContainer. Any other container
        // accepts the stack here.
        if (!(c instanceof CurioContainer cc)) return true;
        int same = 0;
        for (int i = 0; i < cc.m_6643_(); i++) {
            // This slot is skipped, so swapping an item for another of the same kind is not
            // counted against the limit. Example: with max 2, one match elsewhere gives same 1 and
            // is allowed; two matches refuse.
            if (i == this.m_150661_()) continue;
            ItemStack other = cc.m_8020_(i);
            if (!other.m_41619_() && other.m_41720_() == stack.m_41720_()) {
                same++;
            }
        }
        return same < max;
    }

    @Override
    public int m_6641_() { return 1; }

    /**
     * 此槽可見否;不可見則不啟用。
     *
     * @return 可見則真。
     */
    @Override
    public boolean m_6659_() { return visible; }

    /**
     * 設此槽可見性。
     *
     * @param visible 可見否。
     */
    public void setVisible(boolean visible) { this.visible = visible; }

    /**
     * 此槽可見否。
     *
     * @return 可見否。
     */
    public boolean isVisible() { return visible; }
}
