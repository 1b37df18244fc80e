// Stand-in for Minecraft's net.minecraft.world.entity.Entity.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.AttachCapabilitiesEvent;

public abstract class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    private double x, y, z;
    public double f_19790_, f_19791_, f_19792_;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private float yRot, xRot;
    public float f_19859_, f_19860_;
    private AABB bb = new AABB(0, 0, 0, 0, 0, 0);
    private EntityDimensions dimensions;
    public float f_19789_;
    private float maxUpStep = 0.6F;
    public boolean f_19794_, f_19811_, f_19812_, f_19862_, f_19863_, f_19864_;
    protected boolean f_19850_ = true;
    protected final RandomSource f_19796_ = RandomSource.m_216327_();
    public int f_19797_;
    public int f_19802_;
    protected final SynchedEntityData f_19804_;
    private RemovalReason removalReason;
    private boolean onGround, noGravity, invulnerable, silent, glowing, sprinting, invisible, customNameVisible, shiftKeyDown;
    private int remainingFireTicks, airSupply = 300;
    private Component customName;
    Pose pose = Pose.STANDING;
    private CompoundTag persistentData;
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();
    private final List<ICapabilityProvider> caps = new ArrayList<>();
    private boolean capsValid = true, constructed;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.dimensions = type == null ? EntityDimensions.m_20395_(0.6F, 1.8F) : type.m_20680_();
        this.f_19804_ = new SynchedEntityData(this);
        this.m_8097_();
        this.m_6034_(0, 0, 0);
        this.constructed = true;
        AttachCapabilitiesEvent<Entity> ev = new AttachCapabilitiesEvent<>(this);
        MinecraftForge.EVENT_BUS.post(ev);
        caps.addAll(ev.getCapabilities().values());
    }

    public enum RemovalReason { KILLED, DISCARDED, UNLOADED_TO_CHUNK }

    // ---- hooks the host calls (SRG) -----------------------------------------------------------
    protected void m_8097_() { defineSynchedData(); }
    protected void defineSynchedData() { }
    protected void m_7378_(CompoundTag tag) { readAdditionalSaveData(tag); }
    protected void readAdditionalSaveData(CompoundTag tag) { }
    protected void m_7380_(CompoundTag tag) { addAdditionalSaveData(tag); }
    protected void addAdditionalSaveData(CompoundTag tag) { }

    public void m_8119_() { tick(); }
    public void tick() { m_6075_(); }
    /**
     * Only saves the previous position and rotation, counts the tick and burns down fire ticks,
     * unlike Minecraft's baseTick, which also handles fire damage, lava, fluids, portals and
     * falling out of the world.
     */
    public void m_6075_() {
        f_19790_ = x; f_19791_ = y; f_19792_ = z; f_19859_ = yRot; f_19860_ = xRot;
        f_19797_++;
        if (remainingFireTicks > 0) remainingFireTicks--;
    }
    public void onAddedToWorld() { }
    public void onRemovedFromWorld() { }

    // ---- level, identity ----------------------------------------------------------------------
    public Level m_9236_() { return level; }
    public Level level() { return m_9236_(); }
    @Nullable public MinecraftServer m_20194_() { return level == null ? null : level.m_7654_(); }
    public EntityType<?> m_6095_() { return type; }
    public int m_19879_() { return id; }
    public UUID m_20148_() { return uuid; }
    public void setUUID(UUID id) { uuid = id; }
    public String m_20149_() { return uuid.toString(); }
    public RandomSource m_217043_() { return f_19796_; }
    public DamageSources m_269291_() { return level.m_269111_(); }
    public DamageSources damageSources() { return m_269291_(); }

    // ---- position, motion, rotation -----------------------------------------------------------
    public double m_20185_() { return x; }
    public double m_20186_() { return y; }
    public double m_20189_() { return z; }
    public double getX() { return m_20185_(); }
    public double getY() { return m_20186_(); }
    public double getZ() { return m_20189_(); }
    public double m_20188_() { return y + m_20192_(); }
    public float m_20192_() { return m_6431_(pose, dimensions); }
    protected float m_6431_(Pose pose, EntityDimensions dims) { return dims.height * 0.85F; }
    public int m_146903_() { return (int) Math.floor(x); }
    public int m_146904_() { return (int) Math.floor(y); }
    public int m_146907_() { return (int) Math.floor(z); }
    public Vec3 m_20182_() { return new Vec3(x, y, z); }
    public Vec3 position() { return m_20182_(); }
    public BlockPos m_20183_() { return BlockPos.m_274561_(x, y, z); }
    public BlockPos blockPosition() { return m_20183_(); }
    public BlockPos m_20097_() { return BlockPos.m_274561_(x, y - 0.2, z); }
    public ChunkPos m_146902_() { return new ChunkPos(m_20183_()); }
    public Vec3 m_146892_() { return new Vec3(x, m_20188_(), z); }
    public Vec3 m_20318_(float pt) { return new Vec3(f_19790_ + (x - f_19790_) * pt, f_19791_ + (y - f_19791_) * pt, f_19792_ + (z - f_19792_) * pt); }
    public void m_6034_(double x, double y, double z) {
        this.x = x; this.y = y; this.z = z;
        if (constructed) dimensions = m_6972_(pose);
        float w = dimensions.width / 2;
        this.bb = new AABB(x - w, y, z - w, x + w, y + dimensions.height, z + w);
    }
    public void setPos(double x, double y, double z) { m_6034_(x, y, z); }
    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        m_6034_(x, y, z); f_19790_ = x; f_19791_ = y; f_19792_ = z;
        m_146922_(yRot); m_146926_(xRot); f_19859_ = yRot; f_19860_ = xRot;
    }
    public void m_6027_(double x, double y, double z) { m_7678_(x, y, z, yRot, xRot); }
    public void m_6021_(double x, double y, double z) { m_7678_(x, y, z, yRot, xRot); }
    /**
     * Moves straight by the offset with no collision, stepping or ground check, unlike Minecraft's
     * move.
     */
    public void m_6478_(MoverType type, Vec3 d) { m_6034_(x + d.x, y + d.y, z + d.z); }
    public Vec3 m_20184_() { return deltaMovement; }
    public Vec3 getDeltaMovement() { return m_20184_(); }
    public void m_20256_(Vec3 v) { deltaMovement = v; }
    public void setDeltaMovement(Vec3 v) { m_20256_(v); }
    public void m_20334_(double x, double y, double z) { m_20256_(new Vec3(x, y, z)); }
    public void setDeltaMovement(double x, double y, double z) { m_20334_(x, y, z); }
    public void m_5997_(double x, double y, double z) { m_20256_(deltaMovement.m_82520_(x, y, z)); f_19812_ = true; }
    /**
     * Does nothing in this stub, unlike Minecraft's, which pushes both entities apart when their
     * boxes overlap.
     */
    public void m_7334_(Entity other) { }
    public float m_146908_() { return yRot; }
    public float m_146909_() { return xRot; }
    public void m_146922_(float r) { yRot = r; }
    public void m_146926_(float r) { xRot = r; }
    public float m_6080_() { return 0; }
    public void m_5616_(float r) { }
    public float m_5675_(float pt) { return yRot; }
    public float m_5686_(float pt) { return xRot; }
    public Vec3 m_20154_() { return m_20252_(1.0F); }
    public Vec3 getLookAngle() { return m_20154_(); }
    public Vec3 m_20252_(float pt) { return Vec3.m_82498_(m_5686_(pt), m_5675_(pt)); }
    public boolean m_20096_() { return onGround; }
    public void m_6853_(boolean b) { onGround = b; }
    public double m_20275_(double x, double y, double z) { double a = this.x - x, b = this.y - y, c = this.z - z; return a * a + b * b + c * c; }
    public double m_20238_(Vec3 v) { return m_20275_(v.x, v.y, v.z); }
    public double m_20280_(Entity e) { return m_20275_(e.x, e.y, e.z); }
    public double distanceToSqr(Entity e) { return m_20280_(e); }
    public float m_20270_(Entity e) { return (float) Math.sqrt(m_20280_(e)); }
    public boolean m_20068_() { return noGravity; }
    public void m_20242_(boolean b) { noGravity = b; }
    public void setNoGravity(boolean b) { m_20242_(b); }
    public void m_274367_(float step) { maxUpStep = step; }
    public void m_183634_() { f_19789_ = 0; }
    public boolean m_142535_(float dist, float mult, DamageSource src) { return false; }
    protected void m_7840_(double dy, boolean onGround, BlockState state, BlockPos pos) { }
    public void m_7601_(BlockState state, Vec3 mult) { }

    // ---- size ---------------------------------------------------------------------------------
    public AABB m_20191_() { return bb; }
    public AABB getBoundingBox() { return m_20191_(); }
    public AABB m_6921_() { return bb; }
    public EntityDimensions m_6972_(Pose pose) { return type == null ? dimensions : type.m_20680_(); }
    public float m_20205_() { return dimensions.width; }
    public float m_20206_() { return dimensions.height; }
    public float getBbHeight() { return m_20206_(); }
    public Pose m_20089_() { return pose; }

    // ---- removal ------------------------------------------------------------------------------
    public void m_142687_(RemovalReason reason) { m_142467_(reason); }
    public void m_146870_() { m_142687_(RemovalReason.DISCARDED); }
    public void discard() { m_146870_(); }
    public void m_6074_() { m_142687_(RemovalReason.KILLED); }
    /**
     * Only records the first reason, unlike Minecraft's, which also dismounts, ejects passengers
     * and tells the level the entity is gone.
     */
    public void m_142467_(RemovalReason reason) { if (removalReason == null) removalReason = reason; }
    public boolean m_213877_() { return removalReason != null; }
    public boolean m_6084_() { return !m_213877_(); }
    public boolean isAlive() { return m_6084_(); }

    // ---- damage -------------------------------------------------------------------------------
    public boolean m_6469_(DamageSource src, float amount) { return hurt(src, amount); }
    /**
     * Returns true when not invulnerable, unlike Minecraft's base Entity.hurt, which marks the
     * entity hurt and returns false.
     */
    public boolean hurt(DamageSource src, float amount) { return !m_6673_(src); }
    /**
     * Ignores the source, unlike Minecraft's, which lets invulnerability-bypassing types and
     * creative players through and also blocks fire for fire-immune entities.
     */
    public boolean m_6673_(DamageSource src) { return m_213877_() || invulnerable; }
    public boolean m_20147_() { return invulnerable; }
    public void m_20331_(boolean b) { invulnerable = b; }
    public boolean m_5825_() { return type != null && type.m_20672_(); }
    public boolean m_6060_() { return remainingFireTicks > 0 && !m_5825_(); }
    public int m_20094_() { return remainingFireTicks; }
    public void m_7311_(int t) { remainingFireTicks = t; }
    public void m_20254_(int seconds) { if (remainingFireTicks < seconds * 20) remainingFireTicks = seconds * 20; }
    public void m_20095_() { remainingFireTicks = 0; }
    public void m_8038_(net.minecraft.server.level.ServerLevel level, LightningBolt bolt) { }
    public boolean m_7307_(Entity other) { return false; }
    public boolean m_6097_() { return isAttackable(); }
    public boolean isAttackable() { return true; }
    public boolean m_6087_() { return isPickable(); }
    public boolean isPickable() { return false; }
    public boolean m_6094_() { return false; }
    public boolean m_5829_() { return false; }
    public boolean m_6063_() { return true; }
    public boolean m_6783_(double distSq) { return true; }
    public void m_6123_(Player player) { }
    public void m_6452_(ServerPlayer p) { }
    public void m_6457_(ServerPlayer p) { }
    public Packet<ClientGamePacketListener> m_5654_() { return getAddEntityPacket(); }
    public Packet<ClientGamePacketListener> getAddEntityPacket() { return null; }

    // ---- state flags --------------------------------------------------------------------------
    public boolean m_20069_() { return false; }
    public boolean m_20071_() { return m_20069_(); }
    public boolean m_20077_() { return false; }
    public boolean m_5842_() { return false; }
    public boolean m_20067_() { return silent; }
    public void m_20225_(boolean b) { silent = b; }
    public boolean m_20142_() { return sprinting; }
    public void m_6858_(boolean b) { sprinting = b; }
    public boolean m_20145_() { return invisible; }
    public void m_146915_(boolean b) { glowing = b; }
    public boolean m_5833_() { return false; }
    public boolean isSpectator() { return m_5833_(); }
    public boolean m_6144_() { return shiftKeyDown; }
    public void m_20260_(boolean b) { shiftKeyDown = b; }
    public int m_20146_() { return airSupply; }
    public void m_20301_(int a) { airSupply = a; }
    public int m_6062_() { return 300; }
    public SoundSource m_5720_() { return SoundSource.NEUTRAL; }
    /**
     * Does nothing in this stub, unlike Minecraft's, which plays the sound at the entity unless it
     * is silent.
     */
    public void m_5496_(SoundEvent sound, float volume, float pitch) { }

    public void m_213846_(Component message) { }
    @Nullable public net.minecraft.world.entity.item.ItemEntity m_19983_(ItemStack stack) {
        if (stack.m_41619_() || level.f_46443_) return null;
        net.minecraft.world.entity.item.ItemEntity e = new net.minecraft.world.entity.item.ItemEntity(level, x, y, z, stack);
        e.m_32060_();
        level.m_7967_(e);
        return e;
    }

    // ---- names --------------------------------------------------------------------------------
    public Component m_7755_() { return customName != null ? customName : Component.m_237115_(type == null ? "entity.unknown" : type.m_20675_()); }
    public Component m_5446_() { return m_7755_(); }
    @Nullable public Component m_7770_() { return customName; }
    public boolean m_8077_() { return customName != null; }
    public void m_6593_(@Nullable Component name) { customName = name; }
    public boolean m_20151_() { return customNameVisible; }
    public void m_20340_(boolean b) { customNameVisible = b; }

    // ---- tags, persistent data, capabilities ---------------------------------------------------
    public CompoundTag getPersistentData() { if (persistentData == null) persistentData = new CompoundTag(); return persistentData; }
    public <T> LazyOptional<T> getCapability(Capability<T> cap, @Nullable Direction side) {
        if (capsValid) for (ICapabilityProvider p : caps) { LazyOptional<T> o = p.getCapability(cap, side); if (o.isPresent()) return o; }
        return LazyOptional.empty();
    }
    public <T> LazyOptional<T> getCapability(Capability<T> cap) { return getCapability(cap, null); }
    public void invalidateCaps() { capsValid = false; }
    public void reviveCaps() { capsValid = true; }

    // ---- riding -------------------------------------------------------------------------------
    @Nullable public Entity m_20202_() { return vehicle; }
    public boolean m_20159_() { return vehicle != null; }
    public List<Entity> m_20197_() { return passengers; }
    public boolean m_7998_(Entity v, boolean force) {
        if (v == this || !force && (!m_7341_(v) || !v.m_7310_(this))) return false;
        m_8127_(); vehicle = v; v.passengers.add(this); return true;
    }
    protected boolean m_7341_(Entity v) { return true; }
    public boolean m_7310_(Entity passenger) { return passengers.isEmpty(); }
    public void m_8127_() { if (vehicle != null) { vehicle.passengers.remove(this); vehicle = null; } }

    // ---- saving -------------------------------------------------------------------------------
    public CompoundTag m_20240_(CompoundTag t) {
        // Saves position, motion and rotation under separate keys, unlike Minecraft's Pos, Motion
        // and Rotation lists, so tags written by one do not load in the other.
        t.m_128347_("X", x); t.m_128347_("Y", y); t.m_128347_("Z", z);
        t.m_128347_("MotionX", deltaMovement.x); t.m_128347_("MotionY", deltaMovement.y); t.m_128347_("MotionZ", deltaMovement.z);
        t.m_128350_("YRot", yRot); t.m_128350_("XRot", xRot);
        t.m_128350_("FallDistance", f_19789_);
        t.m_128405_("Fire", remainingFireTicks);
        t.m_128405_("Air", airSupply);
        t.m_128379_("OnGround", onGround);
        t.m_128379_("Invulnerable", invulnerable);
        t.m_128362_("UUID", uuid);
        // Stores the name as plain text, unlike Minecraft's JSON text; loading here wraps the
        // string back as a literal.
        if (customName != null) t.m_128359_("CustomName", customName.getString());
        if (customNameVisible) t.m_128379_("CustomNameVisible", true);
        if (silent) t.m_128379_("Silent", true);
        if (noGravity) t.m_128379_("NoGravity", true);
        if (glowing) t.m_128379_("Glowing", true);
        if (persistentData != null) t.m_128365_("ForgeData", persistentData.m_6426_());
        m_7380_(t);
        return t;
    }
    public void m_20258_(CompoundTag t) {
        if (t.m_128441_("X")) { m_6034_(t.m_128459_("X"), t.m_128459_("Y"), t.m_128459_("Z")); f_19790_ = x; f_19791_ = y; f_19792_ = z; }
        m_20334_(t.m_128459_("MotionX"), t.m_128459_("MotionY"), t.m_128459_("MotionZ"));
        yRot = t.m_128457_("YRot"); xRot = t.m_128457_("XRot");
        f_19789_ = t.m_128457_("FallDistance");
        remainingFireTicks = t.m_128451_("Fire");
        if (t.m_128441_("Air")) airSupply = t.m_128451_("Air");
        onGround = t.m_128471_("OnGround");
        invulnerable = t.m_128471_("Invulnerable");
        if (t.m_128403_("UUID")) uuid = t.m_128342_("UUID");
        customName = t.m_128441_("CustomName") ? Component.m_237113_(t.m_128461_("CustomName")) : null;
        customNameVisible = t.m_128471_("CustomNameVisible");
        silent = t.m_128471_("Silent");
        noGravity = t.m_128471_("NoGravity");
        glowing = t.m_128471_("Glowing");
        if (t.m_128441_("ForgeData")) persistentData = t.m_128469_("ForgeData").m_6426_();
        m_7378_(t);
    }

    @Override public String toString() { return getClass().getSimpleName() + "['" + m_7755_().getString() + "'/" + id + ", x=" + x + ", y=" + y + ", z=" + z + "]"; }
}
