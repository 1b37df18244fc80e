/*
 * Turret-like block logic, driven once per tick by serverTick: it sleeps while bright above,
 * rescans for the nearest visible creature in a 32-block box, charges while that target stays
 * valid, then fires a burst that damages, applies effects to and terraforms around the target.
 * With no target it instead converts one nearby block roughly once a second, sometimes spreading
 * to neighbours. Target, charge and scan cooldown are the shared state between ticks. Target
 * position and charge are copied into the sync fields and sent to clients through the block-entity
 * update tag.
 */
package com.weldelio.block;

import com.weldelio.combat.VoidCreature;
import com.weldelio.combat.VoidInfectionTimer;
import com.weldelio.registry.ModBlocks;
import com.weldelio.util.EonLog;
import com.weldelio.util.vx.TrueDamageEntry;
import com.weldelio.world.EonPhase;
import com.weldelio.world.VoidTerraform;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * 瞳管BE —— 32格内锁定直线可见的活体，充能后射击；无目标时慢速转化附近方块。
 *   - 区块未加载 isLoaded 直接跳过
 *   - 转化方块时发粒子连线到瞳管
 */
public class PupilPipeBlockEntity extends BlockEntity {
    public static final String EONM645BE = "EONM645BE";

    public static final double    RANGE          = 32.0;
    public static final int       CHARGE_TICKS   = 60;
    public static final int       SCAN_EVERY     = 10;   // 扫描 10t 一次
    public static final int       MAX_CHARGERS   = 8;

    public static final float     DMG_PHYS     = 5f;
    public static final float     DMG_MAGIC    = 2f;
    public static final float     DMG_TRUE     = 1f;
    public static final int POLLUTION_TICKS = 200; // 10s

    // 瞳管眨眼：头顶亮度 > SLEEP_LIGHT 时闭眼休眠（不扫描）
    public static final int SLEEP_LIGHT     = 10;
    // 目标所在位置亮度上限，超过则不锁定
    public static final int TARGET_LIGHT_LIMIT = 8;

    /**
     * Ticks of charge toward CHARGE_TICKS; a rescan may swap the target without clearing it.
     */
    private int   charge       = 0;
    private int   scanCd       = 0;
    private LivingEntity target = null;
    private boolean infectedThisFire = false;
    private int   convertCd    = 0;    // 无活体目标时的慢速方块转化
    /**
     * Target eye position at the last pushSync, or all zero when there was no target; on the
     * client these hold the values read back from the tag.
     */
    private float syncX, syncY, syncZ;
    private int   syncCh;

    public PupilPipeBlockEntity(BlockPos pos, BlockState state){
        super(ModBlocks.PUPIL_PIPE_BE.get(), pos, state);
    }
    public int chargeTicks(){ return charge; }
    public LivingEntity targetNow(){ return target; }

    /**
     * Top-face centre of this block, used as the origin for distance and line-of-sight checks.
     */
    private Vec3 from(){ return Vec3.m_82512_(f_58858_).m_82520_(0, 0.5, 0); }

    /**
     * 休眠：头顶方块亮度 > SLEEP_LIGHT 时睡眠（不扫描）。
     */
    private boolean sleeping(){
        if (f_58857_ == null) return false;
        // Reads the light value one block above; a failure is logged and treated as awake, so an
        // error never freezes the pipe asleep.
        try { return f_58857_.m_46803_(f_58858_.m_7494_()) > SLEEP_LIGHT; }
        catch (Exception t){ EonLog.swallow("PupilPipeBlockEntity#1", t); return false; }
    }
    private void syncSleep(boolean want){
        BlockState st = m_58900_();
        if (!st.m_61138_(PupilPipeBlock.SLEEPING)) return;
        // Only writes when the property differs, so calling this every tick costs no block
        // updates; flag 2 sends the change to clients.
        if (st.m_61143_(PupilPipeBlock.SLEEPING) != want){
            f_58857_.m_7731_(f_58858_, st.m_61124_(PupilPipeBlock.SLEEPING, want), 2);
        }
    }

    /** 简化直线可见：从 a 到 b 步进 0.25 格；撞到实心方块（虚空导木、瞳管除外）→false。 */
    private boolean clearLine(Vec3 a, Vec3 b){
        if (f_58857_ == null) return false;
        Vec3 d = b.m_82546_(a);
        double len = d.m_82553_();
        if (len < 0.01) return true;
        Vec3 step = d.m_82490_(0.25 / len);
        Vec3 p = a;
        // Cap on steps: four per block plus slack. For len 10, step is 0.25 and guard is 44, while
        // b is reached within 0.3 after about 40 steps.
        int guard = (int)(len * 4) + 4;
        for (int i = 0; i < guard; i++){
            p = p.m_82549_(step);
            if (p.m_82554_(b) < 0.3) return true;
            BlockPos bp = new BlockPos((int)Math.floor(p.f_82479_),
                (int)Math.floor(p.f_82480_), (int)Math.floor(p.f_82481_));
            BlockState st = f_58857_.m_8055_(bp);
            // Air, void conduitwood and other pupil pipes never block sight, even if they would
            // pass the solidity tests below.
            if (st.m_60795_() || st.m_60734_() == ModBlocks.VOID_CONDUITWOOD.get()
                || st.m_60734_() == ModBlocks.PUPIL_PIPE.get()) continue;
            if (st.m_60815_() || st.m_60804_(f_58857_, bp)) return false;
        }
        return true;
    }

    @SuppressWarnings({"deprecation"})
    private void acquire(){
        if (f_58857_ == null) return;
        AABB box = new AABB(f_58858_).m_82400_(RANGE);
        List<LivingEntity> list = f_58857_.m_45976_(LivingEntity.class, box);
        Vec3 from = from();
        LivingEntity best = null; double bestD = Double.MAX_VALUE;
        for (LivingEntity le : list){
            // Dead entities, spectators, creative players and void creatures are never candidates.
            if (le == null || !le.m_6084_()) continue;
            if (le.m_5833_()) continue;
            if (le instanceof Player pl && pl.m_7500_()) continue;
            if (le instanceof VoidCreature) continue;
            double dd = le.m_20275_(from.f_82479_, from.f_82480_, from.f_82481_);
            if (dd > RANGE * RANGE) continue;
            // The cheap distance test runs first, so light and line-of-sight are checked only for
            // entities closer than the current best; target ends as null when nothing qualifies.
            if (dd < bestD && f_58857_.m_46803_(le.m_20183_()) <= TARGET_LIGHT_LIMIT && clearLine(from, le.m_146892_())){ best = le; bestD = dd; }
        }
        target = best;
    }

    // 充能进度回调，t 为 0~1
    private void beam(float t){}

    //— 以目标为中心 r 范围内转化可转化方块（半径随阶段增大）—
    private void infectArea(LivingEntity center, int phased){
        // Sphere radius grows 0.25 per phase step. For phased 0, r is 1.2 and ri is 2, but only
        // the centre and its six face neighbours satisfy the sphere test.
        double r = 1.2 + 0.25*Math.max(0, phased); // 阶段更深范围更大
        int ri = (int)Math.ceil(r);
        BlockPos c = center.m_20183_();
        for (int dx=-ri; dx<=ri; dx++)
          for (int dy=-ri; dy<=ri; dy++)
            for (int dz=-ri; dz<=ri; dz++){
                if (dx*dx+dy*dy+dz*dz > r*r) continue;
                BlockPos q = c.m_7918_(dx, dy, dz);
                // Unloaded positions are skipped so the sweep never forces chunk loading.
                if (!f_58857_.m_46749_(q)) continue;
                BlockState qs = f_58857_.m_8055_(q);
                if (qs.m_60795_()) continue;
                if (VoidTerraform.targetFor(f_58857_, q, qs) == null) continue;
                VoidTerraform.convert(f_58857_, q);
            }
    }

    private void fire(){
        if (f_58857_ == null || target == null) return;
        LivingEntity t = target; // 锁定目标即是爆炸圆心
        infectedThisFire = false;
        // Terraforming happens before damage, using the same phase offset as the damage below.
        infectArea(target, Math.max(0, EonPhase.phase(f_58857_) - 2));
        AABB box = new AABB(t.m_20185_()-2.5, t.m_20186_()-2.5, t.m_20189_()-2.5,
                            t.m_20185_()+2.5, t.m_20186_()+2.5, t.m_20189_()+2.5);
        MobEffect fx = ForgeRegistries.MOB_EFFECTS.getValue(new ResourceLocation("echo_of_nothingness","void_infection"));
        for (LivingEntity le : f_58857_.m_45976_(LivingEntity.class, box)){
            if (le == null || !le.m_6084_()) continue;
            if (le instanceof Player pl && (pl.m_7500_() || pl.m_5833_())) continue;
            if (le instanceof VoidCreature) continue;
            // 【阶梯压制】伤害随EonPhase上调
            int phased = Math.max(0, EonPhase.phase(f_58857_) - 2);
            float phys  = 2f   + 0.5f*phased;
            float magic = 0.5f + 0.3f*phased;
            float tru   = 0.3f + 0.1f*phased;
            // 【玩家减伤】玩家只承受0.6×伤害
            if (le instanceof Player){ phys *= 0.6f; magic *= 0.6f; tru *= 0.6f; }
            // The invulnerability countdown is cleared before each hit so the second hit is not
            // absorbed by the frames left by the first.
            le.f_19802_ = 0;
            le.getPersistentData().m_128356_("eon_pupil_kill_t", f_58857_.m_46467_());
            boolean hit = le.m_6469_(f_58857_.m_269111_().m_269264_(), phys);
            le.f_19802_ = 0;
            hit |= le.m_6469_(f_58857_.m_269111_().m_269264_(), magic);
            TrueDamageEntry.apply(le, tru);
            // Infection amplifier rises to 1 from phased 2; the effect is skipped if it is not
            // registered.
            if (fx != null) le.m_7292_(new MobEffectInstance(fx, POLLUTION_TICKS, phased>=2?1:0));
            // 【感染严重度】阶段压制≥2 时升级
            VoidInfectionTimer.register(le, phased>=2?2:1, POLLUTION_TICKS, f_58857_.m_46467_());
            // 【黑暗永拥】等级随阶段提升
            MobEffect dark=ForgeRegistries.MOB_EFFECTS.getValue(new ResourceLocation("echo_of_nothingness","darkness_embrace"));
            // Amplifier 0 below phased 4, 1 for 4 and 5, and 2 from 6.
            if (dark!=null) le.m_7292_(new MobEffectInstance(dark, POLLUTION_TICKS, phased>=6?2:phased>=4?1:0));
            // 【不稳定】压制≥2 起附加
            if (phased >= 2) {
                MobEffect uns = ForgeRegistries.MOB_EFFECTS.getValue(new ResourceLocation("echo_of_nothingness", "unstable"));
                if (uns != null) le.m_7292_(new MobEffectInstance(uns, 120, 0));
            }
        }
    }
    private void convertNearby(){
        if (f_58857_ == null) return;
        // The first call proceeds and sets 20, the next 20 calls only count down, so a conversion
        // is attempted once every 21 idle ticks.
        if (convertCd > 0){ convertCd--; return; }
        convertCd = 20; // 约 1Hz
        // 32 格内随机采样 64 次，取最近的可转化方块
        BlockPos best = null; double bestD = Double.MAX_VALUE; int R = 32;
        for (int i=0;i<64;i++){
            int dx=f_58857_.f_46441_.m_188503_(R*2+1)-R, dy=f_58857_.f_46441_.m_188503_(R*2+1)-R, dz=f_58857_.f_46441_.m_188503_(R*2+1)-R;
            double d2 = dx*dx+dy*dy+dz*dz;
            // Offsets range from -32 to 32. Samples outside the sphere, at the pipe itself, or no
            // closer than the best found so far are dropped before any block lookup.
            if (d2 > R*R || d2 < 1 || d2 >= bestD) continue;
            BlockPos p = f_58858_.m_7918_(dx, dy, dz);
            if (!f_58857_.m_46749_(p)) continue; // ★ 区块未加载直接跳过
            BlockState st = f_58857_.m_8055_(p);
            if (st.m_60795_()) continue;
            if (VoidTerraform.targetFor(f_58857_, p, st) == null) continue;
            best = p; bestD = d2;
        }
        if (best != null){
            VoidTerraform.convert(f_58857_, best);
            // 画粒子连线给玩家看
            witchLine(best);
            // 传染链：再转化 0-3 个邻居（视阶段）
            int ph = EonPhase.phase(f_58857_);
            // Extra conversions: 3 from phase 8, 2 for 6 and 7, 1 for 3 to 5, otherwise none.
            int extra = ph >= 8 ? 3 : ph >= 6 ? 2 : ph >= 3 ? 1 : 0;
            ArrayList<BlockPos> cand = new ArrayList<>();
            for (int dx=-1;dx<=1;dx++) for (int dy=-1;dy<=1;dy++) for (int dz=-1;dz<=1;dz++){
                if (dx==0&&dy==0&&dz==0) continue;
                BlockPos q = best.m_7918_(dx,dy,dz);
                if (!f_58857_.m_46749_(q)) continue; // 未加载跳过
                BlockState qs = f_58857_.m_8055_(q);
                if (!qs.m_60795_() && VoidTerraform.targetFor(f_58857_,q,qs)!=null) cand.add(q);
            }
            // Seeded from the level's random source, so the shuffle follows the level RNG instead
            // of a separate unseeded one.
            Collections.shuffle(cand, new Random(f_58857_.f_46441_.m_188505_()));
            for (int i=0;i<Math.min(extra,cand.size());i++) VoidTerraform.convert(f_58857_, cand.get(i));
        }
    }
    private void witchLine(BlockPos p){
        if (f_58857_ instanceof ServerLevel sl){
            double ax=f_58858_.m_123341_()+0.5, ay=f_58858_.m_123342_()+0.5, az=f_58858_.m_123343_()+0.5;
            double bx=p.m_123341_()+0.5, by=p.m_123342_()+0.5, bz=p.m_123343_()+0.5;
            // Nine particles at t = 0, 1/8 … 1, running from the pipe centre to the converted
            // block's centre; only a server level can broadcast them.
            for (int i=0;i<=8;i++){
                double tt=i/8.0;
                sl.m_8767_(ParticleTypes.f_123771_,
                    ax+(bx-ax)*tt, ay+(by-ay)*tt, az+(bz-az)*tt, 1, 0.02,0.02,0.02, 0);
            }
        }
    }

    public void serverTick(){
        if (f_58857_ == null || f_58857_.m_5776_()) return;
        // Asleep, the pipe drops target, charge and cooldown so it rescans at once on waking.
        if (sleeping()){ syncSleep(true); charge = 0; target = null; scanCd = 0; return; }
        else syncSleep(false);
        if (scanCd > 0) scanCd--;
        if (scanCd <= 0){
            scanCd = SCAN_EVERY;
            LivingEntity old = target; acquire();
            // An update is pushed only if a target existed before or after the scan, so a pipe
            // staying idle sends no packets.
            if (old != null || target != null) pushSync();
        }
        // 无活体目标 → 空闲模式：慢速转化 32 格内可转化方块
        if (target == null && !f_58857_.m_5776_()){ convertNearby(); }
        // Revalidated every tick, not just on scans: death, a blocked line or a bright spot ends
        // the lock.
        if (target == null || !target.m_6084_() || !clearLine(from(), target.m_146892_())
                || f_58857_.m_46803_(target.m_20183_()) > TARGET_LIGHT_LIMIT){
            boolean wasCharging = charge != 0 || target != null;
            charge = 0; target = null;
            if (wasCharging) pushSync();
            return;
        }
        if (charge == 0){
        }
        // Charge climbs 1 to 60 over 60 ticks; the next valid tick fires and restarts from zero.
        if (charge < CHARGE_TICKS){
            charge++; beam(charge / (float)CHARGE_TICKS); return;
        }
        charge = 0; fire();
    }

    // --- Client sync ---
    public float beamX(){ return syncX; } public float beamY(){ return syncY; }
    public float beamZ(){ return syncZ; } public int beamCharge(){ return syncCh; }
    /**
     * Only the client-side copies are read back; charge itself is not restored from the tag.
     */
    @Override public void m_142466_(CompoundTag t){
        super.m_142466_(t);
        syncX = t.m_128457_("bx"); syncY = t.m_128457_("by"); syncZ = t.m_128457_("bz");
        syncCh = t.m_128451_("ch");
    }
    @Override protected void m_183515_(CompoundTag t){
        super.m_183515_(t);
        t.m_128350_("bx", syncX); t.m_128350_("by", syncY); t.m_128350_("bz", syncZ);
        // The live charge is written, so clients see the charge as of the last sync, not a running
        // count.
        t.m_128405_("ch", charge);
    }
    /**
     * The update tag uses the same fields as saving, so the sync packet carries beam target and
     * charge.
     */
    @Override public CompoundTag m_5995_(){ CompoundTag t = new CompoundTag(); m_183515_(t); return t; }
    public ClientboundBlockEntityDataPacket getUpdatePacket(){
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }
    private void pushSync(){
        if (target != null){
            Vec3 e = target.m_146892_();
            syncX = (float)e.f_82479_; syncY = (float)e.f_82480_; syncZ = (float)e.f_82481_;
        } else { syncX = syncY = syncZ = 0; }
        // Sending a block update on the server makes clients request the update packet built from
        // the tag above.
        if (f_58857_ != null && !f_58857_.m_5776_())
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 2);
    }
    @Override public Packet m_58483_(){ return getUpdatePacket(); }
}
