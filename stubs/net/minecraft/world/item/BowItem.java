// Stand-in for Minecraft's net.minecraft.world.item.BowItem.
package net.minecraft.world.item;

/**
 * Release shoots nothing, unlike Minecraft.
 */
public class BowItem extends Item {
    public BowItem(Properties p) { super(p); }

    @Override public int m_8105_(ItemStack stack) { return 72000; }
    @Override public UseAnim m_6164_(ItemStack stack) { return UseAnim.BOW; }
}
