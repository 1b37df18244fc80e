// Stand-in for Minecraft's net.minecraft.world.inventory.ItemCombinerMenu.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public abstract class ItemCombinerMenu extends AbstractContainerMenu {
    protected final ContainerLevelAccess f_39770_;
    protected final Player f_39771_;
    protected final Container f_39769_;
    protected final ResultContainer f_39768_ = new ResultContainer();
    private final int resultSlotIndex, inputCount;

    public ItemCombinerMenu(MenuType<?> type, int id, Inventory inventory, ContainerLevelAccess access) {
        super(type, id);
        this.f_39770_ = access;
        this.f_39771_ = inventory.f_35978_;
        ItemCombinerMenuSlotDefinition def = m_266183_();
        inputCount = def.slots.size();
        f_39769_ = new SimpleContainer(inputCount) {
            @Override public void m_6596_() { super.m_6596_(); m_6199_(this); }
        };
        for (ItemCombinerMenuSlotDefinition.SlotDefinition d : def.slots) {
            m_38897_(new Slot(f_39769_, d.slotIndex(), d.x(), d.y()) {
                @Override public boolean m_5857_(ItemStack stack) { return d.mayPlace().test(stack); }
            });
        }
        ItemCombinerMenuSlotDefinition.SlotDefinition r = def.resultSlot;
        resultSlotIndex = r.slotIndex();
        m_38897_(new Slot(f_39768_, 0, r.x(), r.y()) {
            @Override public boolean m_5857_(ItemStack stack) { return false; }
            @Override public boolean m_8010_(Player player) { return m_6560_(player, m_6657_()); }
            @Override public void m_142406_(Player player, ItemStack stack) { m_142365_(player, stack); }
        });
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++) m_38897_(new Slot(inventory, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
        for (int col = 0; col < 9; col++) m_38897_(new Slot(inventory, col, 8 + col * 18, 142));
    }

    protected abstract ItemCombinerMenuSlotDefinition m_266183_();
    public abstract void m_6640_();
    protected abstract boolean m_6560_(Player player, boolean hasStack);
    protected abstract void m_142365_(Player player, ItemStack stack);
    protected abstract boolean m_8039_(BlockState state);

    public int m_266562_() { return resultSlotIndex; }

    @Override
    public void m_6199_(Container container) {
        super.m_6199_(container);
        if (container == f_39769_) m_6640_();
    }

    @Override
    public boolean m_6875_(Player player) { return f_39770_.m_39299_((level, pos) -> m_8039_(level.m_8055_(pos)), true); }

    // Result or inputs go to the inventory; inventory stacks go to the first input that takes them.
    @Override
    public ItemStack m_7648_(Player player, int index) {
        Slot slot = f_38839_.get(index);
        if (!slot.m_6657_()) return ItemStack.f_41583_;
        ItemStack stack = slot.m_7993_(), before = stack.m_41777_();
        int invStart = inputCount + 1, end = f_38839_.size();
        // An inventory stack that no input takes stays put; Minecraft then moves it between the
        // main rows and the hotbar.
        boolean moved = index < invStart ? m_38903_(stack, invStart, end, index == inputCount) : m_38903_(stack, 0, inputCount, false);
        if (!moved) return ItemStack.f_41583_;
        if (stack.m_41619_()) slot.m_5852_(ItemStack.f_41583_); else slot.m_6654_();
        slot.m_142406_(player, before);
        return before;
    }
}
