/*
 * Registers the void anvil block, its block item, its block entity type, a falling entity type, a
 * shockwave entity type and two menu types, and stores each created object in a static field that
 * a getter exposes. Each callback builds the object, stores it, then registers it through the
 * helper. The callbacks depend on one another: the item and the block entity type read eonBlock,
 * so the block registry must be handled before them, or they receive null. Every getter returns
 * null until the event for its registry has run.
 */
package com.weldelio.registry;

import com.weldelio.block.VoidAnvilBlock;
import com.weldelio.block.VoidAnvilBlockEntity;
import com.weldelio.entity.VoidAnvilFallingEntity;
import com.weldelio.entity.VoidAnvilShockwave;
import com.weldelio.item.VoidAnvilItem;
import com.weldelio.menu.VoidAnvilMenu;
import com.weldelio.menu.VoidGrindMenu;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.RegisterEvent;

@Mod.EventBusSubscriber(modid = "echo_of_nothingness", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class VoidAnvilContent {
    private VoidAnvilContent() {}
    /**
     * Written only by the block registration callback, and read afterwards by the item and block
     * entity registrations.
     */
    private static VoidAnvilBlock eonBlock; //方块

    /**
     * Assigned inside its own registration callback and read later by the block entity factory.
     */
    private static BlockEntityType<VoidAnvilBlockEntity> eonBeType; //方块实体类型

    private static EntityType<VoidAnvilFallingEntity> eonFallingType; //下落中的铁砧实体

    private static EntityType<VoidAnvilShockwave> eonShockwaveType; //冲击波实体

    private static MenuType<VoidAnvilMenu> eonMenuType; //菜单
    private static MenuType<VoidGrindMenu> eonGrindMenuType;

    /**
     * The block, item, block entity and anvil menu all use the path "void_anvil"; they sit in
     * different registries, so the ids do not clash.
     */
    private static ResourceLocation rl(String p) { return new ResourceLocation("echo_of_nothingness", p); }
// Getter
    public static VoidAnvilBlock block() { return eonBlock; }
    public static BlockEntityType<VoidAnvilBlockEntity> beType()
    {return eonBeType; }
    public static EntityType<VoidAnvilFallingEntity> fallingType()
    { return eonFallingType; }
    public static EntityType<VoidAnvilShockwave> shockwaveType() { return eonShockwaveType; }
    public static MenuType<VoidAnvilMenu> menuType() { return eonMenuType; }
    public static MenuType<VoidGrindMenu> grindMenuType() { return eonGrindMenuType; }

    @SubscribeEvent
    public static void onRegister(final RegisterEvent evt)
    {
// 注册铁砧方块
        if (evt.getRegistryKey().equals(Registries.f_256747_))
        {
            // This overload passes a helper to the callback, so the object is built and registered
            // inside it rather than returned from a supplier.
            evt.register(Registries.f_256747_, helper ->
            {
                VoidAnvilBlock blk = new VoidAnvilBlock(
                        BlockBehaviour.Properties.m_284310_()
                                .m_284180_(MapColor.f_283889_)
                                .m_60913_(120.0f, 9000f)
                                .m_60918_(SoundType.f_56749_)
                                .m_60999_().m_60955_()
                );
                // Stored before helper.register so that the item and block entity registrations,
                // which run later, can read it.
                eonBlock = blk;
                helper.register(rl("void_anvil"), blk);
            });
        }
// 注册铁砧物品（方块物品）
        if (evt.getRegistryKey().equals(Registries.f_256913_))
        {
            evt.register(Registries.f_256913_, helper ->
            {
                // Reads eonBlock at this moment, so the block callback must already have run;
                // otherwise the item is built around null.
                Item it = new VoidAnvilItem(eonBlock, new Item.Properties());
                // EON_ITEM is volatile, so a thread that reads it after this write sees the
                // assigned item.
                EON_ITEM = it;
                helper.register(rl("void_anvil"), it);
            });
        }
// 注册铁砧方块实体类型
        if (evt.getRegistryKey().equals(Registries.f_256922_))
        {
            evt.register(Registries.f_256922_, helper ->
            {
                // The factory lambda reads eonBeType each time it creates a block entity, not when
                // the builder is built; because the field is assigned below before any block
                // entity can exist, every instance receives this registered type.
                BlockEntityType<VoidAnvilBlockEntity> type =
                        BlockEntityType.Builder.m_155273_((pos, st) -> new VoidAnvilBlockEntity(eonBeType, pos, st),
                                        eonBlock)
                                .m_58966_(null); // 关键：dataTypes=null
                // Must be assigned here, since the factory above reads this field.
                eonBeType = type;
                helper.register(rl("void_anvil"), type);
            });
        }
//注册下落中的铁砧以及冲击波实体类型
        if (evt.getRegistryKey().equals(Registries.f_256939_))
        {
            evt.register(Registries.f_256939_, helper ->
            {
                // The string in the final builder call matches the registry path,
                // "void_anvil_falling".
                EntityType<VoidAnvilFallingEntity> falling = EntityType.Builder
                        .<VoidAnvilFallingEntity>m_20704_(VoidAnvilFallingEntity::new, MobCategory.MISC)
                        .m_20699_(0.98F, 0.98F)
                        .m_20702_(10)
                        .m_20717_(20)
                        .m_20712_("void_anvil_falling");
                eonFallingType = falling;
                helper.register(rl("void_anvil_falling"), falling);

                // var infers EntityType<VoidAnvilShockwave>; as with the falling entity, the
                // string in the final builder call matches the registry path.
                var ring = EntityType.Builder
                        .<VoidAnvilShockwave>m_20704_(VoidAnvilShockwave::new, MobCategory.MISC)
                        .m_20699_(0.1F, 0.1F)
                        .m_20702_(16)
                        .m_20717_(1)
                        .m_20712_("void_anvil_ring");
                // Both entity types are created in one callback because both belong to the entity
                // type registry.
                eonShockwaveType = ring;
                helper.register(rl("void_anvil_ring"), ring);
            });
        }
// 注册菜单类型
        if (evt.getRegistryKey().equals(Registries.f_256798_))
        {
            evt.register(Registries.f_256798_, helper ->
            {
                // On the client the factory builds the menu access from the opening inventory's
                // level and a value read from the extra data buffer, so the server must write that
                // value when it opens the menu, or the read fails.
                MenuType<VoidAnvilMenu> type = IForgeMenuType.create((id, inv, buf) ->
                        new VoidAnvilMenu(id, inv, ContainerLevelAccess.m_39289_(
                                inv.f_35978_.m_9236_(),
                                buf.m_130135_()
                        ))
                );
                eonMenuType = type;
                helper.register(rl("void_anvil"), type);

                // Reads the buffer in the same way as the anvil menu, so the server must send the
                // same extra data when it opens the grind menu.
                MenuType<VoidGrindMenu> grind = IForgeMenuType.create((id, inv, buf) ->
                        new VoidGrindMenu(id, inv, net.minecraft.world.inventory.ContainerLevelAccess.m_39289_(
                                inv.f_35978_.m_9236_(),
                                buf.m_130135_()
                        ))
                );
                eonGrindMenuType = grind;
                // Registered under a separate path, since "void_anvil" is already used by the
                // other menu type in this registry.
                helper.register(rl("void_anvil_grind"), grind);
            });
        }
    }
    // 记录铁砧物品
    public static volatile net.minecraft.world.item.Item EON_ITEM;
}
