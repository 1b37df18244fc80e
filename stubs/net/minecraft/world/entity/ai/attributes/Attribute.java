// Stand-in for Minecraft's net.minecraft.world.entity.ai.attributes.Attribute.
package net.minecraft.world.entity.ai.attributes;

public class Attribute {
    private final String descriptionId;
    private final double defaultValue;
    private final double min;
    private final double max;

    Attribute(String descriptionId, double defaultValue, double min, double max) {
        this.descriptionId = descriptionId;
        this.defaultValue = defaultValue;
        this.min = min;
        this.max = max;
    }

    double defaultValue() { return defaultValue; }

    /**
     * Clamping belongs to the real RangedAttribute alone; here every attribute clamps.
     */
    double sanitize(double v) { return Double.isNaN(v) ? min : Math.max(min, Math.min(max, v)); }

    @Override public String toString() { return descriptionId; }
}
