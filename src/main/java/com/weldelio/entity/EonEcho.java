/*
 * Short-lived, non-interactive visual entity animated through GeckoLib and created on the server
 * by spawn in one of two kinds, orb or guard. The kind lives in synced entity data under EON_KIND.
 * spawn writes it, and eonKind205 reads it for saving and for the animation predicate. m_7378_ and
 * m_7380_ carry it through the "EonKind205" tag, and m_8119_ removes the entity once it has lived
 * more than LIFE ticks.
 */
package com.weldelio.entity;

import com.weldelio.registry.EonEchoContent;
import com.weldelio.util.EonLog;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

public class EonEcho extends Entity implements GeoEntity {
    public static final String EON_C205_ECHO = "EONC177ECHO";
    public static final int KIND_ORB = 0;
    public static final int KIND_GUARD = 1;
    public static final int LIFE = 10;

    private static final RawAnimation A_MOVE = RawAnimation.begin().thenLoop("move");
    private static final RawAnimation A_SPIN = RawAnimation.begin().thenLoop("spin_attack");
    private static final EntityDataAccessor<Integer> EON_KIND =
            SynchedEntityData.m_135353_(EonEcho.class, EntityDataSerializers.f_135028_);

    private final AnimatableInstanceCache eonCache = GeckoLibUtil.createInstanceCache(this);

    public EonEcho(EntityType<?> t, Level l) {
        super(t, l);
        this.f_19794_ = true;
        this.m_20242_(true);
        this.m_20225_(true);
    }

    /**
     * Returns null instead of spawning in five cases: the level is not a ServerLevel, the type is
     * not registered, the trail flag for that kind is off, creation gives null, or an exception is
     * thrown (logged through EonLog). Kinds other than KIND_ORB and KIND_GUARD skip both flag
     * checks.
     */
    public static EonEcho spawn(Level l, double x, double y, double z, float yaw, int kind) {
        try {
            if (!(l instanceof ServerLevel)) {
                return null;
            }
            if (EonEchoContent.TYPE == null) {
                return null;
            }
            if (kind == KIND_GUARD && !EonEchoContent.GUARD_TRAIL_ON) {
                return null;
            }
            if (kind == KIND_ORB && !EonEchoContent.ORB_TRAIL_ON) {
                return null;
            }
            EonEcho e = EonEchoContent.TYPE.m_20615_(l);
            if (e == null) {
                return null;
            }
            // Position and kind are set before the entity is handed to l.m_7967_, so it is added
            // with these values and not the KIND_ORB default from m_8097_.
            e.m_7678_(x, y, z, yaw, 0.0F);
            e.f_19804_.m_135381_(EON_KIND, kind);
            l.m_7967_(e);
            return e;
        } catch (Exception ignored) {
            EonLog.swallow("EonEcho#2", ignored);
            return null;
        }
    }

    /**
     * Falls back to KIND_ORB if reading the synced value throws, so saving and the animation
     * predicate still get a usable kind.
     */
    public int eonKind205() {
        try {
            return this.f_19804_.m_135370_(EON_KIND);
        } catch (Exception t) {
            EonLog.swallow("EonEcho#1", t);
            return KIND_ORB;
        }
    }

    protected void m_8097_() {
        this.f_19804_.m_135372_(EON_KIND, KIND_ORB);
    }

    protected void m_7378_(CompoundTag t) {
        this.f_19804_.m_135381_(EON_KIND, t.m_128451_("EonKind205"));
    }

    protected void m_7380_(CompoundTag t) {
        t.m_128405_("EonKind205", this.eonKind205());
    }

    public boolean m_6087_() {
        return false;
    }

    /**
     * 16384.0 equals 128 * 128; any d at or above it returns false.
     */
    public boolean m_6783_(double d) {
        return d < 16384.0D;
    }

    public void m_8119_() {
        super.m_8119_();
        // Removal happens only where m_5776_ is false; with LIFE at 10, the first tick to pass the
        // check is when f_19797_ reaches 11.
        if (!this.m_9236_().m_5776_() && this.f_19797_ > LIFE) {
            this.m_146870_();
        }
    }

    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.eonCache;
    }

    public void registerControllers(AnimatableManager.ControllerRegistrar c) {
        c.add(new AnimationController[] {
                new AnimationController(this, "main", 0, this::eonPred)
        });
    }

    /**
     * Predicate for the "main" controller: KIND_GUARD loops spin_attack, any other kind loops
     * move, and CONTINUE keeps the controller playing.
     */
    private PlayState eonPred(AnimationState<EonEcho> st) {
        if (this.eonKind205() == KIND_GUARD) {
            st.getController().setAnimation(A_SPIN);
        } else {
            st.getController().setAnimation(A_MOVE);
        }
        return PlayState.CONTINUE;
    }
}
