package com.weldelio.world;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * 월드 단위 감염 진행도.
 *
 * 처음에는 비활성(PHASE_LOCKED)이며, activate()로 0페이즈부터 시작합니다.
 * 페이즈와 포인트는 월드 저장 데이터로 유지됩니다.
 */
public class WorldInfectionData extends SavedData {
    public static final String DATA_NAME = "echo_of_nothingness_infection";
    /** 아직 발동 전 상태. */
    public static final int PHASE_LOCKED = -1;
    public static final int PHASE_MAX = 10;
    public static final int SKY_PHASE = 6;
    public static final int MAX_INFECTED_DAYLIGHT = 8;

    /**
     * Indexed by the current phase: entry n is the amount phase n needs to advance. The last entry
     * belongs to phase 10, which is never left.
     */
    private static final float[] PHASE_REQUIREMENTS = {
            500.0F, 1500.0F, 3000.0F, 5000.0F, 8000.0F,
            12000.0F, 17000.0F, 23000.0F, 30000.0F, 40000.0F,
            Float.MAX_VALUE
    };

    private int phase = PHASE_LOCKED;
    private float points = 0.0F;

    public int getPhase() {
        return phase;
    }

    public float getPoints() {
        return points;
    }

    /** 현재 페이즈에서 다음 페이즈로 넘어가기 위해 필요한 포인트입니다 (잠긴 상태에서는 -1). */
    public float getPointsRequired() {
        // While locked, -1 is returned. addPoints returns before its loop in that state.
        if (phase < 0) return -1.0F;
        if (phase >= PHASE_REQUIREMENTS.length) return Float.MAX_VALUE;
        return PHASE_REQUIREMENTS[phase];
    }

    public void setPhase(int newPhase) {
        this.phase = clampPhase(newPhase);
        // Only locking resets the points. Moving between active phases keeps them.
        if (this.phase < 0) {
            this.points = 0.0F;
        }
        m_77762_();
    }

    /**
     * 포인트를 더합니다 (0 아래로는 내려가지 않습니다). 잠긴 상태에서는 무시됩니다.
     */
    public void addPoints(float delta) {
        if (phase == PHASE_LOCKED) return;
        this.points = Math.max(0.0F, points + delta);
        m_77762_();
        // 필요 포인트를 채울 때마다, 최대가 아닌 이상 다음 페이즈로 넘어갑니다.
        while (phase < PHASE_MAX && points >= getPointsRequired()) {
            points -= getPointsRequired();
            phase++;
        }
    }

    /** 잠긴 상태라면 0페이즈에서 감염을 개시합니다. */
    public void activate() {
        if (phase == PHASE_LOCKED) {
            phase = 0;
            points = 0.0F;
            m_77762_();
        }
    }

    /** 페이즈 값을 유효 범위로 제한합니다 (-1 … 최대 페이즈). */
    public static int clampPhase(int value) {
        return Math.max(PHASE_LOCKED, Math.min(PHASE_MAX, value));
    }

    public static WorldInfectionData load(CompoundTag tag) {
        WorldInfectionData data = new WorldInfectionData();
        data.phase = clampPhase(tag.m_128451_("Phase")); // 범위를 벗어난 값은 가장 가까운 경계로 맞춥니다.
        // Points are taken as stored, with no clamp.
        data.points = tag.m_128457_("Points");
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128405_("Phase", phase);
        tag.m_128350_("Points", points);
        return tag;
    }

    /** 서버 레벨의 저장소에서 기록을 읽거나 처음으로 만듭니다 (DimensionDataStorage 기반). */
    public static WorldInfectionData get(MinecraftServer server) {
        if (server == null) return null;
        // Only the server is used to find the record, so every level shares the same one.
        return server.m_129783_().m_8895_()
                .m_164861_(WorldInfectionData::load, WorldInfectionData::new, DATA_NAME);
    }

    /** 레벨이 서버 레벨일 때만 동작합니다. */
    public static WorldInfectionData get(Level level) {
        if (level instanceof ServerLevel sl) {
            return get(sl.m_7654_());
        }
        return null;
    }
}
