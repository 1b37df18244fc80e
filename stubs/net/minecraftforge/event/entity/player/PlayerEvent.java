// Stand-in for Forge's net.minecraftforge.event.entity.player.PlayerEvent.
package net.minecraftforge.event.entity.player;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.Cancelable;

public class PlayerEvent extends LivingEvent {
    public PlayerEvent(Player player) { super(player); }

    @Override
    public Player getEntity() { return (Player) super.getEntity(); }

    public static class Clone extends PlayerEvent {
        private final Player original;
        private final boolean wasDeath;

        public Clone(Player player, Player original, boolean wasDeath) { super(player); this.original = original; this.wasDeath = wasDeath; }

        public Player getOriginal() { return original; }

        public boolean isWasDeath() { return wasDeath; }
    }

    @Cancelable
    public static class BreakSpeed extends PlayerEvent {
        private final BlockState state;
        private float newSpeed;

        /**
         * Forge's BreakSpeed also keeps the original speed and the block position
         * (getOriginalSpeed, getPosition), but this stub keeps only the changeable speed.
         */
        public BreakSpeed(Player player, BlockState state, float speed) { super(player); this.state = state; this.newSpeed = speed; }

        public BlockState getState() { return state; }

        public float getNewSpeed() { return newSpeed; }

        public void setNewSpeed(float newSpeed) { this.newSpeed = newSpeed; }
    }

    public static class HarvestCheck extends PlayerEvent {
        private final BlockState state;
        private boolean canHarvest;

        public HarvestCheck(Player player, BlockState state, boolean canHarvest) { super(player); this.state = state; this.canHarvest = canHarvest; }

        public BlockState getTargetBlock() { return state; }

        public boolean canHarvest() { return canHarvest; }

        public void setCanHarvest(boolean canHarvest) { this.canHarvest = canHarvest; }
    }

    public static class PlayerLoggedInEvent extends PlayerEvent {
        public PlayerLoggedInEvent(Player player) { super(player); }
    }

    public static class PlayerLoggedOutEvent extends PlayerEvent {
        public PlayerLoggedOutEvent(Player player) { super(player); }
    }

    public static class PlayerRespawnEvent extends PlayerEvent {
        /**
         * Forge's respawn event also reports whether the End was conquered, but this stub carries
         * only the player.
         */
        public PlayerRespawnEvent(Player player) { super(player); }
    }

    public static class PlayerChangedDimensionEvent extends PlayerEvent {
        public PlayerChangedDimensionEvent(Player player) { super(player); }
    }
}
