/*
 * Defines one ArmorItem class shared by four armour pieces, where a SlotType constant supplies
 * each piece's health, speed, reach, true-damage resistance and model paths. Durability is
 * measured against a halved threshold. m_6883_ clamps the damage value to it, isBroken compares
 * against it, and the bar and tooltip are drawn from it instead of the stack's full maximum. A
 * broken piece stays in the inventory, but its true-damage resistance is halved and passiveOn
 * reports false. The helmet alone toggles an NBT flag on use, and the end of the class wires up
 * client renderers and one GeckoLib controller.
 */
package com.weldelio.item;

import com.weldelio.client.renderer.ZhanlongArmorRenderer;
import com.weldelio.client.renderer.ZhanlongItemRenderer;
import com.weldelio.util.vx.TrueDamageReduction;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;

import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.common.ForgeMod;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * 战龙 EONM744 —— 四件套自定义盔甲。
 *
 * <p>同一个类承载 4 种部件（HELMET/CHEST/LEGS/BOOTS），额外的血量、移速、
 * 触及距离与真伤减免由 {@link SlotType} 的数值驱动。
 *
 * <p>耐久：真实耐久为最大耐久的一半；损伤值达到真实耐久时
 * {@link #isBroken(ItemStack)} 为真，此时真伤减免减半。
 * NBT {@link #NBT_SIGHT_OFF}：头部"独立视点"开关。
 *
 * <p>实现 {@link TrueDamageReduction}：提供对无视护甲伤害的减伤倍率。
 */
public class ZhanlongArmorItem extends ArmorItem implements GeoItem, TrueDamageReduction {

    public static final String EONM744 = "EONM744ZL";

    /** 残损时真穿系数的折减倍率。 */
    public static final double BROKEN_SCALE = 0.5;

    /**
     * Key toggled by the helmet branch of m_7203_ and read by sightDisabled. A stack whose
     * m_41782_() is false counts as sight enabled.
     */
    public static final String NBT_SIGHT_OFF = "EonZhanlongSightOff";

    /** 胸甲额外方块/实体触及距离。 */
    public static final double CHEST_REACH = 1.5;

    // ───────────────────────── SlotType：每件一份数值 ─────────────────────────
    public enum SlotType {
        //          护甲  韧性  击退抗性  最大生命  真穿系数  默认耐久  移速+           itemGeo                 bodyGeo
        HELMET(6.0, 5.0, 0.6, 7.0, 0.10, 1200, 0.0,
                "geo/entity/zhanlong_helmet_item.geo.json",
                "geo/entity/zhanlong_armor_body.geo.json"),
        /**
         * Only CHEST also receives the two CHEST_REACH modifiers in m_7167_.
         */
        CHEST(12.0, 6.0, 1.5, 10.0, 0.19, 2000, 0.0,
                "geo/entity/zhanlong_chest_item.geo.json",
                "geo/entity/zhanlong_armor_body.geo.json"),
        /**
         * Only LEGS and BOOTS have a non-zero move speed, which is why speedUuid's two-way choice
         * is enough.
         */
        LEGS(8.0, 5.0, 0.8, 8.0, 0.14, 1500, 0.20,
                "geo/entity/zhanlong_legs_item.geo.json",
                "geo/entity/zhanlong_armor_body.geo.json"),
        BOOTS(5.0, 4.0, 0.5, 5.0, 0.07, 900, 0.10,
                "geo/entity/zhanlong_boots_item.geo.json",
                "geo/entity/zhanlong_armor_body.geo.json");

        public final double armor;
        public final double toughness;
        public final double knockback;
        public final double maxHealth;
        /**
         * Fraction of true damage removed. CHEST 0.19 gives multiplier 0.81, and once broken the
         * value is halved to 0.095 (multiplier 0.905).
         */
        public final double trueResist;
        /**
         * Used by eonRealDurability only when the stack reports no positive maximum, and then used
         * whole (e.g. 900 for BOOTS), whereas a positive maximum is halved.
         */
        public final int durability;
        /**
         * Applied as MULTIPLY_TOTAL, so LEGS 0.20 scales speed by 1.2 and BOOTS 0.10 by 1.1. With
         * both worn the factors compose to 1.32.
         */
        public final double moveSpeed;
        public final String itemGeo;
        /**
         * All four constants share one body geo path, while itemGeo differs per piece.
         */
        public final String bodyGeo;

        SlotType(double armor, double toughness, double knockback, double maxHealth,
                 double trueResist, int durability, double moveSpeed, String itemGeo, String bodyGeo) {
            this.armor = armor;
            this.toughness = toughness;
            this.knockback = knockback;
            this.maxHealth = maxHealth;
            this.trueResist = trueResist;
            this.durability = durability;
            this.moveSpeed = moveSpeed;
            this.itemGeo = itemGeo;
            this.bodyGeo = bodyGeo;
        }

        /** 该部件的 4 条被动 lore 翻译键（头/胸/腿/鞋各异）。 */
        public String[] passiveKeys() {
            // Builds a fresh four-key array on each call, so changing one returned array doesn't
            // affect later calls. The first two keys are per piece and the last two are the same
            // for every piece.
            return switch (this) {
                case HELMET -> new String[]{
                        "tooltip.echo_of_nothingness.zhanlong.helmet.p1",
                        "tooltip.echo_of_nothingness.zhanlong.helmet.p2",
                        "tooltip.echo_of_nothingness.zhanlong.repair",
                        "tooltip.echo_of_nothingness.zhanlong.broken_guard"};
                case CHEST -> new String[]{
                        "tooltip.echo_of_nothingness.zhanlong.chest.p1",
                        "tooltip.echo_of_nothingness.zhanlong.chest.p2",
                        "tooltip.echo_of_nothingness.zhanlong.repair",
                        "tooltip.echo_of_nothingness.zhanlong.broken_guard"};
                case LEGS -> new String[]{
                        "tooltip.echo_of_nothingness.zhanlong.legs.p1",
                        "tooltip.echo_of_nothingness.zhanlong.legs.p2",
                        "tooltip.echo_of_nothingness.zhanlong.repair",
                        "tooltip.echo_of_nothingness.zhanlong.broken_guard"};
                case BOOTS -> new String[]{
                        "tooltip.echo_of_nothingness.zhanlong.boots.p1",
                        "tooltip.echo_of_nothingness.zhanlong.boots.p2",
                        "tooltip.echo_of_nothingness.zhanlong.repair",
                        "tooltip.echo_of_nothingness.zhanlong.broken_guard"};
            };
        }
    }

    // ───────────────────────── 属性修饰符常量 UUID ─────────────────────────
    private static final UUID UUID_HP = UUID.fromString("3f0f2b41-9c11-4a3e-9a51-1a3a6b7c0d04");
    /**
     * Each piece has its own health UUID, so with several pieces worn their health modifiers are
     * held separately and add up. All four together give 7+10+8+5 = 30.
     */
    private static final UUID UUID_HP_CHEST = UUID.fromString("3f0f2b41-9c11-4a3e-9a51-1a3a6b7c0e04");
    private static final UUID UUID_HP_LEGS = UUID.fromString("3f0f2b41-9c11-4a3e-9a51-1a3a6b7c0f04");
    private static final UUID UUID_HP_BOOTS = UUID.fromString("3f0f2b41-9c11-4a3e-9a51-1a3a6b7c1004");
    private static final UUID UUID_SPEED_LEGS = UUID.fromString("3f0f2b41-9c11-4a3e-9a51-1a3a6b7c0f05");
    private static final UUID UUID_SPEED_BOOTS = UUID.fromString("3f0f2b41-9c11-4a3e-9a51-1a3a6b7c1005");
    /**
     * Reach modifiers are CHEST-only, so a single pair of UUIDs covers block and entity reach.
     */
    private static final UUID UUID_REACH_B = UUID.fromString("3f0f2b41-9c11-4a3e-9a51-1a3a6b7c0d06");
    private static final UUID UUID_REACH_E = UUID.fromString("3f0f2b41-9c11-4a3e-9a51-1a3a6b7c0d07");

    /**
     * Fixed at construction. Every per-piece branch in this class switches on it.
     */
    private final SlotType cfg;
    /**
     * Created once per item instance and returned unchanged by getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public ZhanlongArmorItem(ArmorMaterial material, ArmorItem.Type type, Item.Properties props, SlotType cfg) {
        super(material, type, props);
        this.cfg = cfg;
    }

    public SlotType eonSlotCfg() {
        return cfg;
    }

    // ═══════════════════════════ 耐久：真实阈值 ═══════════════════════════

    /** 真实耐久上限 = 最大耐久 / 2（至少 1）；无最大耐久时取 SlotType 的耐久。 */
    public int eonRealDurability(ItemStack stack) {
        // A null stack or a non-positive m_41776_() falls back to cfg.durability. Otherwise the
        // value is halved with integer division: 2000 gives 1000 and 1501 gives 750, while 1 gives
        // 0, which is lifted to 1 so the threshold is never zero.
        int declared = stack == null ? 0 : stack.m_41776_();
        return declared > 0 ? Math.max(1, declared / 2) : cfg.durability;
    }

    public static boolean isBroken(ItemStack stack) {
        if (stack == null || !(stack.m_41720_() instanceof ZhanlongArmorItem z)) return false;
        // A piece is broken once m_41773_() reaches the threshold, not only when it passes it.
        // With a threshold of 1000, 999 is intact and 1000 is broken. Null and non-zhanlong stacks
        // are never broken.
        return stack.m_41773_() >= z.eonRealDurability(stack);
    }

    public static int eonRemaining(ItemStack stack) {
        if (stack == null || !(stack.m_41720_() instanceof ZhanlongArmorItem z)) return 0;
        int max = z.eonRealDurability(stack);
        // Clamped at 0, so a value beyond the threshold reads as 0 remaining. For example,
        // threshold 1000 with value 250 leaves 750.
        return Math.max(0, max - stack.m_41773_());
    }

    /** 被动是否对该战龙甲生效（非残损）。 */
    public static boolean passiveOn(ItemStack stack) {
        return stack != null && stack.m_41720_() instanceof ZhanlongArmorItem && !isBroken(stack);
    }

    /** 头部视点是否被关闭。 */
    public static boolean sightDisabled(ItemStack stack) {
        // m_41782_() must be true before the flag is read, so a stack where it is false reports
        // sight enabled.
        return stack != null && stack.m_41782_() && stack.m_41783_().m_128471_(NBT_SIGHT_OFF);
    }

    // ═══════════════════════════ 属性修饰符 ═══════════════════════════

    @Override
    public Multimap<Attribute, AttributeModifier> m_7167_(EquipmentSlot slot) {
        Multimap<Attribute, AttributeModifier> base = super.m_7167_(slot);
        // Extra modifiers are added only for the slot equal to m_40402_(). For any other slot the
        // parent's map is returned as is.
        if (slot != this.m_40402_()) return base;

        // A new immutable map is built from the parent's entries plus these, so the parent's map
        // is not modified here.
        ImmutableMultimap.Builder<Attribute, AttributeModifier> b = ImmutableMultimap.builder();
        b.putAll(base);
        b.put(Attributes.f_22276_, new AttributeModifier(hpUuid(), "zhanlong.hp",
                cfg.maxHealth, AttributeModifier.Operation.ADDITION));
        // Only LEGS and BOOTS pass this check, so speedUuid is never reached for HELMET or CHEST.
        if (cfg.moveSpeed > 0.0) {
            b.put(Attributes.f_22279_, new AttributeModifier(speedUuid(), "zhanlong.speed",
                    cfg.moveSpeed, AttributeModifier.Operation.MULTIPLY_TOTAL));
        }
        // CHEST adds CHEST_REACH (1.5) to both block reach and entity reach as flat additions.
        if (cfg == SlotType.CHEST) {
            b.put(ForgeMod.BLOCK_REACH.get(), new AttributeModifier(UUID_REACH_B,
                    "zhanlong.reach_block", CHEST_REACH, AttributeModifier.Operation.ADDITION));
            b.put(ForgeMod.ENTITY_REACH.get(), new AttributeModifier(UUID_REACH_E,
                    "zhanlong.reach_entity", CHEST_REACH, AttributeModifier.Operation.ADDITION));
        }
        return b.build();
    }

    private UUID hpUuid() {
        return switch (cfg) {
            case HELMET -> UUID_HP;
            case CHEST -> UUID_HP_CHEST;
            case LEGS -> UUID_HP_LEGS;
            case BOOTS -> UUID_HP_BOOTS;
        };
    }

    private UUID speedUuid() {
        return cfg == SlotType.LEGS ? UUID_SPEED_LEGS : UUID_SPEED_BOOTS;
    }

    // ═══════════════════════════ TrueDamageReduction：真伤减免 ═══════════════════════════

    @Override
    public float trueDamageMultiplier(float dmg) {
        // This overload reads neither dmg nor a stack, so the broken halving never applies here.
        // HELMET 0.10 always yields 0.9.
        return (float) (1.0 - cfg.trueResist);
    }

    @Override
    public float trueDamageMultiplier(ItemStack stack, float dmg) {
        // Here the halving applies. BOOTS 0.07 becomes 0.035 once broken, moving the multiplier
        // from 0.93 to 0.965. dmg is not used.
        double resist = isBroken(stack) ? cfg.trueResist * BROKEN_SCALE : cfg.trueResist;
        return (float) (1.0 - resist);
    }

    // ═══════════════════════════ 耐久条：映射到真实阈值 ═══════════════════════════

    @Override
    public boolean m_142522_(ItemStack stack) {
        // 受损时显示耐久条。
        return eonRemaining(stack) < eonRealDurability(stack);
    }

    @Override
    public int m_142158_(ItemStack stack) {
        // Bar width is scaled to 13 against the halved threshold. Remaining 500 of 1000 gives
        // round(6.5) = 7, full durability gives 13 and broken gives 0. max is floored at 1 and the
        // result is capped at 13.
        int max = Math.max(1, eonRealDurability(stack));
        int rem = eonRemaining(stack);
        return Math.min(13, Math.round(13.0f * rem / max));
    }

    @Override
    public int m_142159_(ItemStack stack) {
        return 0x9B30FF; // 紫色
    }

    @Override
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
        super.m_6883_(stack, level, entity, slot, selected);
        // 损伤值不超过真实耐久：用满即"残损"而非销毁。
        if (!level.f_46443_) {
            // Values above cap are pulled back to exactly cap. This still counts as broken because
            // isBroken uses >=, and it keeps eonRemaining at 0.
            int cap = eonRealDurability(stack);
            if (stack.m_41773_() > cap) stack.m_41721_(cap);
        }
    }

    // ═══════════════════════════ 头部：独立视点开关 ═══════════════════════════

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Only the HELMET reacts, and only when player.m_6144_() is true. Every other piece and
        // case falls through to m_19098_ with the stack unchanged.
        if (cfg == SlotType.HELMET && player.m_6144_()) {
            if (!level.f_46443_) {
                // The new flag is the inverse of the current one, so repeated uses alternate. The
                // sound and the translated message both follow the new value.
                boolean off = !sightDisabled(stack);
                stack.m_41784_().m_128379_(NBT_SIGHT_OFF, off);
                level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                        off ? SoundEvents.f_11897_ : SoundEvents.f_11898_,
                        SoundSource.PLAYERS, 0.8f, 1.2f);
                player.m_5661_(Component.m_237115_(off
                        ? "tooltip.echo_of_nothingness.zhanlong.sight_off"
                        : "tooltip.echo_of_nothingness.zhanlong.sight_on"), true);
            }
            return InteractionResultHolder.m_19092_(stack, level.f_46443_);
        }
        return InteractionResultHolder.m_19098_(stack);
    }

    // ═══════════════════════════ Tooltip：耐久（残损→灰，附红字提示） ═══════════════════════════

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tips, TooltipFlag flag) {
        super.m_7373_(stack, level, tips, flag);
        // A broken piece gets a darker durability line plus an extra DARK_RED line. The durability
        // line shows remaining over the halved threshold, e.g. 750 / 1000, not the stack's own
        // maximum.
        boolean broken = isBroken(stack);
        ChatFormatting head = broken ? ChatFormatting.DARK_GRAY : ChatFormatting.GRAY;

        tips.add(Component.m_237110_("tooltip.echo_of_nothingness.zhanlong.dura",
                        String.valueOf(eonRemaining(stack)), String.valueOf(eonRealDurability(stack)))
                .m_130940_(head));
        if (broken) {
            tips.add(Component.m_237115_("tooltip.echo_of_nothingness.zhanlong.broken")
                    .m_130940_(ChatFormatting.DARK_RED));
        }
    }

    @Override
    public Component m_7626_(ItemStack stack) {
        // 名称染为淡紫色。
        return super.m_7626_(stack).m_6881_().m_130940_(ChatFormatting.LIGHT_PURPLE);
    }

    // ═══════════════════════════ 渲染：物品与穿戴各用一份 geo ═══════════════════════════

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        // Each extension instance creates each renderer lazily on first request and reuses it
        // afterwards.
        consumer.accept(new IClientItemExtensions() {
            private ZhanlongArmorRenderer armorRenderer;
            private ZhanlongItemRenderer itemRenderer;

            @Override
            public HumanoidModel<?> getHumanoidArmorModel(LivingEntity entity, ItemStack stack,
                                                          EquipmentSlot armorSlot, HumanoidModel<?> original) {
                if (armorRenderer == null) {
                    // Built with cfg.bodyGeo, which is the same path for every piece.
                    armorRenderer = new ZhanlongArmorRenderer(cfg.bodyGeo);
                }
                // One renderer instance serves every entity and stack, so prepForRender is called
                // on each request before the renderer is returned.
                armorRenderer.prepForRender(entity, stack, armorSlot, original);
                return armorRenderer;
            }

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                if (itemRenderer == null) {
                    // Built with the per-piece cfg.itemGeo, so each piece gets its own item model
                    // path.
                    itemRenderer = new ZhanlongItemRenderer(cfg.itemGeo);
                }
                return itemRenderer;
            }
        });
    }

    // ═══════════════════════════ GeckoLib ═══════════════════════════

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Registers a single controller named zl744 with transition 0. Its handler always returns
        // PlayState.STOP, so this controller plays no animation.
        controllers.add(new AnimationController<>(this, "zl744", 0, state -> PlayState.STOP));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
