package com.weldelio.world;

import com.weldelio.item.SoulTomeUtil;
import com.weldelio.mixin.LootTableAccessor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Where the lost tomes go instead of the void.
 *
 * An inscribed tome may not disappear. Tomes that would otherwise be lost are
 * kept here and handed back to their owner once the owner is online, alive and
 * has room.
 *
 * <p>A {@link SavedData}, so the pending tomes survive a server restart.
 */
@Mod.EventBusSubscriber(modid = "echo_of_nothingness")
public final class SoulKeeper extends SavedData {
    /**
     * Renaming this leaves tomes saved under the old name unread.
     */
    private static final String FILE = "echo_of_nothingness_pending_tomes";

    private final List<ItemStack> pending = new ArrayList<>();

    private static SoulKeeper get(ServerLevel level) {
        // Resolved through the server rather than the given level, so every dimension shares one
        // list.
        return level.m_7654_().m_129783_().m_8895_()
                .m_164861_(SoulKeeper::load, SoulKeeper::new, FILE);
    }

    /** Take a tome that would otherwise be lost. Returns false (records nothing) for a book without an owner. */
    public static boolean defer(ServerLevel level, ItemStack stack) {
        // Ownerless stacks are refused and stay with the caller.
        if (SoulTomeUtil.readOwner(stack) == null) return false;
        SoulKeeper keeper = get(level);
        keeper.pending.add(stack.m_41777_());
        // Marks the data dirty so the new entry is written on the next save.
        keeper.m_77762_();
        return true;
    }

    /**
     * Pull inscribed tomes out of a container block entity of one of the listed
     * types before it is removed.
     */
    public static void beforeContainerRemoval(BlockEntity be) {
        BlockEntityType<?> type = be.m_58903_();
        // Only these ten types are emptied; other containers are left as they are.
        if (type == BlockEntityType.f_58918_
            || type == BlockEntityType.f_58919_
            || type == BlockEntityType.f_58942_
            || type == BlockEntityType.f_58933_
            || type == BlockEntityType.f_58922_
            || type == BlockEntityType.f_58923_
            || type == BlockEntityType.f_58917_
            || type == BlockEntityType.f_58907_
            || type == BlockEntityType.f_58906_
            || type == BlockEntityType.f_58927_
        ) {
            beforeClear(be);
        }
    }

    /** Moves every inscribed tome out of a container block entity and defers it. */
    public static void beforeClear(Object target) {
        if (!(target instanceof BlockEntity be)) return;
        // The target must be both a block entity and a container.
        if (!(target instanceof Container container)) return;
        // Only server-side containers are touched.
        if (!(be.m_58904_() instanceof ServerLevel level)) return;
        // Containers that still carry an unrolled loot table are left alone.
        if (be instanceof RandomizableContainerBlockEntity && ((LootTableAccessor) be).eon$lootTable() != null) return;
        for (int i = 0; i < container.m_6643_(); i++) {
            ItemStack s = container.m_8020_(i);
            // Stacks without an owner stay in the container.
            if (SoulTomeUtil.readOwner(s) == null) continue;
            // Taken out of the slot before deferring, so a tome never ends up both in the
            // container and in the list.
            ItemStack taken = container.m_8016_(i);
            if (!taken.m_41619_()) defer(level, taken);
        }
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Only in the END phase, and only on ticks divisible by 40.
        if (event.phase != TickEvent.Phase.END || event.getServer().m_129921_() % 40 != 0) return; // every 40 ticks
        ServerLevel level = event.getServer().m_129783_();
        SoulKeeper keeper = get(level);
        Iterator<ItemStack> it = keeper.pending.iterator();
        while (it.hasNext()) {
            ItemStack stack = it.next();
            UUID owner = SoulTomeUtil.readOwner(stack);
            // A stack whose owner can't be read stays in the list and is never delivered.
            ServerPlayer player = owner == null ? null : event.getServer().m_6846_().m_11259_(owner);
            // owner offline, spectating, dead or without a free slot: try again later
            if (player == null || player.m_5833_() || !player.m_6084_() || player.m_150109_().m_36062_() < 0) continue;
            // The inventory may take only part of the stack; what it took is
            // removed from our stack, so compare counts instead of trusting the
            // returned boolean.
            int before = stack.m_41613_();
            player.m_150109_().m_36054_(stack);
            // Saved again only when something was actually moved.
            if (stack.m_41613_() != before) keeper.m_77762_();
            // A partly delivered stack keeps its remaining count and is retried on a later pass.
            if (stack.m_41619_()) it.remove();
        }
    }

    private static SoulKeeper load(CompoundTag tag) {
        SoulKeeper keeper = new SoulKeeper();
        // 10 is the NBT compound type; entries of any other type are not read.
        ListTag books = tag.m_128437_("Books", 10);
        for (int i = 0; i < books.size(); i++) {
            ItemStack s = ItemStack.m_41712_(books.m_128728_(i));
            // Recheck on load: only an inscribed tome is kept.
            if (SoulTomeUtil.readOwner(s) != null) keeper.pending.add(s);
        }
        return keeper;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag books = new ListTag();
        for (ItemStack s : pending) books.add(s.m_41739_(new CompoundTag()));
        tag.m_128365_("Books", books);
        return tag;
    }
}
