// Stand-in for Minecraft's net.minecraft.client.model.PlayerModel.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

public class PlayerModel<T extends LivingEntity> extends HumanoidModel<T> {
    /**
     * slim is ignored; Minecraft uses it for narrower arms.
     */
    public PlayerModel(ModelPart root, boolean slim) { super(root); }
}
