// Stand-in for Minecraft's net.minecraft.world.inventory.AbstractContainerMenu.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final List<Slot> f_38839_ = new ArrayList<>();
    private final List<DataSlot> dataSlots = new ArrayList<>();
    private final MenuType<?> menuType;
    public final int f_38840_;
    private ItemStack carried = ItemStack.f_41583_;
    private Supplier<AbstractContainerMenu> synchronizer;
    private ItemStack[] sentSlots;
    private Integer[] sentData;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) { this.menuType = menuType; this.f_38840_ = containerId; }

    protected Slot m_38897_(Slot slot) {
        slot.f_40219_ = f_38839_.size();
        f_38839_.add(slot);
        return slot;
    }

    protected DataSlot m_38895_(DataSlot data) { dataSlots.add(data); return data; }

    /** Host side: the type the client's screen is looked up by. */
    public MenuType<?> m_6772_() { return menuType; }

    /**
     * Nothing here changes the carried stack, so this gives the empty stack, unlike Minecraft,
     * where clicks set it.
     */
    public ItemStack m_142621_() { return carried; }

    public Slot m_38853_(int index) { return f_38839_.get(index); }

    /** Host side, the game's synchronizer: a server's menu keeps the client's open menu in step; a client's has none. */
    public void setSynchronizer(Supplier<AbstractContainerMenu> clientMenu) {
        synchronizer = clientMenu;
        sentSlots = new ItemStack[f_38839_.size()];
        sentData = new Integer[dataSlots.size()];
    }

    /** Sends copies of the slots and the data values that changed since the last send to the client's menu with the
     *  same container id. */
    public void m_38946_() {
        AbstractContainerMenu client = synchronizer == null ? null : synchronizer.get();
        if (client == null || client.f_38840_ != f_38840_) return;
        for (int i = 0; i < sentSlots.length; i++) {
            ItemStack now = f_38839_.get(i).m_7993_();
            if (sentSlots[i] != null && ItemStack.m_41728_(now, sentSlots[i])) continue;
            sentSlots[i] = now.m_41777_();
            client.f_38839_.get(i).m_5852_(now.m_41777_());
        }
        for (int i = 0; i < sentData.length; i++) {
            int now = dataSlots.get(i).m_6501_();
            if (sentData[i] != null && sentData[i] == now) continue;
            sentData[i] = now;
            client.dataSlots.get(i).m_6422_(now);
        }
    }

    public void m_6199_(Container container) { m_38946_(); }

    public abstract ItemStack m_7648_(Player player, int index);
    public abstract boolean m_6875_(Player player);

    public boolean m_6366_(Player player, int id) { return false; }

    public void m_150399_(int slotId, int button, ClickType type, Player player) {
        // Only shift-click is handled; every other click type does nothing here, whereas Minecraft
        // picks up, swaps and throws.
        if (type != ClickType.QUICK_MOVE || slotId < 0 || slotId >= f_38839_.size()) return;
        Slot slot = f_38839_.get(slotId);
        if (!slot.m_8010_(player)) return;
        for (ItemStack moved = m_7648_(player, slotId); !moved.m_41619_() && ItemStack.m_150942_(slot.m_7993_(), moved);) {
            moved = m_7648_(player, slotId);
        }
    }

    // Merges into matching stacks first, then into empty slots; true if anything moved.
    protected boolean m_38903_(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        for (int pass = 0; pass < 2 && !stack.m_41619_(); pass++) {
            for (int k = 0; k < end - start && !stack.m_41619_(); k++) {
                Slot slot = f_38839_.get(reverse ? end - 1 - k : start + k);
                ItemStack there = slot.m_7993_();
                if (pass == 0 && !there.m_41619_() && ItemStack.m_150942_(stack, there)) {
                    int room = Math.min(slot.m_6641_(), stack.m_41741_()) - there.m_41613_();
                    if (room <= 0) continue;
                    int n = Math.min(room, stack.m_41613_());
                    there.m_41764_(there.m_41613_() + n);
                    stack.m_41774_(n);
                    slot.m_6654_();
                    moved = true;
                } else if (pass == 1 && there.m_41619_() && slot.m_5857_(stack)) {
                    // Keeps filling further empty slots; Minecraft stops after the first empty
                    // slot it fills.
                    slot.m_5852_(stack.m_41620_(Math.min(slot.m_6641_(), stack.m_41613_())));
                    moved = true;
                }
            }
        }
        return moved;
    }
}
