/*
 * Adds a ModLauncher launch plugin to class loading so that HealthRedirector can rewrite
 * LivingEntity health calls in classes as they load. install() first checks that Vb1 declares the
 * four static targets, then reflectively puts a new instance into the launcher's plugin map. It
 * records the outcome in the static installed and failure fields that EonDebugCommand reports. For
 * each class, handlesClass filters by internal name and asks only for the AFTER phase, and
 * processClassWithFlags hands the node to HealthRedirector.rewrite. Classes that load before
 * install() succeeds are never offered to this plugin.
 */
package com.weldelio.combat.asm;

import cpw.mods.modlauncher.Launcher;
import cpw.mods.modlauncher.serviceapi.ILaunchPluginService;

import java.lang.reflect.Field;
import java.util.EnumSet;
import java.util.Map;

import org.objectweb.asm.Type;
import org.objectweb.asm.tree.ClassNode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * EoN 字节码改道插件（血量收口）。
 *
 * 注册机制：
 *   EonLaunchPlugin.install() 通过反射把本插件 put 进 ModLauncher 的
 *   launchPlugins.plugins 映射。
 *
 * 触发路径：processClassWithFlags(AFTER, node, type, reason)
 *   仅在 AFTER 阶段改写。handlesClass 显式排除 com.weldelio / org.spongepowered /
 *   org.objectweb.asm / org.slf4j / com.google 以及客户端专属类。
 *
 * 引擎 vs 第三方：
 *   - net/minecraft/** + net/minecraftforge/** = 引擎本体 → 仅改 health 读（getHealth/getMaxHealth/
 *     isDeadOrDying）。
 *   - 其它一切（第三方 mod）→ 连 setHealth 一起改到 Vb1.setHealth。
 *     EoN 自家 mod 整体跳过。
 *
 * 禁用开关：-Deon.asm.redirect=false（默认开）。失败回滚：install 错则直接 WARN，
 * 保持原版 getHealth() 行为运行游戏，不会打断玩家。
 */
public final class EonLaunchPlugin implements ILaunchPluginService {

    private static final Logger LOGGER = LoggerFactory.getLogger("EoN-ASM");
    private static final String PLUGIN_NAME = "eon_health_redirect";

    /**
     * Read on every enabled() call, so the property gates both install and each handlesClass
     * decision.
     */
    private static final String PROP = "eon.asm.redirect";
    /**
     * Written only inside the synchronized install(); volatile so that readers without the lock,
     * such as the debug command, see the latest value.
     */
    private static volatile boolean installed = false;
    private static volatile String failure = "";

    /** 系统属性开关；缺省开启。 */
    public static boolean enabled() {
        // Only the exact text "false", in any case, turns the redirect off. For example "FALSE"
        // disables it, while "no", "0" or leaving the property unset keep it on.
        return !"false".equalsIgnoreCase(System.getProperty(PROP, "true"));
    }

    /** 是否成功把 launch plugin 注入 ModLauncher。 */
    public static boolean installed() { return installed; }

    public static String failure() { return failure; }

    /**
     * 把 EonLaunchPlugin 挂到 ModLauncher 的 launchPlugins.plugins 映射。
     * 反射读 Launcher.INSTANCE.launchPlugins (LaunchPluginHandler).plugins 字段。
     */
    public static synchronized boolean install() {
        // Makes repeated calls cheap and keeps a second copy of the plugin from being put into the
        // map.
        if (installed) return true;
        if (!enabled()) {
            failure = "disabled by -D" + PROP + "=false";
            LOGGER.warn("[asm] redirect disabled ({}), health calls stay vanilla", failure);
            return false;
        }
        try {
            // 桥签名自检：核对 Vb1 真有 4 个 static 签名；缺一即放弃改道，游戏按原版血量运行。
            if (!verifyBridge()) {
                failure = "bridge signature mismatch";
                LOGGER.error("[asm] 桥类签名自检失败，已放弃改道（游戏按原版血量运行）：{}", failure);
                return false;
            }

            Object launcher = Launcher.INSTANCE;
            // readField looks the field up only on the object's own runtime class. A missing field
            // throws, and the catch below turns that into a recorded failure.
            Object handler = readField(launcher, "launchPlugins");
            @SuppressWarnings("unchecked")
            Map<String, ILaunchPluginService> plugins = (Map<String, ILaunchPluginService>) readField(handler, "plugins");
            // Keyed by PLUGIN_NAME, so a later put with the same key would replace this entry
            // instead of adding a second one.
            plugins.put(PLUGIN_NAME, new EonLaunchPlugin());
            installed = true;
            failure = "";
            LOGGER.info("[asm] launch plugin '{}' installed via reflection (phase=AFTER)", PLUGIN_NAME);
            return true;
        } catch (Throwable t) {
            // Keeps the exception's simple class name and message for the "fail=" part of /eon
            // asm.
            failure = t.getClass().getSimpleName() + ": " + t.getMessage();
            LOGGER.warn("[asm] install failed, falling back to vanilla reads: {}", failure);
            return false;
        }
    }

    /** 自检 Vb1 桥有我们改道指向的 4 个 static 签名（必须全 ACC_STATIC）。 */
    private static boolean verifyBridge() {
        java.io.InputStream in = null;
        try {
            in = EonLaunchPlugin.class.getResourceAsStream("/com/weldelio/util/vx/Vb1.class");
            // A missing class resource counts as a pass. Only a readable Vb1 that lacks a
            // signature blocks the install.
            if (in == null) { LOGGER.warn("[asm] 自检读不到桥类字节（dev/模块布局不同），跳过校验"); return true; }
            org.objectweb.asm.tree.ClassNode cn = new org.objectweb.asm.tree.ClassNode();
            new org.objectweb.asm.ClassReader(in).accept(cn, org.objectweb.asm.ClassReader.SKIP_CODE
                    | org.objectweb.asm.ClassReader.SKIP_FRAMES);
            // These pairs must match the M_/D_ constants in EonAsmNames, because rewritten call
            // sites use those constants.
            String[][] want = {
                    {"getHealth", "(Ljava/lang/Object;Ljava/lang/String;)F"},
                    {"getMaxHealth", "(Ljava/lang/Object;)F"},
                    {"isDeadOrDying", "(Ljava/lang/Object;)Z"},
                    {"setHealth", "(Ljava/lang/Object;F)V"}
            };
            StringBuilder miss = new StringBuilder();
            for (String[] w : want) {
                boolean ok = false;
                for (org.objectweb.asm.tree.MethodNode mn : cn.methods) {
                    // Name, descriptor and the static flag must all match. An instance method with
                    // the same signature still counts as missing, since the rewritten sites use
                    // INVOKESTATIC.
                    if (w[0].equals(mn.name) && w[1].equals(mn.desc)
                            && (mn.access & org.objectweb.asm.Opcodes.ACC_STATIC) != 0) { ok = true; break; }
                }
                // Collects every missing entry, for example "setHealth(Ljava/lang/Object;F)V ", so
                // a single log line names all gaps.
                if (!ok) miss.append(w[0]).append(w[1]).append(' ');
            }
            if (miss.length() > 0) {
                LOGGER.error("[asm] 桥上缺少改道目标方法: {}", miss);
                return false;
            }
            return true;
        } catch (Throwable t) { LOGGER.warn("[asm] 自检异常（按通过处理）: {}", t.toString()); return true; }
        finally { if (in != null) try { in.close(); } catch (Throwable ignore) {} }
    }

    private static Object readField(Object target, String name) throws Exception {
        // getDeclaredField sees only fields declared on that exact class, not inherited ones.
        Field f = target.getClass().getDeclaredField(name);
        // Needed because the field read here is not reachable through normal access.
        f.setAccessible(true);
        return f.get(target);
    }

    // ---- ILaunchPluginService ----

    @Override
    public String name() { return PLUGIN_NAME; }

    /**
     * 第三方类默认也进入改写。开关 -Deon.asm.foreign=false 可把改写收窄回
     * net/minecraft 与 net/minecraftforge（仅原版+Forge）。
     */
    private static final boolean FOREIGN = !"false".equalsIgnoreCase(System.getProperty("eon.asm.foreign", "true"));

    @Override
    public EnumSet<ILaunchPluginService.Phase> handlesClass(Type classType, boolean isEmpty) {
        // Returning an empty set tells the launcher this plugin takes no phase for the class, so
        // processClassWithFlags is not called for it.
        if (isEmpty || !enabled()) return EnumSet.noneOf(ILaunchPluginService.Phase.class);
        String name = classType.getInternalName(); // e.g. "net/minecraft/world/entity/LivingEntity"
        if (name == null || name.isEmpty()) return EnumSet.noneOf(ILaunchPluginService.Phase.class);
        // EoN 自家、mixin/asm/日志/google 库以及客户端专属类不改写
        if (name.startsWith("com/weldelio/")) return EnumSet.noneOf(ILaunchPluginService.Phase.class);
        if (name.startsWith("org/spongepowered/")) return EnumSet.noneOf(ILaunchPluginService.Phase.class);
        if (name.startsWith("org/objectweb/asm/")) return EnumSet.noneOf(ILaunchPluginService.Phase.class);
        if (name.startsWith("org/slf4j/")) return EnumSet.noneOf(ILaunchPluginService.Phase.class);
        if (name.startsWith("com/google/")) return EnumSet.noneOf(ILaunchPluginService.Phase.class);
        if (name.startsWith("net/minecraft/client/")) return EnumSet.noneOf(ILaunchPluginService.Phase.class);
        // Catches any package segment named client anywhere in the path, for example
        // "com/example/client/Hud". Such classes are skipped whether or not they are under
        // net/minecraft/.
        if (name.indexOf("/client/") >= 0) return EnumSet.noneOf(ILaunchPluginService.Phase.class);
        // FOREIGN is read once when the class initialises, so changing the property later has no
        // effect.
        if (!FOREIGN) {
            // 收窄：仅原版+Forge
            boolean engine = name.startsWith("net/minecraft/") || name.startsWith("net/minecraftforge/");
            if (!engine) return EnumSet.noneOf(ILaunchPluginService.Phase.class);
        }
        // Only the AFTER phase is requested, which matches the phase check in
        // processClassWithFlags.
        return EnumSet.of(ILaunchPluginService.Phase.AFTER);
    }

    @Override
    public int processClassWithFlags(ILaunchPluginService.Phase phase, ClassNode classNode,
                                     Type classType, String reason) {
        // Guards against being called for any other phase.
        if (phase != ILaunchPluginService.Phase.AFTER) return 0;
        String cn = classType.getClassName();
        // getClassName uses dotted names, so these prefixes use dots where handlesClass uses
        // slashes.
        if (cn.startsWith("com.weldelio.") || cn.startsWith("org.spongepowered.")) return 0;
        try {
            // Returns 1 when the node was changed and 0 when it was not.
            return HealthRedirector.rewrite(classNode) ? 1 : 0;
        } catch (Throwable t) {
            // A rewrite that throws leaves the class as the launcher gave it, and loading
            // continues.
            LOGGER.warn("[asm] rewrite failed on {} (left untouched): {}", classType.getClassName(), t.toString());
            return 0;
        }
    }
}
