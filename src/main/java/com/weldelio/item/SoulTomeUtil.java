/*
 * Static helpers that stamp a Tome of Nihility stack with a random soul ID and the UUID of the
 * player who first stamped it, and read them back. Every helper first checks that the stack is a
 * non-empty tome.
 */
package com.weldelio.item;

import com.weldelio.registry.ModItems;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * 虚无之书工具：给物品打上“灵魂ID/归属(Owner)”并读取。
 */
public final class SoulTomeUtil {
    private SoulTomeUtil() {}

    public static final String TAG_OWNER = "EonSoulOwner"; // UUID（首次打标时的玩家）
    public static final String TAG_SOUL_ID = "EonSoulId";  // UUID（随机生成）

    public static boolean isTome(ItemStack stack) {
        return stack != null && !stack.m_41619_() && stack.m_150930_(ModItems.TOME_OF_NIHILITY.get());
    }

    /** 打上灵魂ID与Owner，已有的标记保持不变。 */
    public static void stamp(ItemStack stack, Player player) {
        if (!isTome(stack) || player == null) return;
        // Creates the tag if it is absent; each key is written on its own, so a stack that already
        // has a soul ID gains only the owner.
        CompoundTag tag = stack.m_41784_();
        if (!tag.m_128403_(TAG_SOUL_ID)) tag.m_128362_(TAG_SOUL_ID, UUID.randomUUID());
        if (!tag.m_128403_(TAG_OWNER)) tag.m_128362_(TAG_OWNER, player.m_20148_());
    }

    @Nullable
    public static UUID readOwner(ItemStack stack) {
        if (!isTome(stack)) return null;
        CompoundTag tag = stack.m_41783_();
        // Reads the existing tag without creating one, so an unstamped stack returns null and does
        // not gain an empty tag.
        return (tag != null && tag.m_128403_(TAG_OWNER)) ? tag.m_128342_(TAG_OWNER) : null;
    }

    @Nullable
    public static UUID readSoulId(ItemStack stack) {
        if (!isTome(stack)) return null;
        CompoundTag tag = stack.m_41783_();
        return (tag != null && tag.m_128403_(TAG_SOUL_ID)) ? tag.m_128342_(TAG_SOUL_ID) : null;
    }

    public static boolean hasSoulId(ItemStack stack, UUID soulId) {
        UUID id = readSoulId(stack);
        // Returns false for a non-tome or unstamped stack even when soulId is null, because an ID
        // that was never read cannot match.
        return id != null && id.equals(soulId);
    }
}
