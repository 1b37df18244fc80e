package com.weldelio.combat;

import com.weldelio.block.JiranInfectedBlock;
import com.weldelio.block.JiranVeinBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Carve de blocos do Walker: quebra o bloco alvo e, via
 * {@link JiranVeinBlock#placeAfterBreak}, deixa uma veia de Jiran no lugar.
 */
public final class VoidBlockBreakAW {

    public static final String EONM432 = "EONM432CARVE";

    private VoidBlockBreakAW() {}

    /**
     * Quebra o bloco em {@code pos} se não for ar, não for inquebrável, não passar de
     * {@code maxHardness} e não for um bloco da infecção. Só no servidor.
     */
    public static void carve(LivingEntity walker, BlockPos pos, float maxHardness) {
        Level level = walker.m_9236_();
        if (level.m_5776_()) return;
        // With a negative maxHardness nothing is carved, since every block with hardness 0 or more
        // exceeds the cap.
        BlockState state = level.m_8055_(pos);
        if (state.m_60795_()) return; // ar — nada pra quebrar neste offset
        // hardness NEGATIVA = INQUEBRÁVEL (ex.: bedrock).
        if (state.m_60800_(level, pos) < 0) return;
        // Acima do cap de dureza informado pelo chamador.
        if (state.m_60800_(level, pos) > maxHardness) return;
        // NUNCA carve blocos da infecção.
        if (isInfected(level, pos, state)) return;
        // The state read before breaking is what placeAfterBreak receives, because the position no
        // longer holds it after this call.
        level.m_46953_(pos, false, walker);
        // rastro: onde o Walker quebrou vira a veia.
        JiranVeinBlock.placeAfterBreak(level, pos, state);
    }

    /** Bloco infectado ou veia de Jiran. */
    private static boolean isInfected(Level level, BlockPos pos, BlockState state) {
        // Checking both block types keeps the Walker from carving through the veins it leaves
        // behind.
        if (state.m_60734_() instanceof JiranInfectedBlock) return true;
        return state.m_60734_() instanceof JiranVeinBlock;
    }

}
