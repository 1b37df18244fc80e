/*
 * Spawns a falling-spike entity in a server level. It builds the entity from the registered type,
 * places it at x, animStartY and z, hands it the visual block state, the length and bottomStartY,
 * then adds it to the level. It returns without spawning if the level, the entity type or the
 * created entity is null.
 */
package com.weldelio.combat;

import com.weldelio.entity.EonSpikeFallingEntity;
import com.weldelio.registry.EonSpikeContent;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.state.BlockState;

public final class EonSpikeFalling {
    public static final String EON_C61_TAG = "EONC177JARTAG";

    private EonSpikeFalling() {}

    public static void start(ServerLevel level,
                             double x,
                             double z,
                             double animStartY,
                             double bottomStartY,
                             double landY,
                             int len,
                             BlockState visual) {
        if (level == null) return;

        EntityType<EonSpikeFallingEntity> type = EonSpikeContent.eonFallingType();
        if (type == null) return;

        EonSpikeFallingEntity box = type.m_20615_(level);
        if (box == null) return;

        // Position and init happen before the entity is added, so it enters the world already
        // placed at animStartY with zero yaw and pitch.
        box.m_7678_(x, animStartY, z, 0f, 0f);
        box.eonInit(visual, len, bottomStartY);

        level.m_7967_(box);
    }
}
