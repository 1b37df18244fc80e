/*
 * A plain block that builds its drop list itself and never calls the superclass loot logic. Silk
 * touch returns one stack of this block. Otherwise it returns the supplied drop item, enlarged by
 * fortune, and sometimes one extra item from the second supplier. Both suppliers are read on each
 * call, not at construction. eonSound116 is a static helper that copies a SoundType with one field
 * scaled.
 */
package com.weldelio.block;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;

public class JiranOreBlock extends Block {

    public static final String EON_C116_ORE = "EONC177ORE";

    /**
     * Read on every non-silk drop. If it yields null, the method returns an empty list.
     */
    private final Supplier<Item> drop;
    /**
     * Can be null itself, in which case the extra roll is skipped entirely.
     */
    private final Supplier<Item> faulty;

    public JiranOreBlock(BlockBehaviour.Properties properties, Supplier<Item> drop, Supplier<Item> faulty) {
        super(properties);
        this.drop = drop;
        this.faulty = faulty;
    }

    /**
     * Returns null for null input. Otherwise it copies base with f_56732_ multiplied by 0.6, so
     * 1.0 becomes 0.6, and passes every getter value through unchanged.
     */
    public static SoundType eonSound116(SoundType base) {
        if (base == null) return null;
        return new SoundType(
                base.f_56731_,
                base.f_56732_ * 0.6F,
                base.m_56775_(),
                base.m_56776_(),
                base.m_56777_(),
                base.m_56778_(),
                base.m_56779_()
        );
    }

    // Silk touch drops the block itself; otherwise the drop item with fortune bonus and a 1% chance of the faulty item
    @Override
    public List<ItemStack> m_49635_(BlockState state, LootParams.Builder builder) {
        List<ItemStack> out = new ArrayList<ItemStack>();
        ItemStack tool = ItemStack.f_41583_;
        tool = builder.m_287261_(LootContextParams.f_81463_);
        boolean silk = false;
        // A null or empty tool, or one without the enchantment, leaves silk false.
        silk = tool != null && !tool.m_41619_() && tool.getEnchantmentLevel(Enchantments.f_44985_) > 0;
        if (silk) {
            out.add(new ItemStack(this));
            return out;
        }
        Item result = null;
        result = drop.get();
        if (result == null) return out;
        RandomSource rng = null;
        rng = builder.m_287258_().m_213780_();
        // Falls back to RandomSource.m_216327_() so the fortune and extra rolls below always have
        // a source.
        if (rng == null) rng = RandomSource.m_216327_();
        int fortune = 0;
        if (tool != null && !tool.m_41619_()) fortune = tool.getEnchantmentLevel(Enchantments.f_44987_);
        int count = 1;
        // With fortune 2 the bound is 3. Reading m_188503_(n) as 0 to n-1, as the 1% roll does,
        // the bonus is 0 to 2 and the stack holds 1 to 3 items. Fortune 0 always gives exactly 1.
        if (fortune > 0) count += rng.m_188503_(fortune + 1);
        out.add(new ItemStack(result, count));
        if (faulty != null) {
            Item faultyItem = null;
            faultyItem = faulty.get();
            // Uses the same source as the fortune roll. Only the value 0 out of 100 adds the extra
            // item.
            if (faultyItem != null && rng.m_188503_(100) == 0) {
                out.add(new ItemStack(faultyItem));
            }
        }
        return out;
    }
}
