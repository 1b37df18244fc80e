// Stand-in for Minecraft's net.minecraft.world.entity.item.ItemEntity.
package net.minecraft.world.entity.item;

import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private ItemStack item = ItemStack.f_41583_;
    private int age, pickupDelay;
    private UUID thrower;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) { super(type, level); }
    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.f_20461_, level);
        m_6034_(x, y, z);
        m_32045_(stack);
    }

    public ItemStack m_32055_() { return item; }
    public void m_32045_(ItemStack stack) { item = stack; }
    public void m_32060_() { pickupDelay = 10; }
    public void m_32010_(int ticks) { pickupDelay = ticks; }
    @Nullable public Entity m_19749_() { return thrower != null && m_9236_() instanceof ServerLevel sl ? sl.m_8791_(thrower) : null; }

    /** Lets the item act first (Forge's onEntityItemUpdate); ages and despawns after five minutes; nothing picks it up but a call to playerTouch. */
    @Override
    public void m_8119_() {
        if (item.m_41720_().onEntityItemUpdate(item, this)) return;
        super.m_8119_();
        if (pickupDelay > 0) pickupDelay--;
        // Fixed 6000-tick life here, where Forge takes the lifespan from the item.
        if (!m_9236_().f_46443_ && ++age >= 6000) m_146870_();
    }

    @Override
    public void m_6123_(Player player) {
        // No owner check, pickup event, stat or take animation here, unlike Minecraft.
        if (m_9236_().f_46443_ || pickupDelay > 0 || item.m_41619_()) return;
        if (player.m_150109_().m_36054_(item)) { if (item.m_41619_()) m_146870_(); }
    }

    @Override protected void m_8097_() { }
    @Override protected void m_7380_(CompoundTag t) {
        t.m_128405_("Age", age);
        t.m_128405_("PickupDelay", pickupDelay);
        if (thrower != null) t.m_128362_("Thrower", thrower);
        if (!item.m_41619_()) t.m_128365_("Item", item.m_41739_(new CompoundTag()));
    }
    @Override protected void m_7378_(CompoundTag t) {
        age = t.m_128451_("Age");
        pickupDelay = t.m_128451_("PickupDelay");
        if (t.m_128403_("Thrower")) thrower = t.m_128342_("Thrower");
        if (t.m_128441_("Item")) item = ItemStack.m_41712_(t.m_128469_("Item"));
    }
}
