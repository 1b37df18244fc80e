// Stand-in for Minecraft's net.minecraft.util.RandomSource.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    static RandomSource m_216327_() {
        // Backed by java.util.Random, unlike Minecraft's create(), which returns its own legacy
        // random source.
        Random r = new Random();
        return new RandomSource() {
            @Override public int m_188503_(int bound) { return r.nextInt(bound); }
            @Override public float m_188501_() { return r.nextFloat(); }
            @Override public double m_188500_() { return r.nextDouble(); }
            @Override public boolean m_188499_() { return r.nextBoolean(); }
            @Override public long m_188505_() { return r.nextLong(); }
            @Override public double m_188583_() { return r.nextGaussian(); }
        };
    }

    int m_188503_(int bound);
    float m_188501_();
    double m_188500_();
    boolean m_188499_();
    long m_188505_();
    double m_188583_();
    default float nextFloat() { return m_188501_(); }
    default boolean nextBoolean() { return m_188499_(); }
}
