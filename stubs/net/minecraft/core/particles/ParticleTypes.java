// Stand-in for Minecraft's net.minecraft.core.particles.ParticleTypes.
package net.minecraft.core.particles;

public class ParticleTypes {
    public static final ParticleType<BlockParticleOption> f_123794_ = complex();
    public static final ParticleType<DustParticleOptions> f_123811_ = complex();
    public static final SimpleParticleType f_123744_ = s(), f_123745_ = s(), f_123746_ = s(), f_123747_ = s(), f_123755_ = s(),
            f_123757_ = s(), f_123759_ = s(), f_123760_ = s(), f_123762_ = s(), f_123766_ = s(),
            f_123771_ = s(), f_123777_ = s(), f_123787_ = s(), f_123789_ = s(), f_123799_ = s(),
            f_123808_ = s(), f_123810_ = s(), f_123812_ = s(), f_123813_ = s(), f_123815_ = s(),
            f_175828_ = s(), f_235898_ = s(), f_235902_ = s();
    public static final SimpleParticleType SMOKE = f_123762_, LARGE_SMOKE = f_123755_;

    private static SimpleParticleType s() { return new SimpleParticleType(false); }

    /**
     * These types return a null codec, unlike Minecraft's, which supply real ones.
     */
    private static <T extends ParticleOptions> ParticleType<T> complex() {
        return new ParticleType<T>(false, null) {
            @Override public com.mojang.serialization.Codec<T> m_7652_() { return null; }
        };
    }
}
