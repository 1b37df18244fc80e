package com.weldelio.combat;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.LivingEntity;

/**
 * Reads and writes the synched health value of a living entity directly through
 * {@link SynchedEntityData} by reflection. Returns -1 / false when nothing can be resolved.
 */
public final class ForceHealth {

	private ForceHealth() {}

	private static volatile boolean scanTried = false;
	private static java.lang.reflect.Field dataField;
	private static java.lang.reflect.Method methodGet;
	private static java.lang.reflect.Method methodSet;
	private static EntityDataAccessor<Float> resolved;  // null = health accessor not resolved yet
	/** Static EntityDataAccessor fields of LivingEntity, used when DATA_HEALTH_ID is not found. */
	private static final List<EntityDataAccessor<?>> CANDIDATES = new ArrayList<>();
	/** All set-like methods of SynchedEntityData found by signature. */
	private static final List<java.lang.reflect.Method> SET_CANDIDATES = new ArrayList<>();

	private static synchronized void ensureScan() {
		if (scanTried) return;
		// Set first, so a scan that fails midway is never retried. Callers then get -1 or false
		// for the rest of the run.
		scanTried = true;
		// 1) the SynchedEntityData instance field of Entity
		dataField = findInstanceField(net.minecraft.world.entity.Entity.class, SynchedEntityData.class);
		if (dataField == null) {
			try {
				dataField = net.minecraft.world.entity.Entity.class.getDeclaredField("entityData");
				dataField.setAccessible(true);
			} catch (Exception ignored) { com.weldelio.util.EonLog.swallow("ForceHealth#13", ignored); }
		}
		if (dataField == null) {
			com.weldelio.util.EonLog.debug("ForceHealth", "[EoN-Vz9] ForceHealth 降级：未定位 entityData 字段");
			return;   // methodGet/methodSet stay unresolved -> read/write return -1/false
		}
		// 2) get(EntityDataAccessor), set(EntityDataAccessor, Object)
		methodGet = findDeclared(SynchedEntityData.class, "get", EntityDataAccessor.class);
		methodSet = findDeclared(SynchedEntityData.class, "set", EntityDataAccessor.class, Object.class);
		if (methodGet == null) {
			// Takes the first declared method with one accessor parameter that returns Object.
			for (java.lang.reflect.Method m : SynchedEntityData.class.getDeclaredMethods()) {
				Class<?>[] ps = m.getParameterTypes();
				if (ps.length == 1 && ps[0] == EntityDataAccessor.class && m.getReturnType() == Object.class) {
					makeAccessible(m);
					methodGet = m;   // matched by signature
					break;
				}
			}
		}
		// Keeps every matching setter. tryAdopt goes through them in order and tests the first one
		// that accepts the call.
		if (methodSet == null) {   // match by signature
			for (java.lang.reflect.Method m : SynchedEntityData.class.getDeclaredMethods()) {
				Class<?>[] ps = m.getParameterTypes();
				if (ps.length == 2 && ps[0] == EntityDataAccessor.class && ps[1] == Object.class
						&& m.getReturnType() == void.class) {
					makeAccessible(m);
					SET_CANDIDATES.add(m);
				}
			}
			// Until a probe confirms one, the first candidate serves as the setter.
			if (!SET_CANDIDATES.isEmpty()) methodSet = SET_CANDIDATES.get(0);
		}
		// 3) the health accessor by field name
		try {
			java.lang.reflect.Field hf = net.minecraft.world.entity.LivingEntity.class.getDeclaredField("DATA_HEALTH_ID");
			hf.setAccessible(true);
			Object v = hf.get(null);
			if (v instanceof EntityDataAccessor<?> acc) resolved = cast(acc);
		} catch (Exception ignored) {
			com.weldelio.util.EonLog.swallow("ForceHealth#12", ignored);
		}
		// otherwise collect all static accessors of LivingEntity as candidates
		if (resolved == null) {
			try {
				for (java.lang.reflect.Field f : net.minecraft.world.entity.LivingEntity.class.getDeclaredFields()) {
					if (f.getType() == EntityDataAccessor.class
							&& java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
						try {
							f.setAccessible(true);
							Object v = f.get(null);
							if (v instanceof EntityDataAccessor<?> acc) CANDIDATES.add(acc);
						} catch (Exception ignored) {
							com.weldelio.util.EonLog.swallow("ForceHealth#10", ignored);
						}
					}
				}
			} catch (Exception ignored) { com.weldelio.util.EonLog.swallow("ForceHealth#11", ignored); }
		}
	}

	private static void makeAccessible(java.lang.reflect.Method m) {
		try {
			m.setAccessible(true);
		} catch (Exception ignored) {
			com.weldelio.util.EonLog.swallow("ForceHealth#9", ignored);
		}
	}

	private static java.lang.reflect.Method findDeclared(Class<?> clazz, String name, Class<?>... params) {
		try {
			java.lang.reflect.Method m = clazz.getDeclaredMethod(name, params);
			makeAccessible(m);
			return m;
		} catch (Exception ignored) {
			com.weldelio.util.EonLog.swallow("ForceHealth#8", ignored);
			return null;
		}
	}

	private static java.lang.reflect.Field findInstanceField(Class<?> clazz, Class<?> type) {
		try {
			for (java.lang.reflect.Field f : clazz.getDeclaredFields()) {
				if (f.getType() == type && !java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
					f.setAccessible(true);
					return f;
				}
			}
		} catch (Exception ignored) {
			com.weldelio.util.EonLog.swallow("ForceHealth#7", ignored);
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private static EntityDataAccessor<Float> cast(EntityDataAccessor<?> acc) { return (EntityDataAccessor<Float>) acc; }

	private static SynchedEntityData dataOf(LivingEntity target) {
		try {
			Object o = dataField.get(target);
			return (o instanceof SynchedEntityData s) ? s : null;
		} catch (Exception ignored) { com.weldelio.util.EonLog.swallow("ForceHealth#6", ignored); return null; }
	}

	/** Writes the synched health value; false if it cannot be resolved or written. */
	public static boolean write(LivingEntity target, float value) {
		ensureScan();
		if (dataField == null || methodSet == null) return false;
		SynchedEntityData data = dataOf(target);
		if (data == null) return false;
		EntityDataAccessor<Float> acc = resolve(target, data);
		if (acc == null) return false;
		try {
			methodSet.invoke(data, acc, value);
			return true;
		} catch (Exception ignored) { com.weldelio.util.EonLog.swallow("ForceHealth#5", ignored); return false; }
	}

	/** Reads the synched health value; -1 if it cannot be resolved or read. */
	public static float read(LivingEntity target) {
		ensureScan();
		if (dataField == null || methodGet == null) return -1f;
		SynchedEntityData data = dataOf(target);
		if (data == null) return -1f;
		EntityDataAccessor<Float> acc = resolve(target, data);
		if (acc == null) return -1f;
		try {
			Object v = methodGet.invoke(data, acc);
			return (v instanceof Float f) ? f : -1f;
		} catch (Throwable ignored) {
			return -1f;
		}
	}

	/** The resolved health accessor, or null. */
	public static EntityDataAccessor<Float> accessorOrNull() {
		try { ensureScan(); return resolved; }
		catch (Exception ex) { com.weldelio.util.EonLog.swallow("ForceHealth#4", ex); return null; }
	}

	/** Short description of the reflection state. */
	public static String diag() {
		try {
			ensureScan();
			return "dataField=" + (dataField != null) + " get=" + (methodGet != null) + " set=" + (methodSet != null)
					+ " candidates=" + CANDIDATES.size() + " resolved=" + (resolved != null);
		} catch (Throwable ex) { return "diag-failed"; }
	}

	/**
	 * Finds the health accessor among the candidates: first those whose value matches the shown
	 * health (within 0.001), then any candidate, then via other entities with an unmodified getter.
	 */
	private static synchronized EntityDataAccessor<Float> resolve(LivingEntity target, SynchedEntityData data) {
		// Once resolved, the accessor is reused for every entity.
		if (resolved != null) return resolved;
		if (CANDIDATES.isEmpty()) return null;
		float shown = target.m_21223_();
		for (EntityDataAccessor<?> acc : CANDIDATES) {
			Object v = rawGet(data, acc);
			// First pass keeps values within 0.001 of the shown health: shown 20.0 and stored
			// 20.0004 match.
			if (v instanceof Float f && Math.abs(f - shown) <= 0.001f) {
				if (tryAdopt(target, data, acc)) return resolved;
			}
		}
		// The second pass probes every candidate whatever its value.
		for (EntityDataAccessor<?> acc : CANDIDATES) {
			if (tryAdopt(target, data, acc)) return resolved;
		}
		try {
			// Last resort: look it up through other entities of the level.
			EntityDataAccessor<Float> honest = resolveViaHonest(target);
			if (honest == null) return null;
			resolved = honest;
			return resolved;
		} catch (Throwable ex) { com.weldelio.util.EonLog.swallow("ForceHealth#honest", ex); return null; }
	}

	/**
	 * Resolves the accessor using players, then up to 128 other living entities of the level,
	 * whose health getter is the one declared by LivingEntity.
	 */
	private static EntityDataAccessor<Float> resolveViaHonest(LivingEntity target) {
		if (!(target.m_9236_() instanceof net.minecraft.server.level.ServerLevel sl)) return null;
		String honest = honestGetterName();
		EntityDataAccessor<Float> viaPlayer = resolveViaList(sl.m_6907_(), target, honest);
		if (viaPlayer != null) return viaPlayer;
		int tried = 0;
		for (net.minecraft.world.entity.Entity e : sl.m_142646_().m_142273_()) {
			// The cap of 128 also counts entities that are not living, so fewer living entities
			// may be checked.
			if (++tried > 128) break;
			if (!(e instanceof LivingEntity le) || le == target) continue;
			EntityDataAccessor<Float> acc = adoptHonest(le, honest);
			if (acc != null) return acc;
		}
		return null;
	}

	private static EntityDataAccessor<Float> resolveViaList(Iterable<? extends LivingEntity> list, LivingEntity target, String honest) {
		try {
			for (LivingEntity le : list) {
				if (le == target) continue;
				EntityDataAccessor<Float> acc = adoptHonest(le, honest);
				if (acc != null) return acc;
			}
			return null;
		} catch (Throwable ex) { com.weldelio.util.EonLog.swallow("ForceHealth#list", ex); return null; }
	}

	/** Tries to adopt an accessor through an entity whose getter is not overridden; null if none. */
	private static EntityDataAccessor<Float> adoptHonest(LivingEntity le, String honest) {
		try {
			java.lang.reflect.Method m = le.getClass().getMethod(honest);
			// Only entities using LivingEntity's own health getter are used, so their shown health
			// reflects the stored value.
			if (m.getDeclaringClass() != LivingEntity.class) return null;
		} catch (Throwable ex) { return null; }
		SynchedEntityData d = dataOf(le);
		if (d == null) return null;
		float shown = le.m_21223_();
		for (EntityDataAccessor<?> acc : CANDIDATES) {
			Object v = rawGet(d, acc);
			if (v instanceof Float f && Math.abs(f - shown) <= 0.001f) {
				if (tryAdopt(le, d, acc)) return cast(acc);
			}
		}
		return null;
	}

	private static String honestGetterName() {
		// Uses whichever of the two names LivingEntity declares, trying the first one first.
		for (String n : new String[]{"getHealth", "m_21223_"}) {
			try { LivingEntity.class.getMethod(n); return n; }
			catch (Throwable ex) { com.weldelio.util.EonLog.swallow("ForceHealth#name", ex); }
		}
		return "getHealth";
	}

	/**
	 * Writes a lower probe value through the accessor, checks whether the shown health drops,
	 * then writes the original value back. On success the accessor and setter are adopted.
	 */
	private static boolean tryAdopt(LivingEntity target, SynchedEntityData data, EntityDataAccessor<?> acc) {
		Object v = rawGet(data, acc);
		if (!(v instanceof Float f)) return false;
		float orig = f;
		// The probe is 1 lower for values above 2, otherwise half: 20 gives 19, and 1.5 gives
		// 0.75. Zero or a negative value gives a probe that is not lower, so it is rejected.
		float probe = orig > 2f ? orig - 1f : orig * 0.5f;
		if (probe >= orig) return false;
		// Prefers the setters matched by signature, otherwise the named setter alone.
		java.util.List<Method> pool = !SET_CANDIDATES.isEmpty() ? SET_CANDIDATES
				: (methodSet != null ? java.util.List.of(methodSet) : java.util.List.of());
		if (pool.isEmpty()) return false;
		for (java.lang.reflect.Method m : pool) {
			try { m.invoke(data, acc, probe); }
			catch (Exception t) {
				com.weldelio.util.EonLog.swallow("ForceHealth#3", t);
				continue;
			}
			// Health must drop by more than 0.0005, so a write that was ignored or clamped does
			// not pass.
			boolean ok = target.m_21223_() < orig - 0.0005f;
			// The original value is restored whether or not the probe passed.
			try { m.invoke(data, acc, orig); }
			catch (Exception ignored) { com.weldelio.util.EonLog.swallow("ForceHealth#2", ignored); }
			if (ok) {
				methodSet = m;
				resolved = cast(acc);
				return true;
			}
			// Stops after the first setter that accepted the call; later setters are never tried.
			return false;
		}
		return false;
	}

	private static Object rawGet(SynchedEntityData data, EntityDataAccessor<?> acc) {
		// Without a getter every candidate reads as null, so no accessor can be adopted.
		if (methodGet == null) return null;
		try { return methodGet.invoke(data, acc); }
		catch (Exception ignored) { com.weldelio.util.EonLog.swallow("ForceHealth#1", ignored); return null; }
	}
}
