/*
 * Reads a class's bytecode with ASM and collects the internal names of the owners named by field
 * and method instructions in its methods, in first-seen order and without duplicates. Array owners
 * and the class itself are left out. Results are cached per Class, so each class's bytes are read
 * once.
 */
package com.weldelio.combat.neodmg;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

/** Owners (slash form) of the fields and methods a class's bytecode touches, read with ASM. */
public final class HealthAsm {
    private HealthAsm() {}

    private static final Map<Class<?>, List<String>> CACHE = new ConcurrentHashMap<>();

    public static List<String> referencedOwners(Class<?> cls) {
        if (cls == null) return List.of();
        // computeIfAbsent runs scan once per class, and whatever it returns is cached. That is an
        // empty list when the resource is missing, or the owners gathered so far when reading
        // fails partway.
        return CACHE.computeIfAbsent(cls, HealthAsm::scan);
    }

    private static List<String> scan(Class<?> cls) {
        Set<String> out = new LinkedHashSet<>();
        String self = cls.getName().replace('.', '/');
        try (InputStream in = open(cls)) {
            if (in == null) return List.of();
            new ClassReader(in).accept(new ClassVisitor(Opcodes.ASM9) {
                @Override
                public MethodVisitor visitMethod(int acc, String name, String desc, String sig, String[] exc) {
                    return new MethodVisitor(Opcodes.ASM9) {
                        @Override public void visitFieldInsn(int op, String owner, String n, String d) { add(owner); }
                        @Override public void visitMethodInsn(int op, String owner, String n, String d, boolean itf) { add(owner); }
                    };
                }
                private void add(String owner) {
                    // Array owners ("[L...;") and the class itself are not candidates.
                    if (owner != null && !owner.startsWith("[") && !owner.equals(self)) out.add(owner);
                }
            }, ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
        } catch (Throwable ignored) {}
        return new ArrayList<>(out);
    }

    private static InputStream open(Class<?> cls) {
        String res = cls.getName().replace('.', '/') + ".class";
        ClassLoader cl = cls.getClassLoader();
        // A class from the bootstrap loader reports a null loader, so the system loader is asked
        // instead.
        return cl != null ? cl.getResourceAsStream(res) : ClassLoader.getSystemResourceAsStream(res);
    }
}
