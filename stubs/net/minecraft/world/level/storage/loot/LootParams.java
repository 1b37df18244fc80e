// Stand-in for Minecraft's net.minecraft.world.level.storage.loot.LootParams.
package net.minecraft.world.level.storage.loot;

import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.storage.loot.parameters.LootContextParam;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSet;

public class LootParams {
    private final Map<LootContextParam<?>, Object> params;

    private LootParams(Map<LootContextParam<?>, Object> params) { this.params = params; }

    @SuppressWarnings("unchecked")
    public <T> T m_287251_(LootContextParam<T> param) { return (T) params.get(param); }

    public static class Builder {
        private final ServerLevel level;
        private final Map<LootContextParam<?>, Object> params = new HashMap<>();

        public Builder(ServerLevel level) { this.level = level; }

        public ServerLevel m_287258_() { return level; }

        public <T> Builder m_287286_(LootContextParam<T> param, T value) { params.put(param, value); return this; }

        @SuppressWarnings("unchecked")
        public <T> T m_287261_(LootContextParam<T> param) {
            if (!params.containsKey(param)) throw new NoSuchElementException(param.toString());
            return (T) params.get(param);
        }

        /**
         * Ignores the set; Minecraft throws on missing required or disallowed parameters.
         */
        public LootParams m_287235_(LootContextParamSet set) { return new LootParams(new HashMap<>(params)); }
    }
}
