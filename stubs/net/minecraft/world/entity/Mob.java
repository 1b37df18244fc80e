// Stand-in for Minecraft's net.minecraft.world.entity.Mob, carrying the Dreamstill freeze that the mod's mixin MobSetNoAiMixin adds to it.
package net.minecraft.world.entity;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.sensing.Sensing;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;

public abstract class Mob extends LivingEntity implements com.weldelio.world.DreamstillFreeze {
    public final GoalSelector f_21345_ = new GoalSelector();
    public final GoalSelector f_21346_ = new GoalSelector();
    public MoveControl f_21342_;
    public LookControl f_21365_;
    public PathNavigation f_21344_;
    public int f_21364_;
    private final Sensing sensing;
    private LivingEntity target;
    private boolean persistenceRequired, noAi;
    private long dreamstillUntil; // AI stays off up to this game time; 0 is no freeze

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.f_21342_ = new MoveControl(this);
        this.f_21365_ = new LookControl(this);
        this.f_21344_ = new GroundPathNavigation(this, level);
        this.sensing = new Sensing(this);
        if (level != null && !level.f_46443_) this.m_8099_();
    }

    /**
     * Leaves out the attack knockback attribute that the real builder adds, along with Forge's
     * extra living attributes; follow range 16 and the other listed values match.
     */
    public static AttributeSupplier.Builder m_21552_() {
        return new AttributeSupplier.Builder().m_22268_(Attributes.f_22276_, 20.0).m_22268_(Attributes.f_22278_, 0.0)
            .m_22268_(Attributes.f_22279_, 0.7).m_22268_(Attributes.f_22284_, 0.0).m_22268_(Attributes.f_22285_, 0.0)
            .m_22268_(Attributes.f_22277_, 16.0);
    }

    protected void m_8099_() { }
    protected void m_8024_() { }

    @Override
    public void m_8107_() {
        super.m_8107_();
        if (!noAi && !m_9236_().f_46443_ && (dreamstillUntil == 0L || m_9236_().m_46467_() > dreamstillUntil)) m_8024_();
    }
    public void eon$dreamstillUntil(long gameTime) { dreamstillUntil = gameTime; }

    public LookControl m_21563_() { return f_21365_; }
    public PathNavigation m_21573_() { return f_21344_; }
    public Sensing m_21574_() { return sensing; }

    @Nullable public LivingEntity m_5448_() { return target; }
    public void m_6710_(@Nullable LivingEntity t) {
        LivingChangeTargetEvent ev = new LivingChangeTargetEvent(this, t);
        if (MinecraftForge.EVENT_BUS.post(ev)) return;
        target = ev.getNewTarget();
    }
    /**
     * Deals only attack damage; the real method also adds enchantment damage, knockback and fire
     * aspect and records the last mob hurt.
     */
    public boolean m_7327_(Entity target) { return target.m_6469_(m_269291_().m_269333_(this), (float) m_21133_(Attributes.f_22281_)); }

    public boolean m_21525_() { return noAi; }
    public void m_21557_(boolean b) { noAi = b; }
    public boolean m_21532_() { return persistenceRequired; }
    public void m_21530_() { persistenceRequired = true; }
    public boolean m_6785_(double distSq) { return true; }

    @Nullable
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason, @Nullable SpawnGroupData data, @Nullable CompoundTag tag) { return data; }

    protected boolean m_21527_() { return false; }
    public int m_8085_() { return 40; }
    public int m_8132_() { return 75; }
    public int m_8100_() { return 80; }
    @Nullable protected SoundEvent m_7515_() { return null; }
    protected void m_7355_(BlockPos pos, BlockState state) { }

    @Override
    protected void m_7380_(CompoundTag t) {
        super.m_7380_(t);
        t.m_128379_("PersistenceRequired", persistenceRequired);
        if (noAi) t.m_128379_("NoAI", true);
    }
    @Override
    protected void m_7378_(CompoundTag t) {
        super.m_7378_(t);
        persistenceRequired = t.m_128471_("PersistenceRequired");
        noAi = t.m_128471_("NoAI");
    }
}
