/*
 * Reorders the vanilla spawn_eggs creative tab so this mod's spawn eggs form one sorted block
 * after the other entries. During tab building, apply168 gets the event's item-to-visibility map
 * by reflection, splits it into our eggs and the rest, sorts ours by EON_ORDER rank then path, and
 * rebuilds the map with the rest first. Running again at LOWEST moves our block behind entries
 * added by listeners between the two passes. Diagnostics go to a log file and the debug log only
 * when EonDiagLog is enabled.
 */
package com.weldelio.registry;

import com.weldelio.util.EonDiagLog;
import com.weldelio.util.EonLog;

import java.lang.reflect.Field;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "echo_of_nothingness", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class EonEggSort {

    public static final String EON_C168_SORT = "EONC177SORT";
    public static final String EON_NS = "echo_of_nothingness";
    public static final int EON_CS = 19;

    // canonical order of our eggs; other eggs keep their relative order.
    public static final String[] EON_ORDER = {
        "cystoid_spawn_egg",
        "large_void_clump_spawn_egg",
        "void_larva_spawn_egg",
        "void_mite_spawn_egg",
        "voidmass_spawn_egg",
        "empty_shell_zombie_spawn_egg",
        "hushrot_cow_spawn_egg",
        "hushrot_sheep_spawn_egg",
        "jiran_creeper_spawn_egg",
        "hushrot_skeleton_spawn_egg",
        "void_ant_spawn_egg",
        "void_horsefly_spawn_egg",
        "ender_herald_spawn_egg",
        "giant_jiran_creeper_spawn_egg",
        "mad_husk_spawn_egg",
        "jiran_abomination_spawn_egg",
        "jiran_hunter_skeleton_spawn_egg",
        "solitude_winter_spawn_egg",
        "lost_one_spawn_egg",
        "cytokinesis_stalk_spawn_egg",
    };

    /**
     * Maps each EON_ORDER path to its index, filled once in the static block; with 20 entries the
     * indexes run 0 to 19.
     */
    private static final HashMap<String, Integer> EON_MAP = new HashMap<String, Integer>();
    /**
     * Paths already reported as unknown, so each unknown egg is logged only once per run.
     */
    private static final HashSet<String> EON_SEEN = new HashSet<String>();

    static {
        for (int i = 0; i < EON_ORDER.length; i++) EON_MAP.put(EON_ORDER[i], i);
        log168("loaded n=" + EON_ORDER.length + " cs=" + EON_CS);
    }

    private EonEggSort() {}

    private static void log168(String m) {
        try {
            // The return leaves the whole method, so with diagnostics off neither the file nor the
            // debug log below gets the message.
            if (!EonDiagLog.enabled()) return;
            java.io.File f = new java.io.File("logs/eon_egg_sort168.log");
            java.io.File p = f.getParentFile();
            if (p != null && !p.exists()) p.mkdirs();
            String l = "[" + java.time.LocalTime.now() + "] " + m + System.lineSeparator();
            // APPEND adds each message to the file. The debug log gets all of them too.
            java.nio.file.Files.write(f.toPath(), l.getBytes(java.nio.charset.StandardCharsets.UTF_8),
                java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND);
        } catch (Exception t) { EonLog.swallow("EonEggSort#3", t); }
        EonLog.debug("EonEggSort", "[EoN-C168] egg-sort " + m);
    }

    /**
     * Ranks space EON_ORDER indexes 100 apart: void_mite_spawn_egg is index 3, rank 300. Unknown
     * ids get 1850, which falls between lost_one_spawn_egg (1800) and cytokinesis_stalk_spawn_egg
     * (1900).
     */
    public static int rank168(String id) {
        Integer v = EON_MAP.get(id);
        if (v != null) return v.intValue() * 100;           // our eggs, in canonical order
        if (EON_SEEN.add(id)) log168("unknown-id " + id); // register new eggs in EON_ORDER
        return 1850;                                          // unknown eggs: sorted among themselves by id
    }

    /**
     * Returns only the path of the item's registry key, without namespace, or an empty string when
     * the key is null or the lookup throws.
     */
    public static String id168(ItemStack st) {
        try {
            ResourceLocation rl = ForgeRegistries.ITEMS.getKey(st.m_41720_());
            return rl == null ? "" : rl.m_135815_();
        } catch (Throwable t) { return ""; }
    }

    /**
     * True only for items registered under EON_NS whose path ends in _spawn_egg; a null key or an
     * exception counts as not ours, so that stack stays with the rest.
     */
    public static boolean ours168(ItemStack st) {
        try {
            ResourceLocation rl = ForgeRegistries.ITEMS.getKey(st.m_41720_());
            if (rl == null) return false;
            if (!EON_NS.equals(rl.m_135827_())) return false;
            String p = rl.m_135815_();
            return p != null && p.endsWith("_spawn_egg");
        } catch (Exception t) { EonLog.swallow("EonEggSort#2", t); return false; }
    }

    // double-hook: a NORMAL pass and a LOWEST final pass, so our grouped block ends up last in the tab.
    @SubscribeEvent(priority = EventPriority.NORMAL)
    public static void onSortEarly(BuildCreativeModeTabContentsEvent ev) { apply168(ev, "NORMAL"); }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onSortLate(BuildCreativeModeTabContentsEvent ev) { apply168(ev, "LOWEST"); }

    /**
     * Name of the last map field found; it starts empty so the first lookup is logged, and later
     * lookups log only when the name changes.
     */
    private static String EON_MAPFIELD = "";
    private static int EON_LOGS = 0;

    // finds the event's item->visibility map by reflection
    @SuppressWarnings("unchecked")
    private static Map<ItemStack, CreativeModeTab.TabVisibility> map168(Object ev) {
        try {
            for (Class<?> c = ev.getClass(); c != null; c = c.getSuperclass()) {
                Field[] fs = c.getDeclaredFields();
                for (int i = 0; i < fs.length; i++) {
                    Field f = fs[i];
                    if (!Map.class.isAssignableFrom(f.getType())) continue;
                    String nm = f.getName().toLowerCase();
                    if (nm.contains("content") || nm.contains("entries") || nm.contains("items") || nm.contains("map")) {
                        f.setAccessible(true);
                        Object o = f.get(ev);
                        // A null value fails this test, so the search moves on to later fields.
                        if (o instanceof Map) {
                            if (!f.getName().equals(EON_MAPFIELD)) { EON_MAPFIELD = f.getName(); log168("mapField=" + EON_MAPFIELD); }
                            return (Map<ItemStack, CreativeModeTab.TabVisibility>) o;
                        }
                    }
                }
            }
        } catch (Exception t) { EonLog.swallow("EonEggSort#1", t); }
        return null;
    }

    @SuppressWarnings("unchecked")
    public static void apply168(BuildCreativeModeTabContentsEvent ev, String src) {
        try {
            ResourceLocation key = null;
            key = ev.getTabKey().m_135782_();
            if (key == null) return;
            if (!"minecraft".equals(key.m_135827_()) || !"spawn_eggs".equals(key.m_135815_())) return;

            Map<ItemStack, CreativeModeTab.TabVisibility> map = map168(ev);
            // EON_LOGS caps logging at 24 lines in total, across every call and both passes.
            if (map == null) { if (EON_LOGS < 24) { EON_LOGS++; log168("call[" + src + "] tab=" + key + " map=null"); } return; }

            java.util.List<Map.Entry<ItemStack, CreativeModeTab.TabVisibility>> ours =
                new java.util.ArrayList<Map.Entry<ItemStack, CreativeModeTab.TabVisibility>>();
            java.util.List<Map.Entry<ItemStack, CreativeModeTab.TabVisibility>> rest =
                new java.util.ArrayList<Map.Entry<ItemStack, CreativeModeTab.TabVisibility>>();
            // The rest list keeps the map's own iteration order, so other mods' entries stay in
            // their relative order.
            for (Map.Entry<ItemStack, CreativeModeTab.TabVisibility> e : map.entrySet()) {
                if (ours168(e.getKey())) ours.add(e); else rest.add(e);
            }
            if (ours.size() < 1) { if (EON_LOGS < 24) { EON_LOGS++; log168("call[" + src + "] our=0 rest=" + rest.size()); } return; }

            ours.sort(new Comparator<Map.Entry<ItemStack, CreativeModeTab.TabVisibility>>() {
                @Override public int compare(Map.Entry<ItemStack, CreativeModeTab.TabVisibility> a,
                                             Map.Entry<ItemStack, CreativeModeTab.TabVisibility> b) {
                    // Rank decides first, then path text breaks ties, which orders unknown eggs
                    // among themselves; ranks are at most 1900, so the subtraction cannot
                    // overflow.
                    int ra = rank168(id168(a.getKey())), rb = rank168(id168(b.getKey()));
                    if (ra != rb) return ra - rb;
                    return id168(a.getKey()).compareTo(id168(b.getKey()));
                }
            });

            // Putting the rest back first and ours last places our block at the end, provided the
            // map iterates in insertion order; the visibility values are carried over unchanged.
            map.clear();
            for (Map.Entry<ItemStack, CreativeModeTab.TabVisibility> e : rest) map.put(e.getKey(), e.getValue());
            for (Map.Entry<ItemStack, CreativeModeTab.TabVisibility> e : ours) map.put(e.getKey(), e.getValue());

            if (EON_LOGS < 24) {
                EON_LOGS++;
                log168("call[" + src + "] our=" + ours.size() + " first=" + id168(ours.get(0).getKey())
                    + " last=" + id168(ours.get(ours.size() - 1).getKey()));
            }
        } catch (Throwable t) {
            if (EON_LOGS < 24) { EON_LOGS++; log168("FAILED " + t); }
        }
    }
}
