/*
 * Lists the dotted names of classes stored beside a given class, stopping at a limit. It locates
 * the class's own .class resource. For a jar URL it scans the jar's entries in order. For a file
 * URL it walks the class's package folder and then the rest of the tree from the classpath root.
 * The class itself, module-info and package-info are always left out, and jar entries whose names
 * contain a hyphen are skipped. Any failure returns whatever names were gathered so far.
 */
package com.weldelio.combat.neodmg;

import java.io.File;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/** Dotted names of the classes beside a class: in its jar, or under its folder on disk. */
public final class HealthJar {
    private HealthJar() {}

    public static List<String> candidates(Class<?> cls, int limit) {
        List<String> out = new ArrayList<>();
        if (cls == null || limit <= 0) return out;
        String self = cls.getName();
        int dot = self.lastIndexOf('.');
        String pkg = dot < 0 ? "" : self.substring(0, dot);
        try {
            // The simple part after the last dot keeps any $ suffix, so a nested class resolves to
            // its own file relative to its package.
            URL url = cls.getResource(self.substring(dot + 1) + ".class");
            if (url == null) return out;
            if ("jar".equals(url.getProtocol())) {
                JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile();
                for (Enumeration<JarEntry> en = jar.entries(); en.hasMoreElements() && out.size() < limit; ) {
                    String n = en.nextElement().getName();
                    if (n.endsWith(".class") && !n.contains("-")) add(out, n.substring(0, n.length() - 6).replace('/', '.'), self);
                }
            } else if ("file".equals(url.getProtocol())) {
                File dir = new File(url.toURI()).getParentFile();
                File root = dir;
                // Climbs one level per package segment, which is dots plus one. For
                // com.weldelio.combat.neodmg (3 dots) it takes four steps from
                // .../com/weldelio/combat/neodmg up to the root. With no package, root stays dir.
                for (int i = 0; !pkg.isEmpty() && i <= pkg.length() - pkg.replace(".", "").length(); i++) root = root.getParentFile();
                // The class's own package first, then the rest of the folder.
                walk(dir, root.getPath().length() + 1, out, self, limit, null);
                // The second pass skips dir so the package's classes are not listed twice. With no
                // package, root equals dir and this pass adds nothing.
                walk(root, root.getPath().length() + 1, out, self, limit, dir);
            }
        } catch (Throwable ignored) {}
        return out;
    }

    private static void walk(File f, int cut, List<String> out, String self, int limit, File skip) {
        File[] kids = f == null || f.equals(skip) ? null : f.listFiles();
        if (kids == null) return;
        for (File k : kids) {
            // The limit is checked before each child, so recursion stops adding once it is
            // reached.
            if (out.size() >= limit) return;
            if (k.isDirectory()) walk(k, cut, out, self, limit, skip);
            else if (k.getName().endsWith(".class")) {
                // cut removes the root path and its separator, so com/weldelio/X.class becomes
                // com.weldelio.X.
                String p = k.getPath().substring(cut);
                add(out, p.substring(0, p.length() - 6).replace(File.separatorChar, '.'), self);
            }
        }
    }

    private static void add(List<String> out, String name, String self) {
        if (!name.equals(self) && !name.endsWith("module-info") && !name.endsWith("package-info")) out.add(name);
    }
}
