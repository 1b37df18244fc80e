// Stand-in for Minecraft's net.minecraft.client.KeyMapping.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraftforge.client.settings.IKeyConflictContext;

public class KeyMapping {
    private final int key;
    private boolean down;
    private int clickCount;

    public KeyMapping(String name, int keyCode, String category) { this.key = keyCode; }
    public KeyMapping(String name, IKeyConflictContext context, InputConstants.Type type, int keyCode, String category) { this(name, keyCode, category); }

    public boolean m_90859_() { if (clickCount == 0) return false; clickCount--; return true; }
    public boolean m_90857_() { return down; }
    public boolean m_90832_(int keyCode, int scanCode) { return keyCode == key; }
    /**
     * A fresh press counts a click here; Minecraft's setDown only sets the state.
     */
    public void m_7249_(boolean pressed) { if (pressed && !down) clickCount++; down = pressed; }
}
