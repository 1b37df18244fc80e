/*
 * Holds a Curio item's configuration (allowed slot types, a fixed attribute list, radiance, equip
 * cap, mining multiplier and two ring flags) and answers the ICurioItem queries by returning the
 * stored values, whatever stack is passed in. The constructors copy and normalize their inputs.
 * The with* methods then change this same instance and return it, so they are chained right after
 * construction. onCurioTick throttles an optional handler by an interval, and m_7373_ turns the
 * same configuration into tooltip lines through describe, ATTRIBUTE_KEYS and the percent and
 * format helpers.
 */
package com.weldelio.curio;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * A configurable Curio item:
 *
 * <ul>
 *   <li><b>Slot types</b> — which Curio slots it may be equipped in.</li>
 *   <li><b>Attribute modifiers</b> — while equipped.</li>
 *   <li><b>Radiance damage</b> — 0 = not radiant.</li>
 *   <li><b>Max equipped</b> — cap on equipped units (typically 1 for unique items).</li>
 *   <li><b>Tick handler</b> — periodic behavior with a configurable interval.</li>
 *   <li><b>Ring effects</b> — mining speed, bare-hand mining and Piglin neutrality.</li>
 * </ul>
 *
 * <p>Attribute modifiers are applied/removed by {@link CurioAttributes}, not here.
 */
public class CurioItem extends Item implements ICurioItem {

    /** Behavior run periodically while the item is equipped by a player. */
    public interface TickHandler {
        /**
         * Receives the player, the curio slot number and the equipped stack each time onCurioTick
         * lets the call through its interval check.
         */
        void tick(Player player, int curioSlot, ItemStack stack);
    }

    /**
     * Never null: it is an EnumSet copy, or an empty set when null or empty was passed. An empty
     * set makes canEquip reject every slot and hides the slot line in the tooltip.
     */
    private final Set<CurioSlotType> types;
    /**
     * Either an unmodifiable List.copyOf copy or the empty list. getCurioAttributes hands it out
     * directly, so callers cannot change it.
     */
    private final List<CurioAttribute> attributes;
    /**
     * May be null, in which case onCurioTick returns without doing anything.
     */
    private final TickHandler tickHandler;
    /**
     * Always at least 1. A value of 1 runs the handler on every onCurioTick call.
     */
    private final int tickInterval;
    /**
     * A value of 0 means not radiant. The tooltip line appears only above 0, and withRadiance
     * clamps negative values to 0.
     */
    private float radiance = 0f;
    /**
     * Integer.MAX_VALUE means unlimited. Any smaller value adds the equip-cap line to the tooltip.
     */
    private int maxEquipped = Integer.MAX_VALUE;
    /**
     * A value of 1 is neutral. withMiningSpeed keeps it at 1 or above, and the tooltip shows only
     * the part above 1.
     */
    private float miningSpeed = 1f;
    /**
     * These flags start false and can only be switched on, through withBareHandTool and
     * withPiglinNeutral.
     */
    private boolean bareHandTool = false;
    private boolean pacifiesPiglins = false;
    /**
     * When null, no description line is shown. When set, it becomes the last tooltip line, in
     * gray.
     */
    @Nullable
    private String descriptionKey;

    /**
     * Maps attribute ids to the suffix of the tooltip name key used by describe. Both forge reach
     * ids share one suffix, so they show the same name. Ids missing from the map are shown raw.
     * The map is filled once in the static block and only read after that.
     */
    private static final Map<String, String> ATTRIBUTE_KEYS = new HashMap<>();
    static {
        ATTRIBUTE_KEYS.put("minecraft:generic.attack_damage", "attack_damage");
        ATTRIBUTE_KEYS.put("minecraft:generic.attack_speed", "attack_speed");
        ATTRIBUTE_KEYS.put("minecraft:generic.armor", "armor");
        ATTRIBUTE_KEYS.put("minecraft:generic.armor_toughness", "armor_toughness");
        ATTRIBUTE_KEYS.put("minecraft:generic.max_health", "max_health");
        ATTRIBUTE_KEYS.put("minecraft:generic.movement_speed", "movement_speed");
        ATTRIBUTE_KEYS.put("minecraft:generic.knockback_resistance", "knockback_resistance");
        ATTRIBUTE_KEYS.put("minecraft:generic.luck", "luck");
        ATTRIBUTE_KEYS.put("minecraft:generic.max_absorption", "max_absorption");
        ATTRIBUTE_KEYS.put("minecraft:generic.flying_speed", "flying_speed");
        ATTRIBUTE_KEYS.put("forge:block_reach", "reach_distance");
        ATTRIBUTE_KEYS.put("forge:entity_reach", "reach_distance");
    }

    /** Convenience constructor — no tick handler. */
    public CurioItem(Item.Properties properties, Set<CurioSlotType> types,
                     List<CurioAttribute> attributes) {
        // Passes no handler and an interval of 1, so onCurioTick returns at once.
        this(properties, types, attributes, null, 1);
    }

    /**
     * @param tickHandler optional per-tick behavior; {@code null} means "no tick behavior".
     * @param tickInterval run the handler every N ticks (clamped to at least 1). Throttle
     *        expensive checks here rather than doing them every tick.
     */
    public CurioItem(Item.Properties properties, Set<CurioSlotType> types,
                     List<CurioAttribute> attributes, @Nullable TickHandler tickHandler,
                     int tickInterval) {
        super(properties);
        // EnumSet.copyOf throws on an empty collection that is not already an EnumSet, so the
        // empty check must come before the copy. Copying also keeps later changes to the caller's
        // set out of this item.
        this.types = (types == null || types.isEmpty())
                ? EnumSet.noneOf(CurioSlotType.class)
                : EnumSet.copyOf(types);
        this.attributes = attributes == null ? Collections.emptyList() : List.copyOf(attributes);
        this.tickHandler = tickHandler;
        // For example, 0 or -5 become 1.
        this.tickInterval = Math.max(1, tickInterval);
    }

    /** Builder: set the radiance damage (clamped to at least 0). */
    public CurioItem withRadiance(float r) {
        // For example, -3 becomes 0, which hides the radiance tooltip line.
        this.radiance = Math.max(0f, r);
        return this;
    }

    /** Builder: set the description key shown in the tooltip. */
    public CurioItem withDescription(String key) {
        this.descriptionKey = key;
        return this;
    }

    /** Builder: cap how many units may be equipped (default = unlimited). */
    public CurioItem withMaxEquipped(int max) {
        // Stored unchanged. Any value below Integer.MAX_VALUE adds the cap line to the tooltip.
        this.maxEquipped = max;
        return this;
    }

    /** Builder: multiply break speed by this factor (clamped to at least 1). */
    public CurioItem withMiningSpeed(float multiplier) {
        // For example, 0.5 becomes 1, a neutral factor that also suppresses the mining-speed
        // tooltip line.
        this.miningSpeed = Math.max(1f, multiplier);
        return this;
    }

    /** Builder: allow bare-hand (no tool) mining of wood-tier blocks. */
    public CurioItem withBareHandTool() {
        this.bareHandTool = true;
        return this;
    }

    /** Builder: neutralize Piglins/Piglin Brutes when equipped. */
    public CurioItem withPiglinNeutral() {
        this.pacifiesPiglins = true;
        return this;
    }

    @Override
    public boolean canEquip(ItemStack stack, CurioSlotType slot) {
        // A membership test on the copied set. An item built with no slot types matches no slot.
        return types.contains(slot);
    }

    @Override
    public List<CurioAttribute> getCurioAttributes(ItemStack stack) {
        return attributes;
    }

    @Override
    public float radianceDamage(ItemStack stack) {
        return radiance;
    }

    @Override
    public int maxEquipped() {
        return maxEquipped;
    }

    @Override
    public float miningSpeedMultiplier(ItemStack stack) {
        return miningSpeed;
    }

    @Override
    public boolean grantsBareHandTool(ItemStack stack) {
        return bareHandTool;
    }

    @Override
    public boolean pacifiesPiglins(ItemStack stack) {
        return pacifiesPiglins;
    }

    @Override
    public void onCurioTick(Player player, int curioSlot, ItemStack stack) {
        if (tickHandler == null) {
            return;
        }
        // With an interval of 100, the handler runs only when player.f_19797_ is a multiple of
        // 100, such as 0, 100 or 200. With an interval of 1, the modulo check is skipped.
        if (tickInterval > 1 && (player.f_19797_ % tickInterval) != 0) {
            return;
        }
        tickHandler.tick(player, curioSlot, stack);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip,
                        TooltipFlag flag) {
        // Lines are appended in a fixed order: slots, one line per modifier, mining speed, bare
        // hand, Piglin, radiance, equip cap, description. The lines after the modifiers appear
        // only when their value differs from its default.
        if (!types.isEmpty()) {
            List<Component> slotNames = new ArrayList<>(types.size());
            for (CurioSlotType type : types) {
                slotNames.add(Component.m_237115_(type.translationKey()));
            }
            // All slot names are joined into a single argument of the slots key.
            tooltip.add(Component.m_237110_("tooltip.echo_of_nothingness.curio.slots",
                            join(slotNames))
                    .m_130940_(ChatFormatting.DARK_PURPLE));
        }
        for (CurioAttribute modifier : attributes) {
            tooltip.add(describe(modifier).m_130940_(ChatFormatting.BLUE));
        }
        if (miningSpeed > 1f) {
            // Only the bonus is shown. A multiplier of 1.15f gives about 0.15, which percent
            // rounds to "15%".
            tooltip.add(Component.m_237110_(
                            "tooltip.echo_of_nothingness.curio.mining_speed",
                            percent(miningSpeed - 1f))
                    .m_130940_(ChatFormatting.BLUE));
        }
        if (bareHandTool) {
            tooltip.add(Component.m_237115_("tooltip.echo_of_nothingness.curio.bare_hand")
                    .m_130940_(ChatFormatting.BLUE));
        }
        if (pacifiesPiglins) {
            tooltip.add(Component.m_237115_("tooltip.echo_of_nothingness.curio.piglin")
                    .m_130940_(ChatFormatting.GOLD));
        }
        if (radiance > 0f) {
            tooltip.add(Component.m_237110_("tooltip.echo_of_nothingness.curio.radiance", format(radiance))
                    .m_130940_(ChatFormatting.GOLD));
        }
        if (maxEquipped < Integer.MAX_VALUE) {
            // The cap is passed as a number argument; the rings' cap of 1 shows as 1.
            tooltip.add(Component.m_237110_("tooltip.echo_of_nothingness.curio.unique", maxEquipped)
                    .m_130940_(ChatFormatting.DARK_PURPLE));
        }
        if (descriptionKey != null) {
            tooltip.add(Component.m_237115_(descriptionKey)
                    .m_130940_(ChatFormatting.GRAY));
        }
    }

    /**
     * Starts from m_237119_ and appends each component, putting " / " before every one but the
     * first. For example, names A, B and C become "A / B / C".
     */
    private static Component join(List<Component> components) {
        MutableComponent joined = Component.m_237119_();
        for (int i = 0; i < components.size(); i++) {
            if (i > 0) {
                joined.m_7220_(Component.m_237113_(" / "));
            }
            joined.m_7220_(components.get(i));
        }
        return joined;
    }

    /**
     * Builds one modifier line from a sign, a formatted amount and a name. Any operation other
     * than 0 is shown as a percentage. For example, 0.05 with a nonzero operation gives "+5%", and
     * 2.0 with operation 0 gives "+2".
     */
    private static MutableComponent describe(CurioAttribute modifier) {
        String attributeKey = ATTRIBUTE_KEYS.get(modifier.attribute());
        boolean percent = modifier.safeOperation() != 0;
        // Only amounts of zero or more get "+". A negative amount keeps the minus sign that
        // formatting produces, so -0.5 shows as "-0.5".
        String sign = modifier.amount() >= 0.0 ? "+" : "";
        String value = percent ? percent(modifier.amount()) : format(modifier.amount());

        if (attributeKey == null) {
            // Unknown / modded attribute: show the raw attribute id as-is.
            Component raw = Component.m_237113_(modifier.attribute());
            return Component.m_237110_("tooltip.echo_of_nothingness.curio.attribute", sign + value, raw);
        }
        // Known ids build the key from the mapped suffix. For example, "minecraft:generic.armor"
        // gives the key ending in "attr.armor".
        Component name = Component.m_237115_("tooltip.echo_of_nothingness.attr." + attributeKey);
        return Component.m_237110_("tooltip.echo_of_nothingness.curio.attribute", sign + value, name);
    }

    /** 0.12 → "12%", 0.25 → "25%", 0.075 → "7.5%" */
    private static String percent(double v) {
        double pct = v * 100;
        // The 1e-4 tolerance absorbs floating-point noise, so whole percents print without
        // decimals. Other values keep one decimal, so 0.123 prints as "12.3%".
        String num = Math.abs(pct - Math.rint(pct)) < 1e-4
                ? String.valueOf((long) Math.rint(pct))
                : String.format("%.1f", pct);
        return num + "%";
    }

    /** 2.0 → "2", 0.1 → "0.1" */
    private static String format(double v) {
        // A value within 1e-4 of a whole number prints as that integer, so 2.0 gives "2".
        if (Math.abs(v - Math.rint(v)) < 1e-4) {
            return String.valueOf((long) Math.rint(v));
        }
        // Two decimals are formatted, then trailing zeros and a bare trailing dot are stripped.
        // For example, 2.5 goes "2.50" → "2.5", and 2.0003 goes "2.00" → "2." → "2".
        String str = String.format("%.2f", v);
        // Strip trailing zeros after decimal point
        return str.replaceAll("0+$", "").replaceAll("\\.$", "");
    }
}
