/*
 * Declares the mod's common settings as one Forge config spec. A static initializer walks a single
 * ForgeConfigSpec.Builder through the sections general, global, infection, hud, effects, biomass
 * and construct. It binds each public static final handle to a key with a default and, for
 * numbers, an allowed range, and builds SPEC last. The handles store no setting themselves; other
 * code reads them through get() once the built spec has been loaded from the config file. The
 * order of the push, define and pop calls decides each key's path in the file, so moving a define
 * between pushes moves its key.
 */
package com.weldelio;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Holds static handles only; it is final and has a private constructor, so it is never
 * instantiated or subclassed.
 */
public final class EchoConfig {

    /**
     * Built at the very end of the static block from every define before it; a key defined after
     * the build call would not be part of the spec, so new keys must go above it.
     */
    public static final ForgeConfigSpec SPEC;

    /* ---------------- 反制模式（Counter Mode）---------------- */
    public static final ForgeConfigSpec.BooleanValue COUNTER_MODE_ENABLED;
    /**
     * These three ratios are clamped to 0..1 and, per their descriptions, matter only when
     * COUNTER_MODE_ENABLED is true. Their keys sit at the top level of the file, not in a section,
     * because they are defined after the construct section is popped.
     */
    public static final ForgeConfigSpec.DoubleValue  COUNTER_MODE_REDUCTION_PHYSICAL;   // 受到的普通伤部分减免
    public static final ForgeConfigSpec.DoubleValue  COUNTER_MODE_REDUCTION_TRUE;       // 受到虚无真实伤害的减免
    public static final ForgeConfigSpec.DoubleValue  COUNTER_MODE_RADIANCE;             // 攻击虚无时造成的辐耀伤害（占本次伤害的比例）

    /* ---------------- 构筑体（Construct） ---------------- */
    // 仇恨
    public static final ForgeConfigSpec.BooleanValue CONSTRUCT_ENABLED;
    /**
     * Default 32 blocks, range 0 to 256; per its description, targets within 8 blocks count
     * whatever blocks lie between.
     */
    public static final ForgeConfigSpec.DoubleValue CONSTRUCT_AGGRO_RADIUS;

    public static final ForgeConfigSpec.DoubleValue CONSTRUCT_CRUSH_MAX_HARDNESS; // 被方块挤压时接触摧毁的硬度上限
    // 亮度破坏
    public static final ForgeConfigSpec.IntValue CONSTRUCT_LIGHT_INTERVAL_TICKS;
    public static final ForgeConfigSpec.DoubleValue CONSTRUCT_LIGHT_RADIUS;
    public static final ForgeConfigSpec.DoubleValue CONSTRUCT_LIGHT_MAX_HARDNESS;
    // 钻地 / 虚空呼唤
    public static final ForgeConfigSpec.IntValue CONSTRUCT_BURROW_COOLDOWN_SECONDS;
    /**
     * The minimum is 4 rather than 0, unlike the other radii here, so this search radius can never
     * be set to zero.
     */
    public static final ForgeConfigSpec.DoubleValue CONSTRUCT_BURROW_SCAN_RADIUS;
    public static final ForgeConfigSpec.DoubleValue CONSTRUCT_VOID_CALL_RADIUS;
    public static final ForgeConfigSpec.IntValue CONSTRUCT_VOID_CALL_COOLDOWN_SECONDS;
    // 产卵
    public static final ForgeConfigSpec.DoubleValue CONSTRUCT_SUMMON_BIOMASS_RATIO; // 常态所需生物质占上限比例
    public static final ForgeConfigSpec.DoubleValue CONSTRUCT_SUMMON_COST;
    public static final ForgeConfigSpec.IntValue    CONSTRUCT_SUMMON_COOLDOWN_SECONDS;
    public static final ForgeConfigSpec.IntValue    CONSTRUCT_SUMMON_EMERGENCY_SECONDS;
    // 地形感染
    public static final ForgeConfigSpec.DoubleValue CONSTRUCT_TERRAIN_RATIO;               // 地形感染所需生物质占上限比例
    public static final ForgeConfigSpec.DoubleValue CONSTRUCT_TERRAIN_COST;
    public static final ForgeConfigSpec.DoubleValue CONSTRUCT_TERRAIN_RADIUS;
    public static final ForgeConfigSpec.IntValue CONSTRUCT_TERRAIN_MAX;                    // 单株地形感染上限（格）
    public static final ForgeConfigSpec.IntValue CONSTRUCT_TERRAIN_PER_PASS;               // 每轮转化格数
    public static final ForgeConfigSpec.IntValue CONSTRUCT_TERRAIN_INTERVAL_TICKS;         // 地形感染间隔（tick）
    // 后门
    public static final ForgeConfigSpec.BooleanValue PEACEFUL_BACKDOOR;
    // 允许外部来源杀死受限伤单位
    public static final ForgeConfigSpec.BooleanValue EXTERNAL_LETHAL;
    // 强制移除（测试）：无视第三方对 remove/setHealth 的改写
    public static final ForgeConfigSpec.BooleanValue FORCE_TERMINATE;
    // 根除模式（Eradication Mode）：重做“根除”破限机制与防穿透机制，关闭时沿用旧真伤/限伤机制
    public static final ForgeConfigSpec.BooleanValue ERADICATION_MODE;
    // 虚空感染强制模式：/eon_vution voidInfectionForce 写入
    public static final ForgeConfigSpec.BooleanValue VOID_INFECTION_FORCE;
    /* ---------------- 黑暗领域参数 ---------------- */
    public static final ForgeConfigSpec.DoubleValue  CONSTRUCT_DARK_DOMAIN_RADIUS;
    public static final ForgeConfigSpec.IntValue     CONSTRUCT_DARK_DOMAIN_LIGHT_DELTA;      // 亮度系数偏移


    public static final ForgeConfigSpec.DoubleValue CONSTRUCT_SUMMON_CAP;            // 召唤生物上限（初级 0.5 / 低级 1.0）
    /**
     * With the defaults, a cap of 8.0 holds 16 basic infected at 0.5 each, 8 low ones at 1.0, or 5
     * higher-tier ones at 1.5 (7.5 used), reading the weights as summed against the cap.
     */
    public static final ForgeConfigSpec.DoubleValue CONSTRUCT_SUMMON_WEIGHT_BASIC;   // 初级感染体占用的召唤上限
    public static final ForgeConfigSpec.DoubleValue CONSTRUCT_SUMMON_WEIGHT_LOW;     // 低级感染体占用的召唤上限
    public static final ForgeConfigSpec.DoubleValue CONSTRUCT_SUMMON_WEIGHT_HIGH;
    // 空囊泡
    public static final ForgeConfigSpec.DoubleValue CONSTRUCT_EMPTY_CYSTOID_COST;
    /**
     * Zero makes the empty burst harmless, per its description; its true-damage part is the
     * separate key CONSTRUCT_CYSTOID_EMPTY_TRUE.
     */
    public static final ForgeConfigSpec.DoubleValue CONSTRUCT_CYSTOID_EMPTY_DAMAGE;
    public static final ForgeConfigSpec.BooleanValue CONSTRUCT_VOID_CALL_HITS_CREATIVE;
    public static final ForgeConfigSpec.DoubleValue CONSTRUCT_CYSTOID_EMPTY_TRUE;

    // 向胞殖柱游荡
    public static final ForgeConfigSpec.DoubleValue  CONSTRUCT_ATTRACT_RADIUS;
    /**
     * Base spacing in seconds; its description adds a random 0 to 10 second jitter, so with the
     * default 15 the spacing falls between 15 and 25 seconds.
     */
    public static final ForgeConfigSpec.IntValue     CONSTRUCT_ATTRACT_INTERVAL_SECONDS;

    // 胞殖柱生物质自动回复
    public static final ForgeConfigSpec.DoubleValue  CONSTRUCT_BIOMASS_REGEN;

    // 生物质分享检索半径
    public static final ForgeConfigSpec.DoubleValue  CONSTRUCT_SHARE_RADIUS;


    /**
     * Range 0 to 10, default 2.
     */
    public static final ForgeConfigSpec.IntValue CONSTRUCT_SPAWN_MIN_PHASE;          // 生成所需最低世界感染阶段
    public static final ForgeConfigSpec.DoubleValue CONSTRUCT_ZOMBIE_SPAWN_CHANCE;   // 僵尸自然生成时的伴随生成概率

    // 击杀生成概率（基础概率，会按感染阶段提升）
    public static final ForgeConfigSpec.DoubleValue CONSTRUCT_KILL_CHANCE_BASIC;     // 初级：×（阶段-1）
    public static final ForgeConfigSpec.DoubleValue CONSTRUCT_KILL_CHANCE_LOW;       // 低级
    public static final ForgeConfigSpec.DoubleValue CONSTRUCT_KILL_CHANCE_ASCENDED;   // 进升
    public static final ForgeConfigSpec.DoubleValue CONSTRUCT_KILL_CHANCE_MATURE;     // 成熟
    public static final ForgeConfigSpec.DoubleValue CONSTRUCT_KILL_CHANCE_ULTIMATE;   // 究极
    public static final ForgeConfigSpec.DoubleValue CONSTRUCT_KILL_CHANCE_PRIMORDIAL; // 原初
    public static final ForgeConfigSpec.DoubleValue CONSTRUCT_KILL_CHANCE_EXTINCTION; // 寂灭
    public static final ForgeConfigSpec.DoubleValue CONSTRUCT_KILL_CHANCE_ROOT;       // 根源

    public static final ForgeConfigSpec.IntValue CONSTRUCT_CYSTOID_HATCH_TICKS;
    public static final ForgeConfigSpec.DoubleValue CONSTRUCT_CYSTOID_BURST_DAMAGE;
    public static final ForgeConfigSpec.DoubleValue CONSTRUCT_CYSTOID_BURST_TRUE;
    public static final ForgeConfigSpec.DoubleValue CONSTRUCT_CYSTOID_BURST_RADIUS;
    public static final ForgeConfigSpec.DoubleValue CONSTRUCT_CYSTOID_CLOUD_RADIUS;
    public static final ForgeConfigSpec.IntValue CONSTRUCT_CYSTOID_CLOUD_SECONDS;

    // 生物质（Biomass）—— 虚空生物的全新资源值
    public static final ForgeConfigSpec.BooleanValue BIOMASS_ENABLED;
    public static final ForgeConfigSpec.DoubleValue BIOMASS_GAIN_DIVISOR;     // 获得 = 目标最大生命 / divisor
    public static final ForgeConfigSpec.DoubleValue BIOMASS_MIN_GAIN;
    public static final ForgeConfigSpec.DoubleValue BIOMASS_HEAL_HEALTH_THRESHOLD;
    public static final ForgeConfigSpec.DoubleValue BIOMASS_HEAL_BIOMASS_THRESHOLD;
    public static final ForgeConfigSpec.IntValue BIOMASS_HEAL_COOLDOWN_SECONDS;
    public static final ForgeConfigSpec.IntValue BIOMASS_HEAL_DURATION_SECONDS;
    public static final ForgeConfigSpec.DoubleValue BIOMASS_HEAL_OUTPUT_MULTIPLIER;
    public static final ForgeConfigSpec.DoubleValue BIOMASS_SHARE_RADIUS;
    public static final ForgeConfigSpec.DoubleValue BIOMASS_SHARE_TARGET_RATIO;
    public static final ForgeConfigSpec.IntValue BIOMASS_SHARE_COOLDOWN_SECONDS;
    public static final ForgeConfigSpec.BooleanValue BIOMASS_EVOLVE_ENABLED;
    public static final ForgeConfigSpec.IntValue BIOMASS_EVOLVE_DELAY_SECONDS;

    // ---- 各等级实体生物质上限 ----
    public static final ForgeConfigSpec.DoubleValue BIOMASS_CAP_BASIC;
    public static final ForgeConfigSpec.DoubleValue BIOMASS_CAP_LOW;
    public static final ForgeConfigSpec.DoubleValue BIOMASS_CAP_ASCENDED;
    public static final ForgeConfigSpec.DoubleValue BIOMASS_CAP_MATURE;
    public static final ForgeConfigSpec.DoubleValue BIOMASS_CAP_ULTIMATE;
    public static final ForgeConfigSpec.DoubleValue BIOMASS_CAP_PRIMORDIAL;
    public static final ForgeConfigSpec.DoubleValue BIOMASS_CAP_EXTINCTION;
    public static final ForgeConfigSpec.DoubleValue BIOMASS_CAP_ROOT;
    public static final ForgeConfigSpec.DoubleValue BIOMASS_CAP_CONSTRUCT_I;
    public static final ForgeConfigSpec.DoubleValue BIOMASS_CAP_CONSTRUCT_II;
    public static final ForgeConfigSpec.DoubleValue BIOMASS_CAP_CONSTRUCT_III;
    public static final ForgeConfigSpec.DoubleValue BIOMASS_CAP_CONSTRUCT_IV;
    /**
     * These are entity ID strings, not typed references, and their define calls attach no
     * validator beyond the value's type, so a misspelled ID still loads. Per the descriptions an
     * empty string means no evolution, which is the default for every target except the low tier.
     */
    public static final ForgeConfigSpec.ConfigValue<String> BIOMASS_EVOLVE_LOW;
    public static final ForgeConfigSpec.ConfigValue<String> BIOMASS_EVOLVE_ASCENDED;
    public static final ForgeConfigSpec.ConfigValue<String> BIOMASS_EVOLVE_MATURE;
    public static final ForgeConfigSpec.ConfigValue<String> BIOMASS_EVOLVE_CONSTRUCT_I;
    public static final ForgeConfigSpec.ConfigValue<String> BIOMASS_EVOLVE_CONSTRUCT_II;
    public static final ForgeConfigSpec.ConfigValue<String> BIOMASS_EVOLVE_CONSTRUCT_III;

/* ---------------- 通用 ---------------- */
    public static final ForgeConfigSpec.BooleanValue SPAWN_WITH_WEIRD_PAGE; // 默认 false
    public static final ForgeConfigSpec.BooleanValue BOSS_DROPS_WEIRD_PAGE; // 默认 true
    public static final ForgeConfigSpec.BooleanValue CURIO_KEEP_ON_DEATH; // 默认 false

    /* ---------------- 全局倍率 ---------------- */
    public static final ForgeConfigSpec.DoubleValue VOID_GLOBAL_HEALTH_MUL;   // 生命
    public static final ForgeConfigSpec.DoubleValue VOID_GLOBAL_ATTACK_MUL;   // 攻击（不含真伤）
    public static final ForgeConfigSpec.DoubleValue VOID_GLOBAL_TRUE_MUL;     // 真伤，0=禁用
    public static final ForgeConfigSpec.DoubleValue VOID_MASS_FALLBACK_CHANCE;// 无法转化时的纯肉几率 0~1

    /* ---------------- 感染 ---------------- */
    public static final ForgeConfigSpec.BooleanValue ENABLE_INFECTION;

    /* ---------------- 面板 ---------------- */
    public static final ForgeConfigSpec.BooleanValue HUD_ENABLED;
    /**
     * Both offsets range from -4000 to 4000 pixels and default to 0.
     */
    public static final ForgeConfigSpec.IntValue HUD_OFFSET_X;
    public static final ForgeConfigSpec.IntValue HUD_OFFSET_Y;

    /* ---------------- 状态免疫 ---------------- */
    public static final ForgeConfigSpec.BooleanValue MILK_IMMUNE_EFFECTS;

    static {
        // One builder carries every section, and its current path works as a stack: each push
        // below is closed by a pop before the next section starts, or later keys would nest inside
        // the earlier section.
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();
        b.comment("Echo of Nothingness - 通用设置").push("general");
        SPAWN_WITH_WEIRD_PAGE = b
                .comment("新玩家首次进入世界时是否直接获得「怪异书页」（默认关闭）")
                .define("spawnWithWeirdPage", false);
        BOSS_DROPS_WEIRD_PAGE = b
                .comment("击败末影龙与凋零后，后击败的 Boss 是否掉落「怪异书页」")
                .define("bossDropsWeirdPage", true);
        CURIO_KEEP_ON_DEATH = b.comment("死亡时是否保留奇遗栏中的物品（默认关闭，即掉落）")
                .define("curioKeepOnDeath", false);
        b.pop();

        b.comment("全局虚空倍率").push("global");
        // The three multipliers accept 0 to 1000, and the default 1.0 leaves values unchanged; per
        // the true-damage description, 0 there turns true damage off.
        VOID_GLOBAL_HEALTH_MUL = b.comment("全局虚空生物生命值乘数（默认1）")
                .defineInRange("voidHealthMultiplier", 1.0, 0.0, 1000.0);
        VOID_GLOBAL_ATTACK_MUL = b.comment("全局虚空生物攻击乘数（不含真实伤害；默认1）")
                .defineInRange("voidAttackMultiplier", 1.0, 0.0, 1000.0);
        VOID_GLOBAL_TRUE_MUL = b.comment("全局虚空真实伤害乘数（0=禁用；默认1）")
                .defineInRange("voidTrueDamageMultiplier", 1.0, 0.0, 1000.0);
        // Clamped to 0..1, so it reads directly as a probability; the default 0.5 is an even
        // chance.
        VOID_MASS_FALLBACK_CHANCE = b.comment("无对应转化形态时生成虚空肉团的概率（0~1；默认0.5）")
                .defineInRange("voidMassFallbackChance", 0.5, 0.0, 1.0);
        b.pop();
        b.comment("世界感染").push("infection");
        ENABLE_INFECTION = b.comment("是否启用世界感染值系统").define("enableInfection", true);
        b.pop();
        b.comment("HUD 显示（污染阶段进度条）").push("hud");
        HUD_ENABLED = b.comment("是否显示世界污染阶段提示").define("hudEnabled", true);
        HUD_OFFSET_X = b.comment("水平偏移（像素，正数右移）").defineInRange("hudOffsetX", 0, -4000, 4000);
        HUD_OFFSET_Y = b.comment("垂直偏移（像素，正数下移）").defineInRange("hudOffsetY", 0, -4000, 4000);
        b.pop();
        b.comment("效果规则").push("effects");
        MILK_IMMUNE_EFFECTS = b.comment("本模组的效果是否无法被牛奶/清除指令移除（创造模式玩家除外）")
                .define("milkImmuneEffects", true);
        b.pop();
        // Each string passed here becomes its own comment line above the biomass section in the
        // file.
        b.comment(
                "生物质系统（Biomass）—— 虚空生物的全新资源值",
                "获得：击杀 / 同化其他生物 → 目标最大生命值 ÷ gainDivisor（单次最少 minGain）",
                "上限：初级6 / 低级8 / 进升24 / 成熟48 / 究极96 / 原初128 / 寂灭256 / 根源512 / 构筑体I~IV 30/80/150/360"
        ).push("biomass");
        BIOMASS_ENABLED = b.comment("生物质系统总开关").define("biomassEnabled", true);
        // The 0.01 minimum keeps the divisor above zero. Example per the descriptions: a target
        // with 40 max health gives 40 ÷ 20 = 2.0 biomass, while one with 6 gives 0.3, which the
        // 0.5 minimum gain raises to 0.5.
        BIOMASS_GAIN_DIVISOR = b.comment("获得系数：生物质 = 目标最大生命 ÷ 该值")
                .defineInRange("biomassGainDivisor", 20.0, 0.01, 10000.0);
        BIOMASS_MIN_GAIN = b.comment("单次获得的最少生物质")
                .defineInRange("biomassMinGain", 0.5, 0.0, 10000.0);
        b.comment("--- 生命恢复：生命 < healHealthThreshold 且 生物质 > 上限 × healBiomassThreshold 时发动 ---");
        // Both heal conditions must hold. With defaults, a low-tier infected (cap 16) with 20 max
        // health heals only below 8 health (0.4 × 20) and above 9.6 biomass (0.6 × 16).
        BIOMASS_HEAL_HEALTH_THRESHOLD = b.comment("发动条件：生命低于最大值的比例")
                .defineInRange("healHealthThreshold", 0.4, 0.0, 1.0);
        BIOMASS_HEAL_BIOMASS_THRESHOLD = b.comment("发动条件：当前生物质高于上限的比例")
                .defineInRange("healBiomassThreshold", 0.6, 0.0, 1.0);
        BIOMASS_HEAL_COOLDOWN_SECONDS = b.comment("冷却（秒，从发动开始计算）")
                .defineInRange("healCooldownSeconds", 90, 0, 1_000_000);
        // The minimum is 1 second, so the heal duration can never be zero.
        BIOMASS_HEAL_DURATION_SECONDS = b.comment("缓慢恢复时长（秒）")
                .defineInRange("healDurationSeconds", 10, 1, 100_000);
        // At the default 3.0, spending 4 biomass yields 12 health in total, spread over the heal
        // duration.
        BIOMASS_HEAL_OUTPUT_MULTIPLIER = b.comment("恢复总量 = 消耗生物质 × 该值")
                .defineInRange("healOutputMultiplier", 3.0, 0.0, 10000.0);
        b.comment("--- 生物质分享 ---");
        // Shares the key name shareRadius with a key in the construct section. Each lives under
        // its own section path, biomass.shareRadius and construct.shareRadius, so they are
        // independent values with different ranges (0..128 here, 0..64 there).
        BIOMASS_SHARE_RADIUS = b.comment("检索半径（格）").defineInRange("shareRadius", 16.0, 0.0, 128.0);
        BIOMASS_SHARE_TARGET_RATIO = b.comment("目标生物质需高于其上限的比例")
                .defineInRange("shareTargetRatio", 0.6, 0.0, 1.0);
        BIOMASS_SHARE_COOLDOWN_SECONDS = b.comment("分享冷却（秒）").defineInRange("shareCooldownSeconds", 45, 0, 1_000_000);
        b.comment("--- 进化：生物质到达上限后开始倒计时 ---");
        BIOMASS_EVOLVE_ENABLED = b.comment("进化总开关").define("evolveEnabled", true);
        // The minimum is 1 second, so the countdown always lasts at least that long once biomass
        // reaches the cap.
        BIOMASS_EVOLVE_DELAY_SECONDS = b.comment("倒计时时长（秒）").defineInRange("evolveDelaySeconds", 60, 1, 1_000_000);
        BIOMASS_EVOLVE_LOW = b.comment("低级感染体 → 目标实体 ID（留空 = 不进化）")
                .define("evolveLow", "echo_of_nothingness:ender_herald");
        BIOMASS_EVOLVE_ASCENDED = b.comment("进升体 → 目标实体 ID（成熟体实体就位后填写）").define("evolveAscended", "");
        BIOMASS_EVOLVE_MATURE = b.comment("成熟体 → 目标实体 ID（究极体实体就位后填写）").define("evolveMature", "");
        BIOMASS_EVOLVE_CONSTRUCT_I = b.comment("构筑体I → 目标实体 ID（预留）").define("evolveConstructI", "");
        BIOMASS_EVOLVE_CONSTRUCT_II = b.comment("构筑体II → 目标实体 ID（预留）").define("evolveConstructII", "");
        BIOMASS_EVOLVE_CONSTRUCT_III = b.comment("构筑体III → 目标实体 ID（预留）").define("evolveConstructIII", "");
        b.comment("--- 各等级生物质储存上限 ---");
        BIOMASS_CAP_BASIC = b.comment("初级感染体").defineInRange("capBasic", 12.0, 0.0, 1e7);
        BIOMASS_CAP_LOW = b.comment("低级感染体").defineInRange("capLow", 16.0, 0.0, 1e7);
        BIOMASS_CAP_ASCENDED = b.comment("进升体").defineInRange("capAscended", 48.0, 0.0, 1e7);
        BIOMASS_CAP_MATURE = b.comment("成熟体").defineInRange("capMature", 96.0, 0.0, 1e7);
        BIOMASS_CAP_ULTIMATE = b.comment("究极体").defineInRange("capUltimate", 192.0, 0.0, 1e7);
        BIOMASS_CAP_PRIMORDIAL = b.comment("原初体").defineInRange("capPrimordial", 256.0, 0.0, 1e7);
        BIOMASS_CAP_EXTINCTION = b.comment("寂灭体").defineInRange("capExtinction", 512.0, 0.0, 1e7);
        BIOMASS_CAP_ROOT = b.comment("根源体").defineInRange("capRoot", 1024.0, 0.0, 1e7);
        BIOMASS_CAP_CONSTRUCT_I = b.comment("构筑体I").defineInRange("capConstructI", 60.0, 0.0, 1e7);
        BIOMASS_CAP_CONSTRUCT_II = b.comment("构筑体II").defineInRange("capConstructII", 180.0, 0.0, 1e7);
        BIOMASS_CAP_CONSTRUCT_III = b.comment("构筑体III").defineInRange("capConstructIII", 300.0, 0.0, 1e7);
        BIOMASS_CAP_CONSTRUCT_IV = b.comment("构筑体IV").defineInRange("capConstructIV", 720.0, 0.0, 1e7);
        b.pop();
        // Opens the construct section that every key up to the next pop belongs to, including the
        // backdoor, mode and dark-domain switches below.
        b.comment("构筑体（Construct）—— 胞殖柱 / 细胞囊泡")
                .push("construct");
        CONSTRUCT_ENABLED = b.comment("构筑体总开关（胞殖柱 / 细胞囊泡）").define("enabled", true);
        // 仇恨
        CONSTRUCT_AGGRO_RADIUS = b
                .comment("仇恨半径（格）；8 格内无视方块")
                .defineInRange("aggroRadius", 32.0, 0.0, 256.0);

        CONSTRUCT_CRUSH_MAX_HARDNESS = b
                .comment("被方块挤压时破坏接触方块的硬度上限")
                .defineInRange("crushMaxHardness", 3.0, 0.0, 100.0);
        // 亮度
        CONSTRUCT_LIGHT_INTERVAL_TICKS = b.comment("亮度破坏间隔（tick）")
                .defineInRange("lightIntervalTicks", 40, 1, 100000);
        CONSTRUCT_LIGHT_RADIUS = b.comment("亮度破坏半径（格）")
                .defineInRange("lightRadius", 8.0, 0.0, 64.0);
        CONSTRUCT_LIGHT_MAX_HARDNESS = b.comment("亮度破坏硬度上限")
                .defineInRange("lightMaxHardness", 0.5, 0.0, 100.0);
        // 钻地 / 虚空呼唤
        CONSTRUCT_BURROW_COOLDOWN_SECONDS = b.comment("钻地迁徙冷却（秒）")
                .defineInRange("burrowCooldownSeconds", 20, 0, 100000);
        CONSTRUCT_BURROW_SCAN_RADIUS = b.comment("钻地目标搜索半径（格）")
                .defineInRange("burrowScanRadius", 24.0, 4.0, 64.0);
        CONSTRUCT_VOID_CALL_RADIUS = b.comment("虚空呼唤半径（格）")
                .defineInRange("voidCallRadius", 32.0, 0.0, 128.0);
        CONSTRUCT_VOID_CALL_COOLDOWN_SECONDS = b.comment("虚空呼唤冷却（秒）")
                .defineInRange("voidCallCooldownSeconds", 30, 0, 100000);
        // 产卵
        CONSTRUCT_SUMMON_BIOMASS_RATIO = b.comment("常态产卵所需生物质占上限比例")
                .defineInRange("summonBiomassRatio", 0.7, 0.0, 1.0);
        CONSTRUCT_SUMMON_COST = b.comment("单次产卵消耗生物质")
                .defineInRange("summonCost", 5.0, 0.0, 10000.0);
        CONSTRUCT_SUMMON_COOLDOWN_SECONDS = b.comment("常态产卵冷却（秒）")
                .defineInRange("summonCooldownSeconds", 20, 0, 100000);
        CONSTRUCT_SUMMON_EMERGENCY_SECONDS = b.comment("紧急产卵冷却（秒）")
                .defineInRange("summonEmergencySeconds", 5, 0, 100000);
        // 地形感染
        CONSTRUCT_TERRAIN_RATIO = b.comment("地形感染所需生物质占上限比例")
                .defineInRange("terrainBiomassRatio", 0.5, 0.0, 1.0);
        CONSTRUCT_TERRAIN_COST = b.comment("每轮地形感染消耗生物质")
                .defineInRange("terrainCost", 3.0, 0.0, 10000.0);
        CONSTRUCT_TERRAIN_RADIUS = b.comment("地形感染半径（格）")
                .defineInRange("terrainRadius", 10.0, 1.0, 32.0);
        CONSTRUCT_TERRAIN_MAX = b.comment("单株地形感染上限（格）")
                .defineInRange("terrainMaxBlocks", 1024, 0, 100000);
        CONSTRUCT_TERRAIN_PER_PASS = b.comment("每轮转化格数")
                .defineInRange("terrainPerPass", 10, 1, 256);
        // The minimum is 5 ticks, so passes can never run every tick.
        CONSTRUCT_TERRAIN_INTERVAL_TICKS = b.comment("地形感染间隔（tick）")
                .defineInRange("terrainIntervalTicks", 40, 5, 100000);
        // 后门
        PEACEFUL_BACKDOOR = b.comment("和平模式后门：开启后本模组生物不会因和平难度被清除（测试用）")
                .define("peacefulBackdoor", false);
        // Defaults to true; per its description, true keeps the older behaviour and false
        // intercepts strictly.
        EXTERNAL_LETHAL = b.comment("允许外部来源杀死受限伤单位：false=严格拦截（默认）；true=沿用旧机制")
                .define("externalLethal", true);
        FORCE_TERMINATE = b.comment("强制移除（测试）：无视第三方对 remove/setHealth 的改写，直接真·移除")
                .define("forceTerminate", true);
        // Defaults to false; per its description, the older true-damage and damage-limit handling
        // stays in effect until this is turned on.
        ERADICATION_MODE = b.comment("根除模式（Eradication Mode）：关闭时沿用旧的真伤/限伤机制；开启后启用全新的「根除」破限与防穿透机制")
                .define("eradicationMode", false);
        VOID_INFECTION_FORCE = b.comment("虚空感染强制模式（默认关闭）")
                .define("voidInfectionForce", false);
        CONSTRUCT_DARK_DOMAIN_RADIUS = b.comment("黑暗领域半径（格）")
                .defineInRange("darkDomainRadius", 32.0, 0.0, 64.0);
        // Range -15 to 0, default -1; as a non-positive offset it can only lower a level or leave
        // it as it is, within Minecraft's 0 to 15 light scale.
        CONSTRUCT_DARK_DOMAIN_LIGHT_DELTA = b.comment("黑暗领域亮度系数偏移")
                .defineInRange("darkDomainLightDelta", -1, -15, 0);
        // This is construct.shareRadius, separate from the biomass section's key of the same name.
        CONSTRUCT_SHARE_RADIUS = b.comment("生物质分享检索半径（格）")
                .defineInRange("shareRadius", 16.0, 0.0, 64.0);
        CONSTRUCT_SPAWN_MIN_PHASE = b.comment("生成所需最低世界感染阶段")
                .defineInRange("spawnMinPhase", 2, 0, 10);
        CONSTRUCT_ZOMBIE_SPAWN_CHANCE = b.comment("僵尸自然生成时的伴随生成概率")
                .defineInRange("zombieSpawnChance", 0.10, 0.0, 1.0);
        // 击杀生成概率
        CONSTRUCT_KILL_CHANCE_BASIC = b.comment("击杀生成基础概率：初级（×（阶段-1））")
                .defineInRange("killChanceBasic", 0.002, 0.0, 1.0);
        CONSTRUCT_KILL_CHANCE_LOW = b.comment("击杀生成基础概率：低级")
                .defineInRange("killChanceLow", 0.005, 0.0, 1.0);
        CONSTRUCT_KILL_CHANCE_ASCENDED = b.comment("击杀生成基础概率：进升")
                .defineInRange("killChanceAscended", 0.010, 0.0, 1.0);
        CONSTRUCT_KILL_CHANCE_MATURE = b.comment("击杀生成基础概率：成熟")
                .defineInRange("killChanceMature", 0.020, 0.0, 1.0);
        CONSTRUCT_KILL_CHANCE_ULTIMATE = b.comment("击杀生成基础概率：究极")
                .defineInRange("killChanceUltimate", 0.050, 0.0, 1.0);
        CONSTRUCT_KILL_CHANCE_PRIMORDIAL = b.comment("击杀生成基础概率：原初")
                .defineInRange("killChancePrimordial", 0.200, 0.0, 1.0);
        CONSTRUCT_KILL_CHANCE_EXTINCTION = b.comment("击杀生成基础概率：寂灭")
                .defineInRange("killChanceExtinction", 0.600, 0.0, 1.0);
        // The default sits at the 1.0 maximum, making this the only tier whose base chance is
        // certain.
        CONSTRUCT_KILL_CHANCE_ROOT = b.comment("击杀生成基础概率：根源")
                .defineInRange("killChanceRoot", 1.000, 0.0, 1.0);
        // 囊泡
        CONSTRUCT_CYSTOID_HATCH_TICKS = b.comment("囊泡孵化时长（tick，1.5s=30）")
                .defineInRange("cystoidHatchTicks", 30, 1, 1000);
        // The physical and true parts of the burst are separate keys, so either can be set to zero
        // alone.
        CONSTRUCT_CYSTOID_BURST_DAMAGE = b.comment("囊泡爆裂物理伤害")
                .defineInRange("cystoidBurstDamage", 8.0, 0.0, 10000.0);
        CONSTRUCT_CYSTOID_BURST_TRUE = b.comment("囊泡爆裂破甲（真）伤害")
                .defineInRange("cystoidBurstTrue", 1.0, 0.0, 10000.0);
        CONSTRUCT_CYSTOID_BURST_RADIUS = b.comment("囊泡爆裂半径（格）")
                .defineInRange("cystoidBurstRadius", 5.0, 0.0, 32.0);
        CONSTRUCT_CYSTOID_CLOUD_RADIUS = b.comment("污染药水云半径（格）")
                .defineInRange("cystoidCloudRadius", 3.5, 0.0, 32.0);
        CONSTRUCT_CYSTOID_CLOUD_SECONDS = b.comment("污染药水云时长（秒）")
                .defineInRange("cystoidCloudSeconds", 15, 1, 100000);
        CONSTRUCT_SUMMON_CAP = b.comment("召唤生物上限（初级 0.5 / 低级 1.0）")
                .defineInRange("summonCap", 8.0, 0.0, 128.0);
        CONSTRUCT_SUMMON_WEIGHT_BASIC = b.comment("初级感染体占用的召唤上限")
                .defineInRange("summonWeightBasic", 0.5, 0.0, 128.0);
        CONSTRUCT_SUMMON_WEIGHT_LOW = b.comment("低级感染体占用的召唤上限")
                .defineInRange("summonWeightLow", 1.0, 0.0, 128.0);
        // Per its description, this is the fallback weight for tiers above low.
        CONSTRUCT_SUMMON_WEIGHT_HIGH = b.comment("更高等级感染体占用的召唤上限（兜底）")
                .defineInRange("summonWeightHigh", 1.5, 0.0, 128.0);
        CONSTRUCT_EMPTY_CYSTOID_COST = b.comment("空囊泡消耗的生物质")
                .defineInRange("emptyCystoidCost", 1.0, 0.0, 10000.0);
        CONSTRUCT_CYSTOID_EMPTY_DAMAGE = b.comment("空囊泡爆裂伤害（0 = 无害）")
                .defineInRange("cystoidEmptyDamage", 8.0, 0.0, 10000.0);
        CONSTRUCT_VOID_CALL_HITS_CREATIVE = b.comment("虚空呼唤是否对创造/旁观玩家生效")
                .define("voidCallHitsCreative", false);
        CONSTRUCT_CYSTOID_EMPTY_TRUE = b.comment("空囊泡爆裂的破甲（真）伤害")
                .defineInRange("cystoidEmptyTrue", 1.0, 0.0, 10000.0);
        CONSTRUCT_ATTRACT_RADIUS = b.comment("初级/低级虚空生物向胞殖柱游荡的检索半径（格）")
                .defineInRange("attractRadius", 32.0, 0.0, 128.0);
        // The minimum is 0; there, going by the description, only the 0 to 10 second jitter is
        // left.
        CONSTRUCT_ATTRACT_INTERVAL_SECONDS = b.comment("向胞殖柱游荡的间隔基准（秒，另有 0~10s 随机抖动）")
                .defineInRange("attractIntervalSeconds", 15, 0, 100000);
        // At the default 0.1 per second, a construct with a cap of 60 refills from empty in 600
        // seconds; 0 disables regeneration.
        CONSTRUCT_BIOMASS_REGEN = b.comment("胞殖柱每秒自动回复的生物质（0 = 关闭）")
                .defineInRange("biomassRegen", 0.1, 0.0, 10000.0);
        // Closes the construct section; every key defined after this pop sits at the top level of
        // the file.
        b.pop();
        // The key names here use snake_case, unlike the camelCase keys in the sections above, and
        // they must keep that spelling to match existing config files.
        COUNTER_MODE_ENABLED = b.comment("Counter Mode: non-void creatures resist void damage and retaliate with radiance")
                .define("counter_mode_enabled", false);
        COUNTER_MODE_REDUCTION_PHYSICAL = b.comment("Counter Mode: damage reduction vs void for the non-true-damage part (0-1)")
                .defineInRange("counter_mode_reduction_physical", 0.5, 0.0, 1.0);
        COUNTER_MODE_REDUCTION_TRUE = b.comment("Counter Mode: damage reduction vs void for the true-damage part (0-1)")
                .defineInRange("counter_mode_reduction_true", 0.25, 0.0, 1.0);
        COUNTER_MODE_RADIANCE = b.comment("Counter Mode: radiance damage added when attacking void, as a ratio of the dealt damage (0-1)")
                .defineInRange("counter_mode_radiance", 0.5, 0.0, 1.0);
        // Turns everything defined above into the immutable spec; this runs once per class load,
        // after every handle has been assigned.
        SPEC = b.build();
    }

    /**
     * Blocks instantiation; the class exists only for its static handles and spec.
     */
    private EchoConfig() {}
}
