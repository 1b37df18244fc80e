// Stand-in for Minecraft's net.minecraft.world.level.saveddata.SavedData.
package net.minecraft.world.level.saveddata;

import java.io.File;
import java.io.IOException;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;

public abstract class SavedData {
    private boolean dirty;

    public abstract CompoundTag m_7176_(CompoundTag tag);

    public void m_77762_() { dirty = true; }

    /** Writes {data: save(...)} to the file when dirty, then clears the flag. */
    public void m_77757_(File file) {
        if (!dirty) return;
        CompoundTag root = new CompoundTag();
        root.m_128365_("data", m_7176_(new CompoundTag()));
        try {
            file.getParentFile().mkdirs();
            NbtIo.writeCompressed(root, file);
        } catch (IOException e) {
            // Minecraft logs this error rather than throwing, and adds DataVersion.
            throw new RuntimeException("Could not save data " + this, e);
        }
        dirty = false;
    }
}
