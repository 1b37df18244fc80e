// Stand-in for Minecraft's net.minecraft.client.player.Input.
package net.minecraft.client.player;

public class Input {
    public float f_108566_;
    public float f_108567_;
    public boolean f_108573_;
}
