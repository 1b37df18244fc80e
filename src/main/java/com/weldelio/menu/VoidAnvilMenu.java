/*
 * Drives an anvil-style menu for two input stacks: repairing a damageable base with repair units,
 * merging it with a same-kind item or an enchanted book, or, with lapis on the right, pulling the
 * base's first enchantment onto a book. m_6640_ rebuilds the preview and leaves the level cost in
 * the synced eonCost slot and the repair-unit count in eonRepairCountCost. m_142365_ charges and
 * consumes from those values, so it relies on the preview matching the current inputs. Each merge
 * or repair result stores an operation count under EON_OPS_TAG that raises the cost of later work.
 * Button 1 reopens the block as VoidGrindMenu.
 */
package com.weldelio.menu;

import com.weldelio.registry.VoidAnvilContent;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.Util;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.ItemCombinerMenu;
import net.minecraft.world.inventory.ItemCombinerMenuSlotDefinition;
import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.network.NetworkHooks;

public class VoidAnvilMenu extends ItemCombinerMenu {

    /**
     * Key of the int operation count that every non-empty merge or repair result gets and that
     * eonOps reads first; extraction results keep whatever the base already carried.
     */
    public static final String EON_OPS_TAG = "EonAnvilOps";

    /**
     * Extraction settings: lapis used per pull, base level cost, extra cost per enchantment on the
     * item, and damage as a percent of max durability; an item with 3 enchantments costs 10 + 3 *
     * 3 = 19 levels.
     */
    private static final int EON_EXTRACT_LAPIS = 16;
    private static final int EON_EXTRACT_COST_BASE = 10;
    private static final int EON_EXTRACT_COST_PER_ENCH = 3;
    private static final int EON_EXTRACT_DAMAGE_PERCENT = 10;

    /** Buttons: jump between the anvil and grindstone pages. */
    public static final int EON_PAGE_ANVIL = 0;
    public static final int EON_PAGE_GRIND = 1;

    /** Current cost, synced to the client. */
    private final DataSlot eonCost = DataSlot.m_39401_();
    /**
     * Requested rename, null until eonSetItemName supplies one; each recomputation reapplies it to
     * a fresh copy, and only when it passes the Util check and differs from the base's displayed
     * name.
     */
    private String eonItemName;
    /** How many repair ingredients the current result consumes on take. */
    private int eonRepairCountCost;

    public VoidAnvilMenu(int id, Inventory inventory) {
        this(id, inventory, ContainerLevelAccess.f_39287_);
    }

    public VoidAnvilMenu(int id, Inventory inventory, ContainerLevelAccess access) {
        super(VoidAnvilContent.menuType(), id, inventory, access);
        this.m_38895_(this.eonCost);
    }

    @Override
    protected ItemCombinerMenuSlotDefinition m_266183_() {
        // Vanilla anvil slot layout.
        return ItemCombinerMenuSlotDefinition.m_266303_()
                .m_266197_(0, 27, 47, eonItem -> true)
                .m_266197_(1, 76, 47, eonItem -> true)
                .m_266198_(2, 134, 47)
                .m_266441_();
    }

    /** Cost accessor (synced via DataSlot, usable on client too). */
    public int eonCost() {
        return this.eonCost.m_6501_();
    }

    /** Rename support: set the item name before taking. */
    public void eonSetItemName(String eonName) {
        // A null or unchanged name does nothing; otherwise the preview is rebuilt and m_38946_
        // follows, the same pairing every path through m_6640_ ends with.
        if (eonName != null && !eonName.equals(this.eonItemName)) {
            this.eonItemName = eonName;
            this.m_6640_();
            this.m_38946_();
        }
    }

    @Override
    public boolean m_6366_(Player player, int eonButton) {
        // Any other id returns false, EON_PAGE_ANVIL included, since this menu already is the
        // anvil page.
        if (eonButton == EON_PAGE_GRIND) {
            eonOpenGrindPage(player);
            return true;
        }
        return false;
    }

    /** Anvil -> grindstone page: open the Void grindstone menu at the same position. */
    private void eonOpenGrindPage(Player player) {
        if (!(player instanceof ServerPlayer serverPlayer)) return;
        // Level and position come from the access, falling back to the player's level and
        // BlockPos.f_121853_, so the new menu binds to the same block; the position is also
        // written into the open request's extra data.
        final Level level = this.f_39770_.m_39299_((world, pos) -> world,
                serverPlayer.m_284548_());
        final BlockPos pos = this.f_39770_.m_39299_((world, p) -> p, BlockPos.f_121853_);
        MenuProvider provider = new SimpleMenuProvider((id, inv, p) ->
                new VoidGrindMenu(id, inv, ContainerLevelAccess.m_39289_(level, pos)),
                Component.m_237115_("container.grindstone_title"));
        Runnable open = () -> NetworkHooks.openScreen(serverPlayer, provider, buffer -> buffer.m_130064_(pos));
        // Opening is queued on the server's executor when one is reachable and runs inline only
        // when m_20194_ returns null.
        if (serverPlayer.m_20194_() != null) {
            serverPlayer.m_20194_().execute(open);
        } else {
            open.run();
        }
    }

    /**
     * eonOps — how many accumulated operations an item carries: the stored tag if present,
     * otherwise back-derived from its vanilla repair cost: repairCost ≈ 2^ops − 1  ->  ops ≈ log2(repairCost + 1).
     */
    public static int eonOps(ItemStack eonStack) {
        if (eonStack == null || eonStack.m_41619_()) return 0;
        CompoundTag tag = eonStack.m_41783_();
        // 3 = int tag type
        if (tag != null && tag.m_128425_(EON_OPS_TAG, 3)) {
            // A stored negative count is clamped to zero.
            return Math.max(0, tag.m_128451_(EON_OPS_TAG));
        }
        int repairCost = eonStack.m_41610_();
        if (repairCost <= 0) return 0;
        // Rounds to the nearest power of two: repair cost 7 gives log2(8) = 3, cost 5 gives
        // log2(6) ≈ 2.58, rounded to 3; the clamp to 0..31 matches eonVanillaRepairCost's range.
        int ops = (int) Math.round(Math.log(repairCost + 1.0D) / Math.log(2.0D));
        return Math.max(0, Math.min(31, ops));
    }

    /**
     * Void Anvil penalty: one level per prior op on the input.
     */
    public static int eonVoidPenalty(int ops) {
        // Linear and never negative: an input with 3 prior operations adds 3 levels.
        return Math.max(0, ops);
    }

    /** Vanilla repair-cost formula: 2^ops − 1, saturating to MAX. */
    public static int eonVanillaRepairCost(int ops) {
        if (ops <= 0) return 0;
        // From 31 up, 1 << ops would overflow into the sign bit, so the cost saturates; ops 3
        // gives (1 << 3) - 1 = 7, which eonOps maps back to 3.
        if (ops >= 31) return Integer.MAX_VALUE;
        return (1 << ops) - 1;
    }

    private static boolean eonIsLapis(ItemStack eonStack) {
        return !eonStack.m_41619_() && eonStack.m_150930_(Items.f_42534_);
    }

    /**
     * Leaves cost 0, so m_6560_ also refuses a take; the calling path finishes with m_38946_.
     */
    private void eonClearResult() {
        this.eonCost.m_6422_(0);
        this.f_39768_.m_6836_(0, ItemStack.f_41583_);
    }

    /**
     * Level cost accumulates from repair units, the durability combine, enchantment merging and
     * conflicts, and renaming; the shown cost adds the prior-operation penalty of both inputs, yet
     * a level cost of zero empties the result whatever the penalty.
     */
    @Override
    public void m_6640_() {
        ItemStack eonLeft = this.f_39769_.m_8020_(0);
        ItemStack eonRight = this.f_39769_.m_8020_(1);

        // Provisional value that every path below overwrites: 0 on a clear, the extraction cost,
        // or penalty plus level cost.
        this.eonCost.m_6422_(1);

        // Empty base -> empty result.
        if (eonLeft.m_41619_()) {
            eonClearResult();
            this.m_38946_();
            return;
        }

        // Lapis extraction: enchanted item + lapis -> its first enchantment moves to a book.
        if (eonIsLapis(eonRight) && !EnchantmentHelper.m_44831_(eonLeft).isEmpty()) {
            eonCreateExtractResult(eonLeft, eonRight);
            this.m_38946_();
            return;
        }

        ItemStack eonOutput = eonLeft.m_41777_();
        Map<Enchantment, Integer> eonEnchantments = EnchantmentHelper.m_44831_(eonOutput);
        int eonLevelCost = 0;
        int eonRenameCost = 0;   // 1 if any rename is part of this operation
        this.eonRepairCountCost = 0;

        int eonLeftOps = eonOps(eonLeft);
        int eonRightOps = eonOps(eonRight);

        // Penalty from prior operations on both inputs.
        int eonVoidPenalty = eonVoidPenalty(eonLeftOps) + (eonRight.m_41619_() ? 0 : eonVoidPenalty(eonRightOps));

        boolean eonIsRight = false;
        if (!eonRight.m_41619_()) {
            // True only for an enchanted book with at least one stored enchantment; it halves
            // merge cost and triggers the book-acceptance check near the end.
            eonIsRight = eonRight.m_41720_() == Items.f_42690_
                    && !EnchantedBookItem.m_41163_(eonRight).isEmpty();

            if (eonOutput.m_41763_() && eonOutput.m_41720_().m_6832_(eonLeft, eonRight)) {
                // Each repair unit removes up to a quarter of max durability in damage.
                int eonRepairPerUnit = Math.min(eonOutput.m_41773_(), eonOutput.m_41776_() / 4);
                // An undamaged base gives a per-unit repair of zero, so the result is cleared.
                if (eonRepairPerUnit <= 0) {
                    eonClearResult();
                    this.m_38946_();
                    return;
                }
                int eonUsedCount = 0;
                // Each unit costs one level; the loop stops at zero damage or when units run out:
                // max 250 and damage 100 gives 62 per unit, leaving 38, then 38, leaving 0, so two
                // units and 2 levels even if five are offered.
                while (eonRepairPerUnit > 0 && eonUsedCount < eonRight.m_41613_()) {
                    eonOutput.m_41721_(eonOutput.m_41773_() - eonRepairPerUnit);
                    ++eonLevelCost;
                    eonRepairPerUnit = Math.min(eonOutput.m_41773_(), eonOutput.m_41776_() / 4);
                    ++eonUsedCount;
                }
                // Record how many repair units the take should consume.
                this.eonRepairCountCost = eonUsedCount;
            } else {
                // Outside repair, the right stack must be an enchanted book, or the same item as a
                // damageable base; any other pairing, two non-damageable copies included, clears
                // the result.
                if (!eonIsRight && (!eonOutput.m_150930_(eonRight.m_41720_()) || !eonOutput.m_41763_())) {
                    eonClearResult();
                    this.m_38946_();
                    return;
                }

                if (eonOutput.m_41763_() && !eonIsRight) {
                    int eonSelfDur = eonLeft.m_41776_() - eonLeft.m_41773_();
                    int eonOtherDur = eonRight.m_41776_() - eonRight.m_41773_();
                    // Bonus of 12% of max durability for tool+tool combines.
                    int eonBonus = eonOtherDur + eonOutput.m_41776_() * 12 / 100;
                    // Max 250, left damage 200 (50 left) and right damage 100 (150 left): bonus
                    // 150 + 30 = 180, residual 230, new damage 20 for 2 levels; the output changes
                    // only when this lowers its damage.
                    int eonResidual = eonSelfDur + eonBonus;
                    int eonAfter = eonOutput.m_41776_() - eonResidual;
                    if (eonAfter < 0) {
                        eonAfter = 0;
                    }
                    if (eonAfter < eonOutput.m_41773_()) {
                        eonOutput.m_41721_(eonAfter);
                        eonLevelCost += 2;
                    }
                }

                // Compatible enchantments merge; incompatible ones are skipped individually.
                Map<Enchantment, Integer> eonEnhB = EnchantmentHelper.m_44831_(eonRight);
                boolean eonHadCompat = false;
                boolean eonHadConflict = false;

                for (Enchantment eonEnch : eonEnhB.keySet()) {
                    if (eonEnch == null) continue;
                    int eonExisting = eonEnchantments.getOrDefault(eonEnch, 0);
                    int eonNew = eonEnhB.get(eonEnch);
                    // Equal levels step up by one, otherwise the higher wins: 2 and 2 give 3, 2
                    // and 3 give 3; the cap below then limits it to m_6586_.
                    eonNew = eonExisting == eonNew ? eonNew + 1 : Math.max(eonNew, eonExisting);

                    boolean eonCanApply = eonEnch.m_6081_(eonLeft);
                    // Creative players and book bases skip the m_6081_ check, but not the conflict
                    // loop that follows.
                    if (this.f_39771_.m_150110_().f_35937_ || eonLeft.m_150930_(Items.f_42690_)) {
                        eonCanApply = true;  // creative/book: skip check
                    }
                    // Each existing enchantment that conflicts blocks this one and still adds a
                    // level, so skipped enchantments raise the cost.
                    for (Enchantment eonHave : eonEnchantments.keySet()) {
                        if (eonHave != eonEnch && !eonEnch.m_44695_(eonHave)) {
                            eonCanApply = false;
                            ++eonLevelCost;
                        }
                    }

                    if (!eonCanApply) {
                        // Skipped: not added to the output.
                        eonHadConflict = true;
                        continue;
                    }
                    eonHadCompat = true;

                    if (eonNew > eonEnch.m_6586_()) {
                        eonNew = eonEnch.m_6586_();
                    }
                    eonEnchantments.put(eonEnch, eonNew);

                    // Cost per level by rarity, halved (at least 1) from a book: a RARE level 3
                    // from a book costs 2 * 3 = 6.
                    int eonDiv = switch (eonEnch.m_44699_()) {
                        case COMMON -> 1;
                        case UNCOMMON -> 2;
                        case RARE -> 4;
                        case VERY_RARE -> 8;
                    };
                    if (eonIsRight) {
                        eonDiv = Math.max(1, eonDiv / 2);
                    }
                    eonLevelCost += eonDiv * eonNew;
                    // Assigns rather than adds, so with a base stack above one item the cost is
                    // exactly 40 after each applied enchantment; later conflicts and a rename
                    // still add to it.
                    if (eonLeft.m_41613_() > 1) {
                        eonLevelCost = 40;
                    }
                }

                // Every enchantment conflicted and none could be merged: no result.
                if (eonHadConflict && !eonHadCompat) {
                    eonClearResult();
                    this.m_38946_();
                    return;
                }
            }
        }

        // A rename costs one level only when the name differs from the base's displayed name; with
        // no usable name and a base reporting m_41788_, the output instead gets m_41787_ for the
        // same one level.
        if (this.eonItemName != null && !Util.m_288217_(this.eonItemName)) {
            if (!this.eonItemName.equals(eonLeft.m_41786_().getString())) {
                eonRenameCost = 1;
                eonLevelCost += eonRenameCost;
                eonOutput.m_41714_(Component.m_237113_(this.eonItemName));
            }
        } else if (eonLeft.m_41788_()) {
            eonRenameCost = 1;
            eonLevelCost += eonRenameCost;
            eonOutput.m_41787_();
        }

        // A book this output rejects empties the result, though the cost set below still shows.
        if (eonIsRight && !eonOutput.isBookEnchantable(eonRight)) {
            eonOutput = ItemStack.f_41583_;
        }

        this.eonCost.m_6422_(eonVoidPenalty + eonLevelCost);
        // No level cost means nothing to take, e.g. two undamaged copies of an unenchanted tool,
        // even if the cost slot holds a penalty.
        if (eonLevelCost <= 0) {
            eonOutput = ItemStack.f_41583_;
        }

        if (!eonOutput.m_41619_()) {
            boolean eonOnlyRename = eonRenameCost == eonLevelCost && eonRenameCost > 0;
            // New ops = max(inputs), plus one unless this is only a rename.
            int eonOps = Math.max(eonLeftOps, eonOps(eonRight));
            if (!eonOnlyRename) {
                eonOps += 1;
            }
            eonOutput.m_41742_(eonVanillaRepairCost(eonOps));
            // Persist the exact ops on the result so the next penalty is computed precisely.
            eonOutput.m_41784_().m_128405_(EON_OPS_TAG, eonOps);
            // On the repair path this map still holds the base's own enchantments, so they are
            // written back unchanged.
            EnchantmentHelper.m_44865_(eonEnchantments, eonOutput);
        }

        this.f_39768_.m_6836_(0, eonOutput);
        this.m_38946_();
    }

    /**
     * Lapis extraction preview: needs {@value #EON_EXTRACT_LAPIS} lapis; the result is the item without its
     * first enchantment, taking {@value #EON_EXTRACT_DAMAGE_PERCENT}% of max durability as damage. The removed
     * enchantment is handed out as a book on take.
     */
    private void eonCreateExtractResult(ItemStack left, ItemStack lapis) {
        Map<Enchantment, Integer> enchantments = EnchantmentHelper.m_44831_(left);
        // Fewer than EON_EXTRACT_LAPIS lapis clears the preview; the caller already ensured at
        // least one enchantment, so the iterator below has an element.
        if (lapis.m_41613_() < EON_EXTRACT_LAPIS) {
            eonClearResult();
            return;
        }
        int cost = EON_EXTRACT_COST_BASE + EON_EXTRACT_COST_PER_ENCH * enchantments.size();

        ItemStack out = left.m_41777_();
        Map<Enchantment, Integer> afterPull = new LinkedHashMap<>(enchantments);
        // First means first in the iteration order of the map from m_44831_; the take rereads the
        // base and picks the same way to build the book.
        Enchantment pulled = afterPull.keySet().iterator().next();
        afterPull.remove(pulled);
        // Rewrite the enchantments from the reduced set.
        out.m_41749_("Enchantments");
        out.m_41749_("StoredEnchantments");
        for (Map.Entry<Enchantment, Integer> e : afterPull.entrySet()) {
            if (out.m_150930_(Items.f_42690_)) {
                EnchantedBookItem.m_41153_(out, new EnchantmentInstance(e.getKey(), e.getValue()));
            } else {
                out.m_41663_(e.getKey(), e.getValue());
            }
        }
        if (out.m_41763_()) {
            // Adds 10% of max, at least one point: max 250 with damage 10 becomes 35; reaching max
            // clears the result, so extraction never breaks the item.
            int used = out.m_41773_() + Math.max(1, out.m_41776_() * EON_EXTRACT_DAMAGE_PERCENT / 100);
            if (used >= out.m_41776_()) {
                eonClearResult();            // would break it — extract only while it survives
                return;
            }
            out.m_41721_(used);
        }
        this.eonCost.m_6422_(cost);
        this.f_39768_.m_6836_(0, out);
    }

    @Override
    protected boolean m_6560_(Player player, boolean eonHasStack) {
        // Requires a positive cost and enough levels (or creative).
        int eonLevels = this.eonCost.m_6501_();
        return (player.m_150110_().f_35937_ || player.f_36078_ >= eonLevels) && eonLevels > 0;
    }

    /**
     * Applies the take with the cost and repair count left by the last preview, then empties
     * consumed inputs; both paths charge levels unless creative, fire the level event and end with
     * m_38946_.
     */
    @Override
    protected void m_142365_(Player player, ItemStack takenNow) {
        ItemStack eonLeft = this.f_39769_.m_8020_(0);
        ItemStack eonRight = this.f_39769_.m_8020_(1);

        // Extract path: charge the levels, give the pulled enchantment as a book (dropped if the
        // inventory is full) and consume the lapis.
        if (eonIsLapis(eonRight) && !EnchantmentHelper.m_44831_(eonLeft).isEmpty()) {
            int eonExCost = this.eonCost.m_6501_();
            if (!player.m_150110_().f_35937_) {
                player.m_6749_(-eonExCost);
            }
            Map<Enchantment, Integer> eonBefore = EnchantmentHelper.m_44831_(eonLeft);
            if (!eonBefore.isEmpty()) {
                // The book gets the first entry of a fresh read of the base, the same enchantment
                // the preview removed.
                Map.Entry<Enchantment, Integer> leftmost = new LinkedHashMap<>(eonBefore).entrySet().iterator().next();
                ItemStack eonExtracted = new ItemStack(Items.f_42690_);
                EnchantedBookItem.m_41153_(eonExtracted,
                        new EnchantmentInstance(leftmost.getKey(), leftmost.getValue()));
                // A book that does not fit the inventory is dropped by the player.
                if (!player.m_150109_().m_36054_(eonExtracted)) {
                    player.m_36176_(eonExtracted, false);
                }
            }
            ItemStack eonLapisAfter = eonRight.m_41777_();
            // Exactly EON_EXTRACT_LAPIS are used: a stack of 20 leaves 4, a stack of 16 empties
            // the slot.
            eonLapisAfter.m_41774_(EON_EXTRACT_LAPIS);
            this.f_39769_.m_6836_(1, eonLapisAfter.m_41619_() ? ItemStack.f_41583_ : eonLapisAfter);
            this.f_39769_.m_6836_(0, ItemStack.f_41583_);
            this.eonCost.m_6422_(0);
            this.f_39770_.m_39292_((world, pos) -> world.m_46796_(1030, pos, 0));
            this.m_38946_();
            return;
        }

        if (!player.m_150110_().f_35937_) {
            player.m_6749_(-this.eonCost.m_6501_());
        }
        this.f_39769_.m_6836_(0, ItemStack.f_41583_);
        // With 5 units offered and 2 used, 3 stay; when the stack holds no more than were used, or
        // on the merge path, the right slot is emptied.
        if (this.eonRepairCountCost > 0) {
            // Consume only the repair units that were used.
            ItemStack eonRightAfter = this.f_39769_.m_8020_(1);
            if (!eonRightAfter.m_41619_() && eonRightAfter.m_41613_() > this.eonRepairCountCost) {
                eonRightAfter.m_41774_(this.eonRepairCountCost);
                this.f_39769_.m_6836_(1, eonRightAfter);
            } else {
                this.f_39769_.m_6836_(1, ItemStack.f_41583_);
            }
        } else {
            this.f_39769_.m_6836_(1, ItemStack.f_41583_);
        }
        this.eonCost.m_6422_(0);
        this.f_39770_.m_39292_((world, pos) -> world.m_46796_(1030, pos, 0));
        this.m_38946_();
    }

    @Override
    protected boolean m_8039_(BlockState state) {
        return state.m_60734_() == VoidAnvilContent.block();
    }
}
