// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.ZombieAttackGoal.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.monster.Zombie;

public class ZombieAttackGoal extends MeleeAttackGoal {
    /**
     * Adds nothing; the real goal also raises the zombie's arms while attacking.
     */
    public ZombieAttackGoal(Zombie zombie, double speed, boolean followEvenIfNotSeen) { super(zombie, speed, followEvenIfNotSeen); }
}
