// Stand-in for Minecraft's net.minecraft.world.entity.LivingEntity, carrying what the mod's mixin LivingEntityAttackTickerAccessor adds to it.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHealEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.LivingKnockBackEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;

public abstract class LivingEntity extends Entity implements com.weldelio.mixin.LivingEntityAttackTickerAccessor {
    private static final EntityDataAccessor<Float> DATA_HEALTH_ID = SynchedEntityData.m_135353_(LivingEntity.class, EntityDataSerializers.f_135029_);
    private final AttributeMap attributes;
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final Map<EquipmentSlot, ItemStack> worn = new EnumMap<>(EquipmentSlot.class);
    public float f_20883_, f_20884_, f_20885_, f_20886_;
    protected boolean f_20890_;
    public int f_20916_, f_20917_, f_20919_;
    private float absorption, lastHurt;
    private LivingEntity lastHurtByMob;
    private Entity lastHurtMob;
    private ItemStack useItem = ItemStack.f_41583_;
    private InteractionHand usedHand = InteractionHand.MAIN_HAND;
    private int useItemRemaining;
    protected int attackStrengthTicker;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = new AttributeMap(DefaultAttributes.m_22297_(type));
        this.m_21153_(this.m_21233_());
        this.f_20883_ = this.f_20885_ = this.m_146908_();
    }

    @Override protected void m_8097_() { super.m_8097_(); this.f_19804_.m_135372_(DATA_HEALTH_ID, 1.0F); }

    // ---- ticking ------------------------------------------------------------------------------
    @Override
    public void m_8119_() {
        if (MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(this))) return;
        super.m_8119_();
        f_20884_ = f_20883_; f_20886_ = f_20885_;
        if (f_20916_ > 0) f_20916_--;
        if (f_19802_ > 0) f_19802_--;
        if (m_21224_() && !m_9236_().f_46443_) tickDeath();
        tickEffects();
        if (!m_9236_().f_46443_) detectEquipmentUpdates();
        if (!useItem.m_41619_()) tickUsingItem();
        this.m_8107_();
    }
    public void m_8107_() { }
    /** A changed slot takes the old stack's attribute modifiers off and puts the new stack's on. */
    private void detectEquipmentUpdates() {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack was = worn.getOrDefault(slot, ItemStack.f_41583_), now = m_6844_(slot);
            // A slot counts as changed only when the stack object differs, and no
            // LivingEquipmentChangeEvent is posted, unlike Forge, which compares stack contents
            // and posts that event.
            if (was == now) continue;
            was.m_41638_(slot).forEach((a, m) -> { AttributeInstance i = m_21051_(a); if (i != null) i.m_22130_(m); });
            now.m_41638_(slot).forEach((a, m) -> { AttributeInstance i = m_21051_(a); if (i != null && !i.m_22109_(m)) i.m_22118_(m); });
            worn.put(slot, now);
        }
    }
    /** The item in use ticks; when its time runs out it is finished (the event gets the stack as it was before) and the result goes back into the hand. */
    private void tickUsingItem() {
        if (m_21120_(usedHand) != useItem) { m_5810_(); return; }
        var tick = new net.minecraftforge.event.entity.living.LivingEntityUseItemEvent.Tick(this, useItem, useItemRemaining);
        useItemRemaining = MinecraftForge.EVENT_BUS.post(tick) ? -1 : tick.getDuration();
        if (useItemRemaining > 0) useItem.m_41720_().m_5929_(m_9236_(), this, useItem, useItemRemaining);
        if (--useItemRemaining != 0) return;
        ItemStack before = useItem.m_41777_(), result = useItem.m_41720_().m_5922_(useItem, m_9236_(), this);
        // The stack from finishing goes straight into the hand, unlike Forge, where the Finish
        // event carries that result and a handler may replace it.
        MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.living.LivingEntityUseItemEvent.Finish(this, before, 0));
        m_8061_(usedHand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, result);
        m_5810_();
    }
    private void tickDeath() { if (++f_20919_ >= 20 && !m_213877_()) m_142687_(RemovalReason.KILLED); }
    private void tickEffects() {
        for (MobEffectInstance e : new ArrayList<>(activeEffects.values())) {
            // Effects that run out are dropped without the MobEffectEvent.Expired that Forge
            // posts.
            if (!e.m_19552_(this, () -> { }) && activeEffects.remove(e.m_19544_(), e))
                e.m_19544_().m_6386_(this, attributes, e.m_19564_());
        }
    }
    public void m_7023_(Vec3 travel) { }

    // ---- health and damage --------------------------------------------------------------------
    public float m_21223_() { return this.f_19804_.m_135370_(DATA_HEALTH_ID); }
    public float getHealth() { return m_21223_(); }
    public void m_21153_(float hp) { this.f_19804_.m_135381_(DATA_HEALTH_ID, Math.max(0.0F, Math.min(hp, m_21233_()))); }
    public void setHealth(float hp) { m_21153_(hp); }
    public float m_21233_() { return (float) m_21133_(Attributes.f_22276_); }
    public boolean m_21224_() { return m_21223_() <= 0.0F; }
    @Override public boolean m_6084_() { return !m_213877_() && m_21223_() > 0.0F; }
    public float m_6103_() { return absorption; }
    private void setAbsorption(float a) { absorption = Math.max(0.0F, a); }
    public void m_5634_(float amount) {
        LivingHealEvent ev = new LivingHealEvent(this);
        if (MinecraftForge.EVENT_BUS.post(ev)) return;
        // The event's amount is never read, so a handler's change has no effect, unlike Forge,
        // which heals by the event's amount.
        if (m_21223_() > 0.0F) m_21153_(m_21223_() + amount);
    }

    @Override
    public boolean hurt(DamageSource src, float amount) {
        if (m_6673_(src) || m_9236_().f_46443_ || m_21224_()) return false;
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, src, amount))) return false;
        // A block returns at once, with no shield wear, no knockback and no ShieldBlockEvent,
        // unlike Minecraft and Forge.
        if (amount > 0 && m_21275_(src)) return false; // the shield takes the whole hit
        Entity attacker = src.m_7639_();
        if (attacker instanceof LivingEntity le) m_6703_(le);
        if (f_19802_ > 10) {
            if (amount <= lastHurt) return false;
            m_6475_(src, amount - lastHurt);
        } else {
            f_19802_ = 20;
            f_20916_ = f_20917_ = 10;
            m_6475_(src, amount);
        }
        lastHurt = amount;
        if (m_21224_()) m_6667_(src);
        return true;
    }
    protected void m_6475_(DamageSource src, float amount) {
        LivingHurtEvent hurt = new LivingHurtEvent(this, src, amount);
        if (MinecraftForge.EVENT_BUS.post(hurt)) return;
        amount = hurt.getAmount();
        if (amount <= 0) return;
        // Armor, Resistance and enchantment protection do not lower the damage here, unlike
        // Minecraft; only absorption soaks it up.
        float left = Math.max(amount - absorption, 0.0F);
        setAbsorption(absorption - (amount - left));
        LivingDamageEvent dmg = new LivingDamageEvent(this, src, left);
        if (MinecraftForge.EVENT_BUS.post(dmg)) return;
        left = dmg.getAmount();
        if (left > 0) m_21153_(m_21223_() - left);
    }
    public void m_6667_(DamageSource src) {
        if (m_213877_() || f_20890_) return;
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, src))) return;
        f_20890_ = true;
        pose = Pose.DYING;
        if (!m_9236_().f_46443_) {
            // Only a player's inventory drops, and no loot table, experience or keepInventory rule
            // applies, unlike Minecraft.
            List<ItemEntity> drops = new ArrayList<>();
            if (this instanceof net.minecraft.world.entity.player.Player p) {
                net.minecraft.world.entity.player.Inventory inv = p.m_150109_();
                for (int i = 0; i < inv.m_6643_(); i++) {
                    ItemStack s = inv.m_8016_(i);
                    if (s.m_41619_()) continue;
                    ItemEntity e = new ItemEntity(m_9236_(), m_20185_(), m_20188_() - 0.3, m_20189_(), s);
                    e.m_32060_();
                    drops.add(e);
                }
            }
            if (!MinecraftForge.EVENT_BUS.post(new LivingDropsEvent(this, drops))) for (ItemEntity it : drops) m_9236_().m_7967_(it);
        }
    }
    @Override public void m_6074_() { m_6469_(m_269291_().m_287172_(), Float.MAX_VALUE); }
    public void m_147240_(double strength, double x, double z) {
        if (MinecraftForge.EVENT_BUS.post(new LivingKnockBackEvent(this, (float) strength))) return;
        // The strength and direction a handler sets on the event are ignored here, unlike Forge.
        strength *= 1.0 - m_21133_(Attributes.f_22278_);
        if (strength <= 0) return;
        f_19812_ = true;
        Vec3 d = new Vec3(x, 0, z).m_82541_().m_82490_(strength), m = m_20184_();
        m_20334_(m.x / 2 - d.x, m_20096_() ? Math.min(0.4, m.y / 2 + strength) : m.y, m.z / 2 - d.z);
    }
    /**
     * This always moves to the exact point and reports success, unlike Minecraft, which seeks
     * standing ground and can fail.
     */
    public boolean m_20984_(double x, double y, double z, boolean particles) { m_6021_(x, y, z); return true; }
    @Nullable public LivingEntity m_21188_() { return lastHurtByMob; }
    public void m_6703_(@Nullable LivingEntity e) { lastHurtByMob = e; }
    @Nullable public LivingEntity m_21214_() { return lastHurtMob instanceof LivingEntity le ? le : null; }
    public void m_21335_(@Nullable Entity e) { lastHurtMob = e; }
    /**
     * Blocks never hide anything here, unlike Minecraft, which also traces a ray through the
     * blocks in between.
     */
    public boolean m_142582_(Entity e) { return e.m_9236_() == m_9236_() && m_20280_(e) < 128 * 128; }
    /** Blocking: using an item whose use animation is BLOCK for 5 ticks or more. */
    public boolean m_21254_() { return m_6117_() && useItem.m_41720_().m_6164_(useItem) == net.minecraft.world.item.UseAnim.BLOCK && useItem.m_41779_() - useItemRemaining >= 5; }
    /** A block covers a hit whose direct source stands in front of the entity. */
    public boolean m_21275_(DamageSource src) {
        Entity from = src.m_7640_();
        // Piercing arrows and shield-bypassing damage are still blocked here, unlike Minecraft.
        if (!m_21254_() || from == null) return false;
        Vec3 to = m_20182_().m_82546_(from.m_20182_()).m_82541_();
        return new Vec3(to.f_82479_, 0, to.f_82481_).m_82526_(m_20252_(1.0F)) < 0;
    }
    public boolean m_6779_(LivingEntity target) { return true; }
    public int m_21230_() { return (int) Math.floor(m_21133_(Attributes.f_22284_)); }
    public void m_6674_(InteractionHand hand) { }
    public boolean m_6040_() { return false; }
    public boolean m_8028_() { return false; }
    public boolean m_6067_() { return true; }
    public boolean m_6147_() { return false; }
    public boolean m_203441_(FluidState fluid) { return false; }
    public MobType m_6336_() { return MobType.f_21640_; }
    public float m_6134_() { return 1.0F; }
    protected SoundEvent m_7975_(DamageSource src) { return null; }
    protected SoundEvent m_5592_() { return null; }
    protected float m_6121_() { return 1.0F; }
    public float m_6100_() { return 1.0F; }
    protected void m_6677_(DamageSource src) { }

    // ---- attack strength, read and written through the mixin's accessor -------------------------
    public int eon$getAttackStrengthTicker() { return attackStrengthTicker; }
    public void eon$setAttackStrengthTicker(int value) { attackStrengthTicker = value; }

    // ---- rotation -----------------------------------------------------------------------------
    @Override public float m_6080_() { return f_20885_; }
    @Override public void m_5616_(float r) { f_20885_ = r; }

    // ---- attributes ---------------------------------------------------------------------------
    @Nullable public AttributeInstance m_21051_(Attribute a) { return attributes.m_22146_(a); }
    /**
     * An attribute the entity lacks reads as 0 here, unlike Minecraft, which throws
     * IllegalArgumentException.
     */
    public double m_21133_(Attribute a) { AttributeInstance i = attributes.m_22146_(a); return i == null ? 0.0 : i.m_22135_(); }

    // ---- effects ------------------------------------------------------------------------------
    public boolean m_7292_(MobEffectInstance inst) {
        MobEffectEvent.Applicable app = new MobEffectEvent.Applicable(this, inst);
        MinecraftForge.EVENT_BUS.post(app);
        if (app.getResult() == net.minecraftforge.eventbus.api.Event.Result.DENY || app.getResult() == net.minecraftforge.eventbus.api.Event.Result.DEFAULT && !m_7301_(inst)) return false;
        MobEffectInstance old = activeEffects.get(inst.m_19544_());
        MinecraftForge.EVENT_BUS.post(new MobEffectEvent.Added(this, inst));
        if (old != null) {
            // A weaker new effect is dropped outright: an old amplifier 1 for 100 ticks against a
            // new amplifier 0 for 600 returns false, where Minecraft keeps the new one hidden
            // beneath the old.
            if (old.m_19564_() > inst.m_19564_() || old.m_19564_() == inst.m_19564_() && old.m_19557_() >= inst.m_19557_()) return false;
            old.m_19544_().m_6386_(this, attributes, old.m_19564_());
        }
        activeEffects.put(inst.m_19544_(), inst);
        inst.m_19544_().m_6385_(this, attributes, inst.m_19564_());
        return true;
    }
    public void m_147215_(MobEffectInstance inst, @Nullable Entity source) {
        MobEffectInstance old = activeEffects.put(inst.m_19544_(), inst);
        if (old != null) old.m_19544_().m_6386_(this, attributes, old.m_19564_());
        inst.m_19544_().m_6385_(this, attributes, inst.m_19564_());
    }
    public boolean m_7301_(MobEffectInstance inst) { return true; }
    public boolean m_21023_(MobEffect e) { return activeEffects.containsKey(e); }
    @Nullable public MobEffectInstance m_21124_(MobEffect e) { return activeEffects.get(e); }
    public boolean m_21195_(MobEffect e) {
        MobEffectInstance inst = activeEffects.get(e);
        if (MinecraftForge.EVENT_BUS.post(new MobEffectEvent.Remove(this, e, inst)) || inst == null) return false;
        activeEffects.remove(e);
        e.m_6386_(this, attributes, inst.m_19564_());
        return true;
    }
    public Collection<MobEffectInstance> m_21220_() { return activeEffects.values(); }

    // ---- equipment and items ------------------------------------------------------------------
    public ItemStack m_6844_(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.f_41583_); }
    public void m_8061_(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }
    public Iterable<ItemStack> m_6168_() { return List.of(m_6844_(EquipmentSlot.FEET), m_6844_(EquipmentSlot.LEGS), m_6844_(EquipmentSlot.CHEST), m_6844_(EquipmentSlot.HEAD)); }
    public ItemStack m_21120_(InteractionHand hand) { return m_6844_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND); }
    public ItemStack m_21205_() { return m_6844_(EquipmentSlot.MAINHAND); }
    public ItemStack m_21206_() { return m_6844_(EquipmentSlot.OFFHAND); }
    public void m_21190_(InteractionHand hand) { }
    public void m_21166_(EquipmentSlot slot) { }
    public void m_6672_(InteractionHand hand) {
        ItemStack s = m_21120_(hand);
        if (s.m_41619_() || m_6117_()) return;
        // No LivingEntityUseItemEvent.Start is posted, so nothing can cancel the use or change its
        // duration, unlike Forge.
        useItem = s; usedHand = hand; useItemRemaining = s.m_41779_();
    }
    public boolean m_6117_() { return !useItem.m_41619_(); }
    public ItemStack m_21211_() { return useItem; }
    public int m_21212_() { return useItemRemaining; }
    public InteractionHand m_7655_() { return usedHand; }
    public void m_5810_() { useItem = ItemStack.f_41583_; useItemRemaining = 0; }

    // ---- saving -------------------------------------------------------------------------------
    @Override
    protected void m_7380_(CompoundTag t) {
        super.m_7380_(t);
        // Active effects and attributes are not saved, unlike Minecraft.
        t.m_128350_("Health", m_21223_());
        t.m_128350_("AbsorptionAmount", absorption);
        t.m_128405_("HurtTime", f_20916_);
        t.m_128405_("DeathTime", f_20919_);
    }
    @Override
    protected void m_7378_(CompoundTag t) {
        super.m_7378_(t);
        if (t.m_128441_("Health")) m_21153_(t.m_128457_("Health"));
        absorption = t.m_128457_("AbsorptionAmount");
        f_20916_ = t.m_128451_("HurtTime");
        f_20919_ = t.m_128451_("DeathTime");
    }
}
