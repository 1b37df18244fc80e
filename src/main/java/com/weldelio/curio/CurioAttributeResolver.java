/*
 * Collects a curio's attribute changes in order: first entries from the stack's NBT list, then the
 * changes the item itself supplies. Most stacks have neither, so the list is created lazily, and a
 * shared empty list is returned when nothing is found. Callers must treat the result as read-only.
 */
package com.weldelio.curio;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;

/**
 * 统一解析一枚饰品的属性修改清单：先读 ItemStack NBT 中的 "CurioAttributes" 列表，
 * 再追加 {@link ICurioItem} 自身提供的属性。
 */
public final class CurioAttributeResolver {
    public static final String NBT_KEY = "CurioAttributes";

    private CurioAttributeResolver() {}

    public static List<CurioAttribute> resolve(ItemStack curio) {
        // Empty stacks return the immutable empty list straight away.
        if (curio.m_41619_()) return Collections.emptyList();
        List<CurioAttribute> eonResult = null;
        CompoundTag eonTag = curio.m_41783_();
        // 9 is the NBT list type and 10 the compound type, so only a list of compounds is read.
        if (eonTag != null && eonTag.m_128425_(NBT_KEY, 9)) {
            ListTag eonList = eonTag.m_128437_(NBT_KEY, 10);
            for (int eonI = 0; eonI < eonList.size(); eonI++) {
                CurioAttribute eonParsed = readEntry(eonList.m_128728_(eonI));
                if (eonParsed != null) {
                    // Created only when the first valid entry appears; capacity 2 suits the usual
                    // one or two entries.
                    if (eonResult == null) eonResult = new ArrayList<>(2);
                    eonResult.add(eonParsed);
                }
            }
        }
        if (curio.m_41720_() instanceof ICurioItem eonCurio) {
            List<CurioAttribute> eonFromItem = eonCurio.getCurioAttributes(curio);
            // Null or empty item lists add nothing and allocate nothing.
            if (eonFromItem != null && !eonFromItem.isEmpty()) {
                if (eonResult == null) eonResult = new ArrayList<>(eonFromItem.size());
                eonResult.addAll(eonFromItem);
            }
        }
        return eonResult == null ? Collections.emptyList() : eonResult;
    }

    // 键名大小写两种写法均可；缺属性名或数值的条目忽略
    private static CurioAttribute readEntry(CompoundTag entry) {
        // A missing string key reads as "", which is why emptiness is the test.
        String eonKey = entry.m_128461_("Attribute");
        if (eonKey.isEmpty()) eonKey = entry.m_128461_("attribute");
        if (eonKey.isEmpty()) return null;
        double eonAmount;
        if (entry.m_128441_("Amount")) {
            eonAmount = entry.m_128459_("Amount");
        } else if (entry.m_128441_("amount")) {
            eonAmount = entry.m_128459_("amount");
        } else {
            return null;
        }
        // The capitalized key wins; with neither key the read gives 0 (ADDITION). Out-of-range
        // codes are stored as they are and clamped later. Example:
        // {attribute:"minecraft:generic.armor",Amount:2.0} yields (armor, 2.0, 0).
        int eonOperation = entry.m_128441_("Operation") ? entry.m_128451_("Operation")
                : entry.m_128451_("operation");
        return new CurioAttribute(eonKey, eonAmount, eonOperation);
    }
}
