/*
 * Beneficial mob effect. On the server, every 20 ticks it makes mobs within 64 blocks drop their
 * hostility toward the holder by passing each mob to ConcealmentEvents.clearHatredTo. Static
 * helpers find the registered instance lazily and recognise the effect by reference, by registry
 * key, or by a description id ending in "concealment". getInstance and has are built on that
 * check, and clearOwnHatred wipes a Mob holder's own targeting state.
 */
package com.weldelio.effect;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * <h3>隐匿效果</h3>
 *
 * <p>持有者周围 64 格内生物对其的仇恨会被清除，且无法再将其设为目标
 * （见 {@link ConcealmentEvents}）。</p>
 *
 * <p>效果由 {@link EonConcealmentRegistry} 在 RegisterEvent 中注册；
 * 判定时用实例引用 / ResourceLocation / descriptionId 多重命中。</p>
 */
public class ConcealmentEffect extends MobEffect {

    public static final ResourceLocation ID =
            new ResourceLocation("echo_of_nothingness", "concealment");

    public ConcealmentEffect() {
        super(MobEffectCategory.BENEFICIAL, 0);
    }

    /** 缓存：注册完成后取到的 MobEffect 实例，避免反复查 Registry。 */
    private static MobEffect CACHED;

    /** Registry 取已注册的隐匿效果（惰性，注册前返回 null）。 */
    public static MobEffect get() {
        MobEffect e = CACHED;
        if (e == null) {
            e = ForgeRegistries.MOB_EFFECTS.getValue(ID);
            // Only a non-null result is cached, so calls made before registration keep retrying
            // the lookup.
            if (e != null) CACHED = e;
        }
        return e;
    }

    /** 判定一个 MobEffect 是否为本隐匿（实例引用、ResourceLocation 或 descriptionId 命中）。 */
    public static boolean isConcealment(MobEffect effect) {
        if (effect == null) return false;
        MobEffect mine = get();
        // The checks run from cheapest to loosest. The last one accepts any effect whose
        // m_19481_() ends with "concealment", whatever its namespace.
        if (mine != null && effect == mine) return true;
        ResourceLocation key = ForgeRegistries.MOB_EFFECTS.getKey(effect);
        if (key != null && ID.equals(key)) return true;
        String d = effect.m_19481_();
        if (d != null && d.endsWith("concealment")) return true;
        return false;
    }

    /** 取实体身上的本隐匿实例，无则 null。 */
    public static MobEffectInstance getInstance(LivingEntity le) {
        if (le == null) return null;
        MobEffect e = get();
        if (e != null) {
            // The direct lookup comes first. The scan over m_21220_() below catches instances
            // whose effect object is not the cached one but still passes isConcealment.
            MobEffectInstance inst = le.m_21124_(e);
            if (inst != null) return inst;
        }
        for (MobEffectInstance inst : le.m_21220_()) {
            if (isConcealment(inst.m_19544_())) return inst;
        }
        return null;
    }

    /** 实体当前是否带本隐匿。 */
    public static boolean has(LivingEntity le) {
        return getInstance(le) != null;
    }

    /**
     * 按 amplifier 求隐匿可见半径：48 / lvl，lvl = amplifier + 1，至少按 1 计。
     */
    public static double visibleRadius(int amplifier) {
        // Example: amplifier 0 gives 48.0 and amplifier 2 gives 16.0. A negative amplifier such as
        // -5 is treated as level 1, giving 48.0.
        int lvl = amplifier + 1;
        if (lvl < 1) lvl = 1;
        return 48.0 / lvl;
    }

    /** 服务端每 20 tick 清除周围 64 格内生物对持有者的仇恨。 */
    public void m_6742_(LivingEntity entity, int amplifier) {
        if (entity == null || entity.m_9236_().m_5776_()) return;
        if (!(entity.m_9236_() instanceof ServerLevel sl)) return;

        // The sweep runs only on ticks where f_19797_ is a multiple of 20. The search box is the
        // holder's bounds grown by 64 on every axis.
        if ((entity.f_19797_ % 20) == 0) {
            AABB box = entity.m_20191_().m_82400_(64.0);
            for (Mob m : sl.m_45976_(Mob.class, box)) {
                ConcealmentEvents.clearHatredTo(m, entity);
            }
        }
    }

    /** 每 tick 都调用 applyEffectTick（频率由其内部控制）。 */
    public boolean m_6584_(int duration, int amplifier) {
        return true;
    }

    /** 若持有者本身是 Mob，清空其目标与仇恨状态。 */
    public static void clearOwnHatred(LivingEntity le) {
        if (le instanceof Mob m) {
            // Every reference is cleared unconditionally, unlike clearHatredTo, which clears only
            // references pointing at one given entity.
            m.m_6710_(null);
            m.m_6703_(null);
            m.m_21335_(null);
            if (m instanceof NeutralMob nm) {
                nm.m_6925_(null);
                nm.m_7870_(0);
            }
        }
    }
}
