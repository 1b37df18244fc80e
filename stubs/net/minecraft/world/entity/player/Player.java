// Stand-in for Minecraft's net.minecraft.world.entity.player.Player.
package net.minecraft.world.entity.player;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.inventory.PlayerEnderChestContainer;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;

public abstract class Player extends LivingEntity {
    private final String name;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    private final PlayerEnderChestContainer enderChest = new PlayerEnderChestContainer();
    public final InventoryMenu f_36095_;
    public AbstractContainerMenu f_36096_;
    public int f_36078_;

    /** The host makes players with a name (the stand-in has no game profiles). */
    protected Player(Level level, String name) {
        super(EntityType.f_20532_, level);
        this.name = name;
        this.f_36095_ = new InventoryMenu(inventory, level == null || !level.f_46443_, this);
        this.f_36096_ = f_36095_;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        attackStrengthTicker++;
        cooldowns.m_41518_();
    }

    public Inventory m_150109_() { return inventory; }
    public Abilities m_150110_() { return abilities; }
    public ItemCooldowns m_36335_() { return cooldowns; }
    public PlayerEnderChestContainer m_36327_() { return enderChest; }

    public boolean m_7500_() { return abilities.f_35937_; }
    public boolean isCreative() { return m_7500_(); }
    public void m_6885_() { }
    public void m_6749_(int levels) { f_36078_ = Math.max(0, f_36078_ + levels); }

    @Override public Component m_7755_() { return Component.m_237113_(name); }
    public void m_36220_(net.minecraft.resources.ResourceLocation stat) { }
    public void m_36246_(net.minecraft.stats.Stat<?> stat) { }
    public void m_6330_(net.minecraft.sounds.SoundEvent sound, net.minecraft.sounds.SoundSource source, float volume, float pitch) { }
    /**
     * Prints to standard output, while Minecraft's server player sends it to the client.
     */
    public void m_5661_(Component message, boolean actionBar) { System.out.println(message.getString()); }

    // ---- combat -------------------------------------------------------------------------------
    public void m_5706_(Entity target) {
        // No crits, sweeps, knockback or enchantment bonus here, unlike Minecraft.
        if (MinecraftForge.EVENT_BUS.post(new AttackEntityEvent(this, target))) return;
        float base = m_21051_(Attributes.f_22281_) == null ? 1.0F : (float) m_21133_(Attributes.f_22281_);
        float dmg = base * (0.2F + m_36403_(0.5F) * m_36403_(0.5F) * 0.8F);
        m_36334_();
        if (dmg > 0 && target.m_6469_(m_269291_().m_269075_(this), dmg) && target instanceof LivingEntity le) m_21335_(le);
    }
    public float m_36403_(float partial) {
        double speed = m_21051_(Attributes.f_22283_) == null ? 4.0 : m_21133_(Attributes.f_22283_);
        return Math.min(1.0F, (attackStrengthTicker + partial) / (float) (20.0 / speed));
    }
    public void m_36334_() { attackStrengthTicker = 0; }

    // ---- blocks -------------------------------------------------------------------------------
    public float m_36281_(BlockState state) {
        // Starts at 1.0 with no tool, effect, water or airborne factors, while Minecraft passes
        // the computed speed.
        PlayerEvent.BreakSpeed ev = new PlayerEvent.BreakSpeed(this, state, 1.0F);
        return MinecraftForge.EVENT_BUS.post(ev) ? -1.0F : ev.getNewSpeed();
    }
    public boolean m_36298_(BlockState state) {
        // Starts from true, while Minecraft starts from whether the block needs a tool and the
        // held item suits it.
        PlayerEvent.HarvestCheck ev = new PlayerEvent.HarvestCheck(this, state, true);
        MinecraftForge.EVENT_BUS.post(ev);
        return ev.canHarvest();
    }

    // ---- items --------------------------------------------------------------------------------
    @Override
    public ItemStack m_6844_(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.m_36056_();
            case OFFHAND -> inventory.f_35976_.get(0);
            case FEET -> inventory.f_35975_.get(0);
            case LEGS -> inventory.f_35975_.get(1);
            case CHEST -> inventory.f_35975_.get(2);
            case HEAD -> inventory.f_35975_.get(3);
        };
    }
    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> inventory.f_35974_.set(inventory.f_35977_, stack);
            case OFFHAND -> inventory.f_35976_.set(0, stack);
            case FEET -> inventory.f_35975_.set(0, stack);
            case LEGS -> inventory.f_35975_.set(1, stack);
            case CHEST -> inventory.f_35975_.set(2, stack);
            case HEAD -> inventory.f_35975_.set(3, stack);
        }
    }
    /**
     * The flag is ignored and no throw velocity is set, while Minecraft tosses the item and can
     * record the thrower.
     */
    public ItemEntity m_36176_(ItemStack stack, boolean withThrower) {
        if (stack.m_41619_()) return null;
        ItemEntity e = new ItemEntity(m_9236_(), m_20185_(), m_20188_() - 0.3, m_20189_(), stack);
        e.m_32060_();
        m_9236_().m_7967_(e);
        return e;
    }

    @Override
    protected void m_7380_(CompoundTag t) {
        super.m_7380_(t);
        // Inventory, abilities and ender chest are not saved here, unlike Minecraft.
        t.m_128405_("XpLevel", f_36078_);
        t.m_128405_("SelectedItemSlot", inventory.f_35977_);
    }
    @Override
    protected void m_7378_(CompoundTag t) {
        super.m_7378_(t);
        f_36078_ = t.m_128451_("XpLevel");
        inventory.f_35977_ = t.m_128451_("SelectedItemSlot");
    }
}
