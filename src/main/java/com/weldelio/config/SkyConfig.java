/*
 * Declares a Forge config spec holding three values that only change this client's rendering. The
 * static block defines every value on one builder and builds SPEC last. Other code reads the
 * values through the public fields once the spec is registered and loaded.
 */
package com.weldelio.config;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * 感染天空的本机画面配置。
 *
 * <p>INFECTED_SKY：是否显示主世界阶段 6 起的感染天空和环境明暗过渡，只影响本机画面。
 */
public final class SkyConfig {
    public static final ForgeConfigSpec SPEC;
    public static final ForgeConfigSpec.BooleanValue INFECTED_SKY;
    /** 环绕感染天穹天体的紫色星环自转速度，单位为每秒角度。0=不转，负数反向。只影响本机画面。 */
    public static final ForgeConfigSpec.DoubleValue RING_SPIN;

    /** 感染天空渲染优先级：0=低 / 1=中（默认）/ 2=高。只影响本机画面。 */
    public static final ForgeConfigSpec.IntValue SKY_PRIORITY;

    static {
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();
        INFECTED_SKY = b
                .comment(
                        "显示主世界阶段 6 起的感染天空和环境明暗过渡。只影响本机画面。")
                .define("infectedSky", true);
        // The spec limits this to -60..60, and the sign of the value sets the direction of spin.
        RING_SPIN = b
                .comment("感染天空里天体周围那道紫色星环的自转速度，单位：度/秒。",
                        "默认 4.0（约 90 秒转一圈，缓慢环绕）；设 0 则不转，负数反向。只影响本机画面。")
                .defineInRange("ringSpinDegreesPerSecond", 4.0d, -60.0d, 60.0d);
        // Only 0, 1 and 2 are accepted; the builder comment lists what each level does.
        SKY_PRIORITY = b
                .comment("感染天空的渲染优先级：0 = 低 / 1 = 中（默认）/ 2 = 高。",
                        "低：优先级最低，永远为其它光影让路，任何改写天空盒的光影都会盖住它；",
                        "中：当前优先级，部分光影可适配；",
                        "高：优先级最高，强制覆盖其它天空盒渲染。",
                        "只影响本机画面，改动即时生效；进入世界默认中。")
                .defineInRange("skyRenderPriority", 1, 0, 2);
        // Built after every define, so the spec contains all three entries.
        SPEC = b.build();
    }

    private SkyConfig() {}
}
