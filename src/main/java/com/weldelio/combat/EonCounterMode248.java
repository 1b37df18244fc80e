package com.weldelio.combat;

import com.weldelio.util.EonDiagLog;
import com.weldelio.util.EonLog;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.time.LocalTime;
import java.util.Locale;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Counter Mode (toggleable, default OFF). Config-driven; OFF = zero damage change.
 *
 * Rules (Radiance damage itself is never modified):
 *  - Counter ON - void attacks non-void: physical/non-true damage is reduced by
 * COUNTER_MODE_REDUCTION_PHYSICAL; true damage is reduced by
 * COUNTER_MODE_REDUCTION_TRUE through mulTrue.
 *  - Counter ON - non-void attacks void: extra Radiance damage scaled by
 * COUNTER_MODE_RADIANCE.
 *
 * Source entity via DamageSource.m_7639_. Writes logs/eon_counter248.log only
 * when diagnostic logging is enabled. Config cached 1s.
 */
@Mod.EventBusSubscriber(modid = "echo_of_nothingness", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class EonCounterMode248 {

    public static final String EONM248 = "EONM248COUNTER";
    private EonCounterMode248() {}

    private static boolean logged = false;
    private static boolean lastEn = false;

    private static long next248 = 0L;
    private static boolean en248 = false;
    /**
     * These defaults hold until the config supplies a number. Each value stays within 0..1 through
     * clamp.
     */
    private static float redPhys = 0.50f, redTrue = 0.25f, radPct248 = 0.50f;
    private static boolean inRad = false; // Radiance-counter re-entrancy guard

    private static void dbg(String s) {
        try {
            if (!EonDiagLog.enabled()) return;
            File f = new File("logs/eon_counter248.log");
            File p = f.getParentFile();
            if (p != null && !p.exists()) p.mkdirs();
            Files.write(f.toPath(),
                ("[" + LocalTime.now() + "] " + s + System.lineSeparator()).getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        }
        catch (Exception ignored) {
            EonLog.swallow("EonCounterMode248#4", ignored);
        }
    }

    private static Object cfg(String name) {
        try {
            // The lookup runs by name on every call. A missing class, field or get() method gives
            // null, and the caller then keeps its previous value.
            Class<?> c = Class.forName("com.weldelio.EchoConfig");
            Field f = c.getField(name);
            Object v = f.get(null);
            if (v == null) return null;
            Method m = v.getClass().getMethod("get");
            return m.invoke(v);
        } catch (Exception t) {
            EonLog.swallow("EonCounterMode248#3", t);
            return null;
        }
    }

    private static float clamp(float f) {
        // Keeping every reduction in 0..1 keeps the multiplier 1 - reduction between 0 and 1.
        return f < 0f ? 0f : (f > 1f ? 1f : f);
    }

    // runtime override - null = use config
    private static Boolean RUNTIME = null;

    public static void setRuntime570(Boolean v) {
        RUNTIME = v;
        refresh248();
    }

    public static Boolean runtime() {
        return RUNTIME;
    }

    public static void refresh248() {
        long now = System.currentTimeMillis();
        // The config is read at most once per 1000 ms. Calls in between reuse the cached values.
        if (now < next248) return;
        next248 = now + 1000L;
        Object b = cfg("COUNTER_MODE_ENABLED");
        if (b instanceof Boolean) en248 = (Boolean) b;
        // runtime override wins over config
        if (RUNTIME != null) en248 = RUNTIME;
        Object p = cfg("COUNTER_MODE_REDUCTION_PHYSICAL");
        if (p instanceof Number) redPhys = clamp(((Number) p).floatValue());
        Object t = cfg("COUNTER_MODE_REDUCTION_TRUE");
        if (t instanceof Number) redTrue = clamp(((Number) t).floatValue());
        Object r = cfg("COUNTER_MODE_RADIANCE");
        if (r instanceof Number) radPct248 = clamp(((Number) r).floatValue());
        // log only once at start and on each toggle
        if (!logged || en248 != lastEn) {
            logged = true;
            lastEn = en248;
            dbg(
                "counter enabled=" + en248 + " physRed=" + redPhys + " trueRed=" + redTrue + " radiance=" + radPct248);
        }
    }

    public static boolean enabled248() {
        // The runtime override is returned directly, without waiting for the throttled refresh.
        if (RUNTIME != null) return RUNTIME;
        refresh248();
        return en248;
    }

    public static float radiancePct() {
        refresh248();
        return radPct248;
    }

    public static Entity srcEntity(DamageSource s) {
        try {
            return s == null ? null : s.m_7639_();
        } catch (Exception t) {
            EonLog.swallow("EonCounterMode248#2", t);
            return null;
        }
    }

    private static boolean isTrue(DamageSource s) {
        try {
            String id = s.m_19385_();
            // True damage is recognised only by "true" appearing in the source id, in any case. A
            // failure counts as not true.
            return id != null && id.toLowerCase(Locale.ROOT).contains("true");
        } catch (Exception t) {
            EonLog.swallow("EonCounterMode248#1", t);
            return false;
        }
    }

    /** Scales true damage dealt by a void attacker to a non-void target by the
     * true-damage reduction. Returns amount unchanged if counter OFF,
     * amount<=0, target/source missing, or anything fails - never throws. */
    public static float mulTrue(float amount, LivingEntity target, Entity source) {
        try {
            refresh248();
            if (!en248) return amount;
            if (amount <= 0f || target == null || source == null) return amount;
            if (VoidCreature.isVoid(target)) return amount; // target must not be a Void
            if (!VoidCreature.isVoid(source)) return amount; // attacker must be a Void
            // Example: a true reduction of 0.25 turns 8 damage into 6.
            float m = 1f - redTrue;
            if (m < 0f) m = 0f;
            return amount * m;
        } catch (Throwable t) {
            return amount; // ANY failure -> affect nothing.
        }
    }

    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onDamage248(LivingDamageEvent ev) {
        if (ev.isCanceled()) return;
        refresh248();
        if (!en248) return; // OFF -> absolutely zero change
        LivingEntity ent = ev.getEntity();
        if (ent == null || ent.m_9236_().m_5776_()) return;
        DamageSource src = ev.getSource();
        if (RadianceDamage.isRadiance(src)) return; // never touch Radiance path
        Entity attacker = srcEntity(src);
        boolean targetVoid = VoidCreature.isVoid(ent);
        if (targetVoid) {
            // non-void attacks void -> extra Radiance damage scaled by the knob. Guard
            // re-entry.
            if (inRad) return;
            if (attacker instanceof LivingEntity && !VoidCreature.isVoid(attacker)) {
                // Example: with a radiance knob of 0.5, a 10-point hit adds 5 Radiance damage. The
                // original hit is left unchanged.
                float extra = ev.getAmount() * radPct248;
                if (extra > 0f) {
                    // The flag is set before apply, so any damage event that apply raises on this
                    // target returns early instead of adding more Radiance. The finally block
                    // clears it even if apply throws.
                    inRad = true;
                    try {
                        RadianceDamage.apply(ent, extra, attacker);
                    } finally {
                        inRad = false;
                    }
                }
            }
        } else if (attacker != null && VoidCreature.isVoid(attacker)) {
            // void attacks non-void -> reduce physical damage by its knob.
            if (isTrue(src)) return; // true damage is left to mulTrue
            // Example: a physical reduction of 0.5 cuts a 10-point hit to 5.
            float m = 1f - redPhys;
            if (m < 0f) m = 0f;
            ev.setAmount(ev.getAmount() * m);
        }
    }
}
