/*
 * Builds biomass display strings for void creatures. text246 produces the full line used by scan
 * and by the periodic readout, and tag246 produces the short overhead name. name246, extra246 and
 * fmt246 supply the pieces, and failures in them turn into "?".
 */
package com.weldelio.combat;

import com.weldelio.entity.VoidbroodSpire;
import com.weldelio.util.EonLog;

import java.util.Locale;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * 生物质显示文本模块。
 *
 * <p>只负责「给定一个实体 → 生成生物质状态文本」这一纯逻辑，
 * 供 HUD 正文与头顶名共用。
 */
public final class EonBioText {

    /** 代码定位标识 */
    public static final String EONM247_TEXT = "EONM247TEXT";

    private EonBioText() {}

    /** 是否为虚空居民。 */
    public static boolean isVoid246(Entity e) {
        try {
            return e instanceof VoidCreature;
        } catch (Exception ignored) { EonLog.swallow("EonBioText#3", ignored); }
        return false;
    }

    /**
     * 状态文本正文：名称、当前/上限生物质、百分比及附加行。仅虚空居民返回文本，其余返 null。
     */
    public static String text246(Entity e) {
        try {
            // Returns null for anything but a void creature. scan relies on that null to skip
            // and to count.
            if (!(e instanceof LivingEntity le)) return null;
            if (!(le instanceof VoidCreature)) return null;
            return "§d" + name246(le)
                    + " §7" + fmt246(VoidBiomass.get(le)) + "/" + fmt246(VoidBiomass.capOf(le))
                    + " §8(" + (int) (VoidBiomass.ratio(le) * 100F) + "%)"
                    + extra246(le);
        } catch (Exception ignored) { EonLog.swallow("EonBioText#2", ignored); }
        return null;
    }

    /**
     * 头顶 tag 文本（精简「◆ 当前/上限」）。仅虚空居民返回，其余返 null。
     */
    public static String tag246(Entity e) {
        // Like text246, this returns null for anything that is not a void creature, which is how
        // the renaming step skips other entities.
        try {
            if (!(e instanceof LivingEntity le)) return null;
            if (!(le instanceof VoidCreature)) return null;
            return "§d◆ §7" + fmt246(VoidBiomass.get(le)) + "/" + fmt246(VoidBiomass.capOf(le));
        } catch (Exception ignored) { EonLog.swallow("EonBioText#1", ignored); }
        return null;
    }

    /** 实体类型注册名（完整 ID）。 */
    public static String name246(Entity e) {
        try {
            return String.valueOf(ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_()));
        } catch (Throwable ignored) {
            return "?";
        }
    }

    /** 虫巢尖塔附加行（占用/衰减/阻挡）。 */
    public static String extra246(Entity e) {
        // Only spires get the bracket with used slots, decayed use and the blocked value; every
        // other entity gets an empty string.
        if (e instanceof com.weldelio.entity.VoidbroodSpire sp) {
            return " §8[占用 " + fmt246(sp.usedSlots234()) + " / 衰减 " + fmt246(sp.decayedUsed())
                    + " / 阻挡 " + sp.softBlocked() + "]";
        }
        return "";
    }

    /** 保留一位小数。 */
    public static String fmt246(float f) {
        try {
            // Locale.ROOT keeps a dot as the decimal separator regardless of the server's default
            // locale, so 3.14159 prints as 3.1.
            return String.format(java.util.Locale.ROOT, "%.1f", f);
        } catch (Throwable ignored) { return "?"; }
    }
}
