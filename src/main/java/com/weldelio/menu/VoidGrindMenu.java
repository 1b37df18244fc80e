/*
 * Runs a grindstone-style menu: one or two accepted stacks yield a copy stripped of every
 * enchantment except curses, with its work penalty reset, and two copies of the same damageable
 * item pool their remaining durability plus 5% of max. Taking costs nothing, empties both inputs
 * and, on a server level, releases an experience orb worth 110% to 130% of a vanilla-style refund
 * for the removed enchantments. Button 0 reopens the same block as VoidAnvilMenu.
 */
package com.weldelio.menu;

import com.weldelio.registry.VoidAnvilContent;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.ItemCombinerMenu;
import net.minecraft.world.inventory.ItemCombinerMenuSlotDefinition;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

public class VoidGrindMenu extends ItemCombinerMenu {

    /** XP refund multiplier band, applied to the vanilla-style refund. */
    private static final float EON_XP_MIN = 1.10F;
    /**
     * Each take multiplies the refund by EON_XP_MIN plus a random fraction of the gap up to this
     * bound.
     */
    private static final float EON_XP_MAX = 1.30F;

    public VoidGrindMenu(int containerId, Inventory playerInventory) {
        this(containerId, playerInventory, ContainerLevelAccess.f_39287_);
    }

    public VoidGrindMenu(int containerId, Inventory playerInventory, ContainerLevelAccess access) {
        super(VoidAnvilContent.grindMenuType(), containerId, playerInventory, access);
    }

    @Override
    protected ItemCombinerMenuSlotDefinition m_266183_() {
        // Both inputs filter through eonAccepts; slot 2 is the output.
        return ItemCombinerMenuSlotDefinition.m_266303_()
                .m_266197_(0, 49, 19, VoidGrindMenu::eonAccepts)
                .m_266197_(1, 49, 40, VoidGrindMenu::eonAccepts)
                .m_266198_(2, 129, 34)
                .m_266441_();
    }

    /** Damageable items, enchanted books, or enchanted items. */
    private static boolean eonAccepts(ItemStack eonStack) {
        return eonStack.m_41763_() || eonStack.m_150930_(Items.f_42690_) || eonStack.m_41793_();
    }

    @Override
    public boolean m_6366_(Player player, int eonButton) {
        // Only button 0 switches pages, opening the anvil menu the same way VoidAnvilMenu opens
        // this one, queued on the server when reachable.
        if (eonButton == 0) {
            eonOpenAnvilPage(player);
            return true;
        }
        return false;
    }

    /** Grindstone -> anvil page: open the Void Anvil menu at the same position. */
    private void eonOpenAnvilPage(Player player) {
        if (!(player instanceof ServerPlayer serverPlayer)) return;
        final Level level = this.f_39770_.m_39299_((world, pos) -> world,
                serverPlayer.m_284548_());
        final BlockPos pos = this.f_39770_.m_39299_((world, p) -> p, BlockPos.f_121853_);
        MenuProvider provider = new SimpleMenuProvider((id, inv, p) ->
                new VoidAnvilMenu(id, inv, ContainerLevelAccess.m_39289_(level, pos)),
                Component.m_237115_("container.repair"));
        Runnable open = () -> NetworkHooks.openScreen(serverPlayer, provider, buffer -> buffer.m_130064_(pos));
        if (serverPlayer.m_20194_() != null) {
            serverPlayer.m_20194_().execute(open);
        } else {
            open.run();
        }
    }

    @Override
    public void m_6640_() {
        ItemStack topInput = this.f_39769_.m_8020_(0);
        ItemStack bottomInput = this.f_39769_.m_8020_(1);
        boolean hasTop = !topInput.m_41619_();
        boolean hasBottom = !bottomInput.m_41619_();

        if (!hasTop && !hasBottom) {
            eonClearResult();
            return;
        }

        boolean eonBothPresent = hasTop && hasBottom;
        // True when a present input is neither a book nor m_41793_; it matters only for a lone
        // input, so two plain damaged copies can still combine.
        boolean eonOneUnenchantable = (hasTop && !topInput.m_150930_(Items.f_42690_) && !topInput.m_41793_())
                || (hasBottom && !bottomInput.m_150930_(Items.f_42690_) && !bottomInput.m_41793_());

        // Only single items; a lone item must be enchanted or an enchanted book.
        if (topInput.m_41613_() > 1 || bottomInput.m_41613_() > 1 || (!eonBothPresent && eonOneUnenchantable)) {
            eonClearResult();
            return;
        }

        int eonResultDamage = 0;
        int eonResultCount = 1;
        ItemStack eonBase;
        if (eonBothPresent) {
            // Only two copies of the same item can be combined.
            if (!topInput.m_150930_(bottomInput.m_41720_())) {
                eonClearResult();
                return;
            }
            int eonMax1 = topInput.m_41776_();
            int eonDamagedDur1 = eonMax1 - topInput.m_41773_();
            int eonDamagedDur2 = eonMax1 - bottomInput.m_41773_();
            // Both durabilities use the top item's max: max 250 with damages 200 and 180 gives 50
            // + 70 + 12 = 132 remaining, so damage 118; a sum above max gives damage 0.
            int eonAccumulated = eonDamagedDur1 + eonDamagedDur2 + eonMax1 * 5 / 100;
            eonResultDamage = Math.max(eonMax1 - eonAccumulated, 0);

            eonBase = topInput.m_41777_();
            // Bottom enchantments join the top copy, skipping curses already on it; eonStrip keeps
            // only curses, so this step carries the bottom's curses into the result.
            for (Map.Entry<Enchantment, Integer> eonEnch : EnchantmentHelper.m_44831_(bottomInput).entrySet()) {
                if (eonEnch.getKey().m_6589_() && EnchantmentHelper.m_44843_(eonEnch.getKey(), eonBase) != 0) {
                    continue;  // curse already present on the base
                }
                eonBase.m_41663_(eonEnch.getKey(), eonEnch.getValue());
            }
            // Non-damageable pairs must pass m_150942_, and then both items come out as a stack of
            // 2.
            if (!eonBase.m_41763_()) {
                if (!ItemStack.m_150942_(topInput, bottomInput)) {
                    eonClearResult();  // non-damageable items must be identical
                    return;
                }
                eonResultCount = 2;
            }
        } else {
            // Single enchanted item or book.
            eonBase = hasTop ? topInput : bottomInput;
            // A lone input keeps its current damage.
            eonResultDamage = hasTop ? topInput.m_41773_() : bottomInput.m_41773_();
        }

        this.f_39768_.m_6836_(0, eonStrip(eonBase, eonResultDamage, eonResultCount));
        this.m_38946_();
    }

    private void eonClearResult() {
        this.f_39768_.m_6836_(0, ItemStack.f_41583_);
        this.m_38946_();
    }

    /** Grindstone strip: keep only curses, reset work penalty, set explicit damage. */
    private static ItemStack eonStrip(ItemStack eonSource, int eonDamage, int eonCount) {
        // Works on a copy of the source at eonCount; zero damage removes the Damage tag instead of
        // storing 0.
        ItemStack out = eonSource.m_255036_(eonCount);
        out.m_41749_("Enchantments");
        out.m_41749_("StoredEnchantments");
        if (eonDamage > 0) {
            out.m_41721_(eonDamage);
        } else {
            out.m_41749_("Damage");
        }

        // Curses are read from the source in map order and written back after both enchantment
        // lists were cleared.
        Map<Enchantment, Integer> curses = new LinkedHashMap<>();
        for (Map.Entry<Enchantment, Integer> entry : EnchantmentHelper.m_44831_(eonSource).entrySet()) {
            if (entry.getKey().m_6589_()) {
                curses.put(entry.getKey(), entry.getValue());
            }
        }
        EnchantmentHelper.m_44865_(curses, out);
        out.m_41742_(0);  // reset work penalty

        // An uncursed book becomes a fresh blank book of count 1, keeping only a custom name.
        if (out.m_150930_(Items.f_42690_) && curses.isEmpty()) {
            ItemStack book = new ItemStack(Items.f_42517_);  // stripped book resets to a blank book
            if (eonSource.m_41788_()) {
                book.m_41714_(eonSource.m_41786_());
            }
            out = book;
        }

        // Each kept curse maps the reset penalty to 2x + 1: two curses give 0, 1, then 3, the 2^n
        // - 1 shape of VoidAnvilMenu.eonVanillaRepairCost.
        for (int i = 0; i < curses.size(); i++) {
            out.m_41742_(out.m_41610_() * 2 + 1);
        }
        return out;
    }

    @Override
    protected boolean m_6560_(Player player, boolean eonHasStack) {
        return eonHasStack;  // free, like the vanilla grindstone
    }

    @Override
    protected void m_142365_(Player player, ItemStack takenNow) {
        // XP is read from the inputs inside this call, before the slots are emptied below;
        // swapping that order would always find empty inputs and refund nothing.
        this.f_39770_.m_39292_((world, pos) -> {
            if (world instanceof ServerLevel serverLevel) {
                int eonXpOrig = eonExperienceOf(this.f_39769_.m_8020_(0))
                        + eonExperienceOf(this.f_39769_.m_8020_(1));
                if (eonXpOrig > 0) {
                    // Inputs worth 7 XP halve to 4; a random bonus of 0 from m_188503_ keeps the
                    // refund at 4, and a scale of 1.25 makes an orb of 5, never below 1.
                    int eonCombined = (int) Math.ceil(eonXpOrig / 2.0D);
                    int eonVanillaRefund = eonCombined + serverLevel.f_46441_.m_188503_(eonCombined);
                    float eonScale = EON_XP_MIN
                            + serverLevel.f_46441_.m_188501_() * (EON_XP_MAX - EON_XP_MIN);
                    int eonFinal = Math.max(1, (int) Math.ceil(eonVanillaRefund * eonScale));
                    ExperienceOrb.m_147082_(serverLevel, Vec3.m_82512_(pos), eonFinal);
                }
                // Fires on every server-side take, with or without XP.
                serverLevel.m_46796_(1042, pos, 0);
            }
        });

        this.f_39769_.m_6836_(0, ItemStack.f_41583_);
        this.f_39769_.m_6836_(1, ItemStack.f_41583_);
        this.m_38946_();
    }

    /** XP value of a stack's non-curse enchantments. */
    private static int eonExperienceOf(ItemStack stack) {
        // Sums m_6183_ for each non-curse enchantment at its level; curses give nothing, matching
        // their being kept by eonStrip.
        int xp = 0;
        for (Map.Entry<Enchantment, Integer> entry : EnchantmentHelper.m_44831_(stack).entrySet()) {
            if (!entry.getKey().m_6589_()) {
                xp += entry.getKey().m_6183_(entry.getValue());
            }
        }
        return xp;
    }

    @Override
    protected boolean m_8039_(BlockState state) {
        return state.m_60734_() == VoidAnvilContent.block();
    }
}
