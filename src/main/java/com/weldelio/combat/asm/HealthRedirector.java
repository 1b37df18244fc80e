/*
 * Rewrites the bytecode of one class in place so that virtual calls to LivingEntity health methods
 * become static calls on the bridge class Vb1, using the names and descriptors from EonAsmNames.
 * rewrite walks every instruction of every method and changes matching call sites. For getHealth
 * it also pushes the caller's class name as an extra argument. Health reads are redirected in
 * every class that passes skipClass, but setHealth only in classes outside net/minecraft/ and
 * net/minecraftforge/. Atomic counters shared across loading threads record sites and classes
 * changed, and EonDebugCommand reads them.
 */
package com.weldelio.combat.asm;

import java.util.concurrent.atomic.AtomicLong;

import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.LdcInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 扫描 MethodNode 的指令流，把所有 LivingEntity.getHealth()/getMaxHealth()/isDeadOrDying()
 * 虚调用，静态化指向 Vb1.getHealth(Object,String)F / getMaxHealth(Object)F /
 * isDeadOrDying(Object)Z；并在 getHealth 前插 LDC「调用点所在类名」。
 * 非引擎类里的 setHealth(F)V 也改道到 Vb1.setHealth(Object,F)V。
 *
 * 注意：插指令会拉高方法 max stack，插过 LDC 的方法 max stack +2。
 *
 * 行为：
 *   INVOKEVIRTUAL net/minecraft/world/entity/LivingEntity.getHealth ()F →
 *     LDC <owner>;  INVOKESTATIC com/weldelio/util/vx/Vb1.getHealth (Object,String)F
 *   INVOKEVIRTUAL net/minecraft/world/entity/LivingEntity.getMaxHealth ()F →
 *     INVOKESTATIC com/weldelio/util/vx/Vb1.getMaxHealth (Object)F
 *   INVOKEVIRTUAL net/minecraft/world/entity/LivingEntity.isDeadOrDying ()Z →
 *     INVOKESTATIC com/weldelio/util/vx/Vb1.isDeadOrDying (Object)Z
 *   INVOKEVIRTUAL net/minecraft/world/entity/LivingEntity.setHealth (F)V（仅非引擎类） →
 *     INVOKESTATIC com/weldelio/util/vx/Vb1.setHealth (Object,F)V
 *
 * 跳过类：
 *   - EoN 自身（包开头 com/weldelio/）
 *   - spongepowered mixin 包
 *   - asm 自己（避免递归）
 *   - slf4j、com/google
 *   - 类名含 /client/ 客户端专属类
 */
public final class HealthRedirector {

    private static final Logger LOGGER = LoggerFactory.getLogger("EoN-ASM");

    /** 启用/统计。 */
    private static final AtomicLong COUNT = new AtomicLong();
    /**
     * Counts classes with at least one redirected site, not every class inspected.
     */
    private static final AtomicLong CLASSES = new AtomicLong();
    /** 被改写的第三方类（非 net/minecraft|net/minecraftforge 引擎）数量 */
    private static final AtomicLong FOREIGN = new AtomicLong();

    /**
     * Totals for the whole process; they are never reset.
     */
    public static long count() { return COUNT.get(); }
    public static long classes() { return CLASSES.get(); }
    public static long foreign() { return FOREIGN.get(); }

    private HealthRedirector() {}

    /** 不重写的类名前缀（不被 EoN 触达）。 */
    static boolean skipClass(String internalName) {
        // A class with no name is treated as one to leave alone.
        if (internalName == null) return true;
        if (internalName.startsWith("com/weldelio/")) return true;
        if (internalName.startsWith("org/spongepowered/")) return true;
        if (internalName.startsWith("org/objectweb/asm/")) return true;
        if (internalName.startsWith("org/slf4j/")) return true;
        if (internalName.startsWith("com/google/")) return true;
        if (internalName.startsWith("net/minecraft/client/")) return true;
        // Covers any client package segment, for example "org/example/client/Gui".
        if (internalName.indexOf("/client/") >= 0) return true;
        return false;
    }

    /** 引擎本体（net/minecraft 原版 + net/minecraftforge FML/Forge）。 */
    private static boolean engineClass(String internalName) {
        // Decides whether setHealth calls in this class are redirected.
        return internalName.startsWith("net/minecraft/")
                || internalName.startsWith("net/minecraftforge/");
    }

    /**
     * 对 ClassNode 就地改写。返回 true 表示确实改了字节码。
     * 调用方（EonLaunchPlugin）已保证 phase=AFTER + 非 isEmpty 的类。
     */
    public static boolean rewrite(ClassNode cn) {
        // Nothing to scan, so the class is reported as unchanged.
        if (cn == null || cn.name == null || cn.methods == null || cn.methods.isEmpty()) return false;
        if (skipClass(cn.name)) return false;
        // Computed once per class, because setHealth handling and the foreign counter both depend
        // on it.
        final boolean engine = engineClass(cn.name);

        int hits = 0;
        for (MethodNode mn : cn.methods) {
            // Methods with no instruction list are skipped.
            if (mn.instructions == null) continue;
            int local = 0;
            // Inserting before the current node does not disturb the walk, since it goes on from
            // mi's next node, which is unchanged.
            for (AbstractInsnNode insn = mn.instructions.getFirst(); insn != null; insn = insn.getNext()) {
                if (!(insn instanceof MethodInsnNode mi)) continue;
                if (mi.getOpcode() != Opcodes.INVOKEVIRTUAL) continue;
                // Only call sites whose owner is exactly LivingEntity match; calls recorded
                // against other owners stay as they are.
                if (!EonAsmNames.OWNER_LIVING.equals(mi.owner)) continue;

                String n = mi.name;
                String d = mi.desc;

                // The descriptor check keeps any other method with the same name but different
                // parameters from matching.
                if (EonAsmNames.GET_HEALTH.contains(n) && "()F".equals(d)) {
                    // 改指令
                    mi.setOpcode(Opcodes.INVOKESTATIC);
                    // The receiver already on the stack is not moved and becomes the static
                    // method's Object argument.
                    mi.owner = EonAsmNames.BRIDGE;
                    mi.name = EonAsmNames.M_GET_HEALTH;
                    mi.desc = EonAsmNames.D_GET_HEALTH;
                    mi.itf = false;
                    // 在前面插 LDC 调用点所在类名
                    InsnList ins = new InsnList();
                    // The class's internal name, for example "com/example/Foo", goes on the stack
                    // after the receiver, in the (Object,String) order the bridge expects.
                    ins.add(new LdcInsnNode(cn.name));
                    mn.instructions.insertBefore(mi, ins);
                    // Only getHealth inserts an instruction, so only it needs a larger stack.
                    local++;
                    hits++;
                } else if (EonAsmNames.GET_MAX_HEALTH.contains(n) && "()F".equals(d)) {
                    // No extra argument here, so the stack depth does not change.
                    mi.setOpcode(Opcodes.INVOKESTATIC);
                    mi.owner = EonAsmNames.BRIDGE;
                    mi.name = EonAsmNames.M_GET_MAX_HEALTH;
                    mi.desc = EonAsmNames.D_GET_MAX_HEALTH;
                    mi.itf = false;
                    hits++;
                } else if (EonAsmNames.IS_DEAD_OR_DYING.contains(n) && "()Z".equals(d)) {
                    mi.setOpcode(Opcodes.INVOKESTATIC);
                    mi.owner = EonAsmNames.BRIDGE;
                    mi.name = EonAsmNames.M_IS_DEAD_OR_DYING;
                    mi.desc = EonAsmNames.D_IS_DEAD_OR_DYING;
                    mi.itf = false;
                    hits++;
                } else if (!engine && EonAsmNames.SET_HEALTH.contains(n) && "(F)V".equals(d)) {
                    // setHealth 只在第三方类里改道，引擎类保持原样
                    mi.setOpcode(Opcodes.INVOKESTATIC);
                    // The float argument stays on top of the receiver, matching the (Object,F)
                    // order.
                    mi.owner = EonAsmNames.BRIDGE;
                    mi.name = EonAsmNames.M_SET_HEALTH;
                    mi.desc = EonAsmNames.D_SET_HEALTH;
                    mi.itf = false;
                    hits++;
                }
            }
            // Added once per method, however many sites it has. Each pushed string is consumed by
            // the call right after it, so the peak depth rises by only one.
            if (local > 0) {
                // 每插 1 条 LDC 我们加 +1 stack；为安全起见整体 +2
                mn.maxStack += 2;
            }
        }
        // Classes with no matching site leave all counters unchanged and return false.
        if (hits > 0) {
            COUNT.addAndGet(hits);
            // The value after incrementing drives the log limit below, and each class gets a
            // distinct number even when classes load in parallel.
            long c = CLASSES.incrementAndGet();
            if (!engine) FOREIGN.incrementAndGet();
            // Counting still goes on after the first 40 classes; only the log lines stop.
            if (c <= 40) { // 只记录前 40 个类
                LOGGER.info("[asm] redirect {} site(s) in {}{}", hits, cn.name,
                        engine ? "" : " (foreign mod)");
            }
            return true;
        }
        return false;
    }
}
