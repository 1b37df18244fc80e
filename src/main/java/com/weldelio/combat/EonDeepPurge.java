/*
 * Removes lingering references to one entity from server-side structures by reflection. scrub
 * starts from three roots: the section manager field of the ServerLevel, the level itself and its
 * chunk source. clean walks instance fields and hands maps to cleanMap and collections to
 * cleanColl, which call back into clean for nested values. The walk is bounded by a depth counter
 * for plain objects, a container counter cd for map and collection nesting, a node budget, and an
 * identity-based seen set that stops cycles. Entries are judged by hit, and plain objects are
 * reflected into only when their class lies in a SAFE package.
 */
package com.weldelio.combat;

import com.weldelio.util.EonLog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

/**
 * 深层引用清洗。在区段管理器 / 关卡 / 区块源中有界下探，清掉对目标实体的引用：
 * 集合按身份移除；Map 按「值==自身」「UUID 键相同」「Integer/Long 键相同且值像实体」移除条目。
 * 仅在服务端生效，有命中时记一条 debug 日志。
 */
public final class EonDeepPurge {
    private EonDeepPurge() {}

    /** 只下探进这些包里的类。 */
    private static final String[] SAFE = {
            "net.minecraft.world.level.entity.",
            "net.minecraft.server.level.",
            "net.minecraft.world.level.chunk."
    };
    /**
     * Visit budget for one root walk; clean stops once nodes exceeds it.
     */
    private static final int MAX_NODES = 4000;

    /** 单次清洗上下文：目标实体 + 预计算身份 + 已访问集合 + 节点计数。 */
    private static final class Ctx {
        final Entity self;
        final java.util.UUID id;
        final int nid;
        final Set<Object> seen = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
        int nodes;
        int hits;
        /**
         * UUID and numeric id are read once here, so every hit check compares against fixed
         * values.
         */
        Ctx(Entity e) { this.self = e; this.id = e.m_20148_(); this.nid = e.m_19879_(); }
    }

    /** 扫描并清掉一个实体的所有深层引用。返回命中条目数（0=干净）。 */
    public static int scrub(Entity e) {
        // Returns 0 without touching anything for a null entity, a null level, a level whose
        // m_5776_ is true, or a level that is not a ServerLevel.
        if (e == null || e.m_9236_() == null || e.m_9236_().m_5776_()) return 0;
        if (!(e.m_9236_() instanceof ServerLevel sl)) return 0;
        int hits = 0;
        // The manager root gets the deepest budget (depth 5, cd 3), while the level and chunk
        // source get depth 3, cd 2. Each root has its own Ctx, so an object reachable from two
        // roots is walked twice and the node limit applies per root. A failure in one root is
        // logged and the remaining roots still run.
        try { hits += clean(firstFieldOfType(sl,
                "net.minecraft.world.level.entity.PersistentEntitySectionManager"), 5, 3, new Ctx(e)); }
        catch (Throwable ig) { EonLog.swallow("EonDeepPurge#mgr", ig); }
        try { hits += clean(sl, 3, 2, new Ctx(e)); } catch (Throwable ig) { EonLog.swallow("EonDeepPurge#level", ig); }
        try { hits += clean(sl.m_7726_(), 3, 2, new Ctx(e)); } catch (Throwable ig) { EonLog.swallow("EonDeepPurge#chunk", ig); }
        if (hits > 0) EonLog.debug("EoN", "[deep2] purge " + e.getClass().getSimpleName() + " refs=" + hits + " id=" + e.m_19879_());
        return hits;
    }

    /** 有界下探。字段值非 Map/Collection 时仅当深度允许才下探。 */
    private static int clean(Object node, int depth, int cd, Ctx ctx) {
        // The node counter rises before the seen check, so repeat visits also consume budget.
        if (node == null || depth < 0 || ctx.nodes > MAX_NODES) return 0;
        ctx.nodes++;
        if (!ctx.seen.add(node)) return 0;
        // Containers are handled before the package check, so a HashMap or ArrayList is walked
        // even though its class is outside SAFE.
        if (node instanceof Map<?, ?> m) return cleanMap(m, depth, cd, ctx);
        if (node instanceof Collection<?> c) return cleanColl(c, depth, cd, ctx);
        if (!safe(node.getClass())) return 0;
        int hits = 0;
        // Walks the class chain up to Object so that inherited private fields are read too.
        for (Class<?> k = node.getClass(); k != null && k != Object.class; k = k.getSuperclass()) {
            Field[] fs; try { fs = k.getDeclaredFields(); } catch (Throwable ig) { continue; }
            for (Field f : fs) {
                if (Modifier.isStatic(f.getModifiers()) || f.getType().isPrimitive()) continue;
                Object v; try { f.setAccessible(true); v = f.get(node); } catch (Throwable ig) { continue; }
                if (v == null) continue;
                try {
                    // Map and Collection values keep the same depth because entering a container
                    // costs cd instead; any other value costs one depth level and must be in a
                    // SAFE package.
                    if (v instanceof Map || v instanceof Collection) hits += clean(v, depth, cd, ctx);
                    else if (depth > 0 && safe(v.getClass())) hits += clean(v, depth - 1, cd, ctx);
                } catch (Throwable ig) { EonLog.swallow("EonDeepPurge#walk", ig); }
            }
        }
        return hits;
    }

    /** Map：拷快照后移除命中的键；cd>0 时向下递归值。 */
    private static int cleanMap(Map<?, ?> m, int depth, int cd, Ctx ctx) {
        int hits = 0;
        ArrayList<Map.Entry<?, ?>> snap;
        // Copying the entries first lets remove run inside the loop without disturbing the live
        // iterator; if the copy itself throws, the map is skipped entirely.
        try { snap = new ArrayList<Map.Entry<?, ?>>(m.entrySet()); } catch (Throwable ig) { return 0; }
        for (Map.Entry<?, ?> en : snap) {
            Object k = en.getKey(); Object v = en.getValue();
            if (!hit(k, v, ctx)) continue;
            try { m.remove(k); hits++; ctx.hits++; }
            catch (Throwable ig) { EonLog.swallow("EonDeepPurge#remove", ig); }
        }
        if (cd <= 0) return hits;
        // Recursion walks the snapshot, so values of entries removed above are still visited.
        // Example: a map reached with depth 5, cd 3 passes depth 4, cd 2 to its values; after
        // three container levels cd is 0 and no further values are entered.
        for (Map.Entry<?, ?> en : snap) {
            Object v = en.getValue(); if (v == null) continue;
            try {
                if (v instanceof Map || v instanceof Collection) hits += clean(v, depth - 1, cd - 1, ctx);
                else if (depth > 0 && safe(v.getClass())) hits += clean(v, depth - 1, cd - 1, ctx);
            } catch (Throwable ig) { EonLog.swallow("EonDeepPurge#mapVal", ig); }
        }
        return hits;
    }

    /** 集合：按身份移除自身；cd>0 时递归元素。 */
    @SuppressWarnings("unchecked")
    private static int cleanColl(Collection<?> c, int depth, int cd, Ctx ctx) {
        int hits = 0;
        // Collection.remove matches by equals and drops a single element. If it throws, the
        // iterator fallback removes every element identical to the target.
        try { if (((Collection<Object>) (Collection<?>) c).remove(ctx.self)) { hits++; ctx.hits++; } }
        catch (Throwable ig) {
            try {
                Iterator<?> it = c.iterator();
                while (it.hasNext()) { if (it.next() == ctx.self) { it.remove(); hits++; ctx.hits++; } }
            } catch (Throwable again) { EonLog.swallow("EonDeepPurge#coll", again); }
        }
        if (cd <= 0) return hits;
        ArrayList<Object> snap;
        try { snap = new ArrayList<Object>(c); } catch (Throwable ig) { return hits; }
        for (Object o : snap) {
            if (o == null) continue;
            try {
                if (o instanceof Map || o instanceof Collection) hits += clean(o, depth - 1, cd - 1, ctx);
                else if (depth > 0 && safe(o.getClass())) hits += clean(o, depth - 1, cd - 1, ctx);
            } catch (Throwable ig) { EonLog.swallow("EonDeepPurge#collVal", ig); }
        }
        return hits;
    }

    /** 命中判定：值==自身 / UUID键相同 / Integer|Long键相同(且值像实体)。 */
    private static boolean hit(Object k, Object v, Ctx ctx) {
        // Example with id 42: an Integer key 42 with a null or Entity value is a hit, but an
        // Integer key 42 mapped to a String is not. An entry whose value is the entity itself hits
        // whatever its key. Long keys are compared with the int id after widening.
        if (v == ctx.self) return true;
        if (k instanceof java.util.UUID u) return u.equals(ctx.id);
        if (k instanceof Integer i) return i == ctx.nid && entityish(v);
        if (k instanceof Long l) return l == ctx.nid && entityish(v);
        return false;
    }

    /**
     * Null counts as entity-like, so a numeric-id key mapped to null is removed.
     */
    private static boolean entityish(Object v) {
        if (v == null) return true;
        if (v instanceof Entity) return true;
        String n = v.getClass().getName();
        return n.startsWith("net.minecraft.server.level.ChunkMap$");
    }

    private static boolean safe(Class<?> c) {
        String n = c.getName();
        for (String p : SAFE) if (n.startsWith(p)) return true;
        return false;
    }

    /**
     * Matches the declared field type by exact class name, so a field declared as a subclass or
     * interface is not found. Returns the first readable non-static match, walking from the
     * concrete class upward, or null.
     */
    private static Object firstFieldOfType(Object owner, String typeName) {
        if (owner == null) return null;
        for (Class<?> c = owner.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers())) continue;
                if (typeName.equals(f.getType().getName())) {
                    try { f.setAccessible(true); return f.get(owner); }
                    catch (Throwable ig) { EonLog.swallow("EonDeepPurge#field", ig); }
                }
            }
        }
        return null;
    }
}
