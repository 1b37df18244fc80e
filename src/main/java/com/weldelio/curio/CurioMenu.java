package com.weldelio.curio;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkHooks;

/**
 * The Curios player screen. It is split in two groups of slots:
 *
 * <ul>
 *   <li><b>Curio slots</b> ({@link #CURIO_SLOTS}) — first, backed by the player's
 *       {@link ICurioInventory} through a {@link CurioContainer} view.</li>
 *   <li><b>Player inventory</b> — the backpack (27) and hotbar (9), bound straight to the
 *       player's real {@link Inventory}.</li>
 * </ul>
 *
 * <ul>
 *   <li><b>Server</b> — {@link #CurioMenu(int, Inventory, Player)} resolves the real
 *       capability off the player, binding slots to the live {@link ICurioInventory}.</li>
 *   <li><b>Client</b> — {@link #CurioMenu(int, Inventory, FriendlyByteBuf)} reads the state
 *       the server wrote into the open-screen buffer into a private {@link CurioInventory}.</li>
 * </ul>
 */
public class CurioMenu extends AbstractContainerMenu {

    /** Number of Curio slots. */
    public static final int CURIO_SLOTS = CurioSlotLayout.TOTAL;

    /** Main inventory (backpack) size. */
    public static final int INVENTORY_SLOTS = 27;

    /** Hotbar size. */
    public static final int HOTBAR_SLOTS = 9;

    /** Total player-inventory slots shown below the Curio slots. */
    public static final int PLAYER_SLOTS = INVENTORY_SLOTS + HOTBAR_SLOTS;

    /**
     * Slot index layout: 0..CURIO_SLOTS-1 are Curio slots, followed by 27 backpack slots and then
     * 9 hotbar slots. m_7648_ relies on the Curio slots coming first.
     */
    public static final int TOTAL_SLOTS = CURIO_SLOTS + PLAYER_SLOTS;

    private final ICurioInventory inventory;

    /** Server path: bind directly to the live player capability. */
    public CurioMenu(int containerId, Inventory playerInventory, Player player) {
        this(containerId, playerInventory, resolve(player));
    }

    /** Client path: deserialize the server-provided snapshot from the open-screen buffer. */
    public CurioMenu(int containerId, Inventory playerInventory, FriendlyByteBuf extra) {
        this(containerId, playerInventory, readFrom(extra));
    }

    /**
     * Both public constructors end here, so server and client add slots in the same order and
     * their indexes match.
     */
    private CurioMenu(int containerId, Inventory playerInventory, ICurioInventory source) {
        super(CurioSetup.CURIO_MENU.get(), containerId);

        // Fall back to an EMPTY inventory if the cap is missing, so construction can never crash.
        this.inventory = (source != null) ? source : new CurioInventory();
        CurioContainer curioContainer = new CurioContainer(this.inventory);

        // ── Curio slots ──
        for (int i = 0; i < CURIO_SLOTS; i++) {
            // CurioSlotLayout splits the flat index i into a slot type and a position within that
            // type. Coordinates are left at 0,0.
            m_38897_(new CurioSlot(curioContainer, i, CurioSlotLayout.typeOf(i),
                    CurioSlotLayout.indexInType(i), 0, 0));
        }
        // ── Backpack ──
        for (int i = 0; i < INVENTORY_SLOTS; i++) {
            // The backpack maps to inventory indexes 9..35. It is added before the hotbar (0..8),
            // so it takes the lower menu indexes.
            m_38897_(new Slot(playerInventory, 9 + i, 0, 0));
        }
        // ── Hotbar ──
        for (int i = 0; i < HOTBAR_SLOTS; i++) {
            m_38897_(new Slot(playerInventory, i, 0, 0));
        }
    }

    /** Resolves a (possibly null) player to a writable Curio inventory. */
    private static ICurioInventory resolve(Player player) {
        ICurioInventory found = (player == null) ? null : CurioCapability.get(player);
        // A missing player or capability yields a detached empty inventory, so edits made in that
        // menu go nowhere.
        return found != null ? found : new CurioInventory();
    }

    /** Builds a client-side private inventory from the server's open-screen buffer. */
    private static ICurioInventory readFrom(FriendlyByteBuf extra) {
        CurioInventory holder = new CurioInventory();
        // Reads the single tag written by openFor. A null buffer or tag leaves the client copy
        // empty.
        CompoundTag tag = (extra == null) ? null : extra.m_130260_();
        if (tag != null) {
            holder.deserializeNBT(tag);
        }
        return holder;
    }

    public ICurioInventory inventory() {
        return inventory;
    }

    /**
     * Opens the Curios screen for a player from the server. Snapshots the player's current
     * Curio contents and ships them in the open-screen buffer, then opens a menu wired to
     * the live inventory.
     */
    public static void openFor(ServerPlayer player) {
        // With no capability no screen opens at all, unlike the constructors, which fall back to
        // an empty inventory.
        ICurioInventory live = CurioCapability.get(player);
        if (live == null) {
            return;
        }
        // Only a CurioInventory is serialized. Any other implementation ships an empty tag, and
        // the client starts blank.
        CompoundTag snapshot = (live instanceof CurioInventory concrete)
                ? concrete.serializeNBT() : new CompoundTag();

        // The buffer writer runs on the server. Its one written tag must match the one read in
        // readFrom.
        NetworkHooks.openScreen(player,
                new SimpleMenuProvider(
                        (id, inv, p) -> new CurioMenu(id, inv, p),
                        Component.m_237115_("gui.echo_of_nothingness.curio.title")),
                buffer -> buffer.m_130079_(snapshot));
    }

    /**
     * Shift-click: move a Curio slot's stack to the player inventory, or move a player
     * stack into the first free Curio slot that accepts it. A blocked move returns EMPTY.
     */
    @Override
    public ItemStack m_7648_(Player player, int index) {
        ItemStack returned = ItemStack.f_41583_;
        if (index < 0 || index >= this.f_38839_.size()) {
            return returned;
        }
        Slot source = this.f_38839_.get(index);
        if (source == null || !source.m_6657_()) {
            return returned;
        }

        ItemStack stack = source.m_7993_();
        // The copy is taken before merging, so the caller gets the original contents while stack
        // is reduced by the move.
        returned = stack.m_41777_();

        if (index < CURIO_SLOTS) {
            // From a Curio slot → into the player inventory, filling from the end.
            if (!this.m_38903_(stack, CURIO_SLOTS, this.f_38839_.size(), true)) {
                return ItemStack.f_41583_;
            }
        } else {
            // From the player inventory → into the first matching free Curio slot.
            int target = -1;
            for (int i = 0; i < CURIO_SLOTS; i++) {
                Slot curioSlot = this.f_38839_.get(i);
                // Only an empty slot that accepts the stack is chosen, and the merge is limited to
                // that one slot. An occupied Curio slot is never stacked onto.
                if (!curioSlot.m_6657_() && curioSlot.m_5857_(stack)) {
                    target = i;
                    break;
                }
            }
            if (target < 0) {
                return ItemStack.f_41583_;
            }
            if (!this.m_38903_(stack, target, target + 1, false)) {
                return ItemStack.f_41583_;
            }
        }

        // An emptied source is cleared explicitly. After a partial move, m_6654_ runs on the slot
        // holding the remainder.
        if (stack.m_41619_()) {
            source.m_269060_(ItemStack.f_41583_);
        } else {
            source.m_6654_();
        }
        source.m_142406_(player, stack);
        return returned;
    }

    @Override
    public boolean m_6875_(Player player) {
        return true;
    }
}
