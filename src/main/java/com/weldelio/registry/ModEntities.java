/*
 * Registers the mod's entity types and spawn egg items under the echo_of_nothingness namespace,
 * using two Forge DeferredRegisters: one for entity types and one for items. Each static field
 * holds a supplier that builds its EntityType or Item only when the matching registry event fires.
 * The RegistryObject that the field holds can be read with get() only after that event. Calling
 * register(IEventBus) first initializes this class, which runs every field initializer and queues
 * every entry. It then hooks both registers to the bus. Stock Forge eggs reach their entity
 * through the RegistryObject fields declared beside them, while the custom egg classes get only
 * item properties here.
 */
package com.weldelio.registry;

import com.weldelio.entity.AbyssalWalker;
import com.weldelio.entity.AbyssalWalkerCore;
import com.weldelio.entity.AquaticLargeVoidClump;
import com.weldelio.entity.AquaticVoidMass;
import com.weldelio.entity.ArtifactItemEntity;
import com.weldelio.entity.CutEffectEntity;
import com.weldelio.entity.EmptyShellZombie;
import com.weldelio.entity.EnderHerald;
import com.weldelio.entity.EonShockwave;
import com.weldelio.entity.EonTestSubject2;
import com.weldelio.entity.GiantJiranCreeper;
import com.weldelio.entity.HolyGrenadeEntity;
import com.weldelio.entity.HushrotAcidCloud;
import com.weldelio.entity.HushrotAcidOrb;
import com.weldelio.entity.HushrotChick;
import com.weldelio.entity.HushrotChicken;
import com.weldelio.entity.HushrotChickenEgg;
import com.weldelio.entity.HushrotFusionBeast;
import com.weldelio.entity.HushrotPig;
import com.weldelio.entity.JiranCreeper;
import com.weldelio.entity.JiranPhantom;
import com.weldelio.entity.JiranSkeleton;
import com.weldelio.entity.LargeVoidClump;
import com.weldelio.entity.ShadowHunter;
import com.weldelio.entity.ShadowHunterAfterimage;
import com.weldelio.entity.ShadowHunterAura;
import com.weldelio.entity.ShadowHunterClone;
import com.weldelio.entity.ShadowHunterCrack;
import com.weldelio.entity.ShadowHunterHead;
import com.weldelio.entity.ShadowShockwave;
import com.weldelio.entity.ShadowSkimPhantom;
import com.weldelio.entity.SkycleaverPhantom;
import com.weldelio.entity.SolitudeWinter;
import com.weldelio.entity.SolitudeWinterSkull;
import com.weldelio.entity.VoidAnt;
import com.weldelio.entity.VoidFangArrow;
import com.weldelio.entity.VoidHorsefly;
import com.weldelio.entity.VoidLarva;
import com.weldelio.entity.VoidMass;
import com.weldelio.entity.VoidMite;
import com.weldelio.entity.VoidSac;
import com.weldelio.entity.VoidWormhole;
import com.weldelio.entity.VoidbroodSpire;
import com.weldelio.item.AbyssalWalkerEggItem;
import com.weldelio.item.HushrotChickenEggItem;
import com.weldelio.item.HushrotFusionBeastEggItem;
import com.weldelio.item.HushrotPigEggItem;
import com.weldelio.item.JiranPhantomEggItem;
import com.weldelio.item.LargeClumpEggItem;
import com.weldelio.item.ShadowHunterEggItem;
import com.weldelio.item.ShadowSkimPhantomEggItem;
import com.weldelio.item.SkycleaverPhantomEggItem;
import com.weldelio.item.VoidMassEggItem;
import com.weldelio.item.VoidbroodSpireEggItem;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * 模组实体注册类
 * 
 * 负责注册模组中的实体类型和刷怪蛋物品，
 * 包括敌对生物、特殊实体、效果实体等。
 */
public class ModEntities {
	
	// 实体注册表（EntityType）
	public static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "echo_of_nothingness");
	
	// 物品注册表（用于注册刷怪蛋）
	public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "echo_of_nothingness");
	
	/**
	 * 自爆尸鬼
	 */
	public static final RegistryObject<EntityType<EmptyShellZombie>> EMPTY_SHELL_ZOMBIE = ENTITIES.register("empty_shell_zombie",
		() -> EntityType.Builder.m_20704_(EmptyShellZombie::new, MobCategory.MONSTER)
			.m_20699_(0.6F, 1.95F)
			.m_20702_(10)
			.m_20712_("empty_shell_zombie")
	);
	
	/**
	 * 魔剑鬼
	 */
	public static final RegistryObject<EntityType<JiranSkeleton>> JIRAN_SKELETON = ENTITIES.register("hushrot_skeleton",
		() -> EntityType.Builder.m_20704_(JiranSkeleton::new, MobCategory.MONSTER)
			.m_20699_(0.6F, 1.99F) // 与原版骷髅一致
			.m_20702_(10)
			.m_20712_("hushrot_skeleton")
	);
	
	/**
	 * 尖叫者
	 */
	public static final RegistryObject<EntityType<JiranCreeper>> JIRAN_CREEPER = ENTITIES.register("jiran_creeper",
		() -> EntityType.Builder.m_20704_(JiranCreeper::new, MobCategory.MONSTER)
			.m_20699_(0.6F, 1.7F)
			.m_20702_(10)
			.m_20712_("jiran_creeper")
	);

	/**
	 * 天空恐惧
	 */
	public static final RegistryObject<EntityType<EnderHerald>> ENDER_HERALD = ENTITIES.register("ender_herald",
		() -> EntityType.Builder.m_20704_(EnderHerald::new, MobCategory.MONSTER)
			.m_20699_(0.8F, 2.9F)
			.m_20702_(12)
			.m_20712_("ender_herald")
	);

	/**
	 * 虚虫幼体
	 */
	public static final RegistryObject<EntityType<VoidLarva>> VOID_LARVA = ENTITIES.register("void_larva",
		() -> EntityType.Builder.m_20704_(VoidLarva::new, MobCategory.MONSTER)
			.m_20699_(0.4F, 0.3F) // 小体型
			.m_20702_(8)
			.m_20712_("void_larva")
	);

	/**
	 * 吉兰幽魂
	 */
	public static final RegistryObject<EntityType<JiranPhantom>> JIRAN_PHANTOM = ENTITIES.register("jiran_phantom",
			() -> EntityType.Builder.m_20704_(JiranPhantom::new, MobCategory.MONSTER)
					.m_20699_(1.0F, 0.5F)
					.m_20702_(10)
					.m_20712_("jiran_phantom")
	);
	
	/**
	 * 吉兰幽魂刷怪蛋物品
	 */
	public static final RegistryObject<Item> JIRAN_PHANTOM_SPAWN_EGG = ITEMS.register("jiran_phantom_spawn_egg",
			() -> new JiranPhantomEggItem(new Item.Properties())
	);

	/**
	 * 月痕幻翼
	 */
	public static final RegistryObject<EntityType<ShadowSkimPhantom>> SHADOW_SKIM_PHANTOM = ENTITIES.register("shadow_skim_phantom",
			() -> EntityType.Builder.m_20704_(ShadowSkimPhantom::new, MobCategory.MONSTER)
					.m_20699_(1.6F, 0.6F)
					.m_20702_(10)
					.m_20712_("shadow_skim_phantom")
	);
	/**
	 * Egg for the shadow skim phantom. Unlike the ForgeSpawnEggItem eggs further down, it gets
	 * only a bare Item.Properties and no entity type. Which entity it spawns is therefore up to
	 * ShadowSkimPhantomEggItem itself.
	 */
	public static final RegistryObject<Item> SHADOW_SKIM_PHANTOM_SPAWN_EGG = ITEMS.register("shadow_skim_phantom_spawn_egg",
			() -> new ShadowSkimPhantomEggItem(new Item.Properties())
	);

	/**
	 * 天空断刃雏形
	 */
	public static final RegistryObject<EntityType<SkycleaverPhantom>> SKYCLEAVER_PHANTOM = ENTITIES.register("skycleaver_phantom",
			() -> EntityType.Builder.m_20704_(SkycleaverPhantom::new, MobCategory.MONSTER)
					.m_20699_(2.2F, 0.9F)
					.m_20702_(12)
					.m_20712_("skycleaver_phantom")
	);
	/**
	 * Queued in ITEMS under skycleaver_phantom_spawn_egg. Nothing in this file links it to
	 * SKYCLEAVER_PHANTOM: the item and the entity live in separate registers and share only a name
	 * stem.
	 */
	public static final RegistryObject<Item> SKYCLEAVER_PHANTOM_SPAWN_EGG = ITEMS.register("skycleaver_phantom_spawn_egg",
			() -> new SkycleaverPhantomEggItem(new Item.Properties())
	);
	
	/**
	 * 虚蚋
	 */
	public static final RegistryObject<EntityType<VoidMite>> VOID_MITE = ENTITIES.register("void_mite",
		() -> EntityType.Builder.m_20704_(VoidMite::new, MobCategory.MONSTER)
			.m_20699_(0.4F, 0.4F)
			.m_20702_(8)
			.m_20712_("void_mite")
	);
	
	/**
	 * 虚蠓
	 */
	public static final RegistryObject<EntityType<VoidHorsefly>> VOID_HORSEFLY = ENTITIES.register("void_horsefly",
		() -> EntityType.Builder.m_20704_(VoidHorsefly::new, MobCategory.MONSTER)
			.m_20699_(0.8F, 0.6F) // 小体积
			.m_20702_(10)
			.m_20712_("void_horsefly")
	);

	/**
	 * 圣手雷 - 投掷物实体
	 */
	public static final RegistryObject<EntityType<HolyGrenadeEntity>> HOLY_GRENADE = ENTITIES.register("holy_grenade",
		() -> EntityType.Builder.<HolyGrenadeEntity>m_20704_(HolyGrenadeEntity::new, MobCategory.MISC)
			.m_20699_(0.25F, 0.25F)
			.m_20702_(6)
			.m_20717_(2)
			.m_20712_("holy_grenade")
	);

	/**
	 * Stock Forge spawn egg. It receives the RegistryObject itself as its entity supplier, not
	 * EMPTY_SHELL_ZOMBIE.get(), so the entity type is looked up when the egg needs it rather than
	 * while the item is built. A get() here would run during item registration and would depend on
	 * the entity type already being present. Both colour arguments are 0xffffff, so the egg's base
	 * and spots are the same white.
	 */
	public static final RegistryObject<Item> EMPTY_SHELL_ZOMBIE_SPAWN_EGG = ITEMS.register("empty_shell_zombie_spawn_egg",
			() -> new ForgeSpawnEggItem(ModEntities.EMPTY_SHELL_ZOMBIE, 0xffffff, 0xffffff, new Item.Properties()));
	/**
	 * The registry path hushrot_skeleton_spawn_egg follows the entity's path hushrot_skeleton, not
	 * the field name JIRAN_SKELETON. Saved worlds and commands refer to entries by that string, so
	 * renaming the field is harmless but changing the string breaks references that already exist.
	 */
	public static final RegistryObject<Item> JIRAN_SKELETON_SPAWN_EGG = ITEMS.register("hushrot_skeleton_spawn_egg",
			() -> new ForgeSpawnEggItem(ModEntities.JIRAN_SKELETON, 0xffffff, 0xffffff, new Item.Properties()));
	/**
	 * Same pattern as the other stock eggs: an entity supplier, two white colour ints and default
	 * properties. ForgeSpawnEggItem accepts only suppliers of mob entity types, so this line
	 * compiles only while JiranCreeper stays a mob subtype.
	 */
	public static final RegistryObject<Item> JIRAN_CREEPER_SPAWN_EGG = ITEMS.register("jiran_creeper_spawn_egg",
			() -> new ForgeSpawnEggItem(ModEntities.JIRAN_CREEPER, 0xffffff, 0xffffff, new Item.Properties()));
	/**
	 * Each egg is its own entry in ITEMS. Its path must be unique within that register, because
	 * DeferredRegister.register throws on a repeated name while this class initializes.
	 */
	public static final RegistryObject<Item> ENDER_HERALD_SPAWN_EGG = ITEMS.register("ender_herald_spawn_egg",
			() -> new ForgeSpawnEggItem(ModEntities.ENDER_HERALD, 0xffffff, 0xffffff, new Item.Properties()));
	/**
	 * The supplier lambda builds a new item each time it is called. DeferredRegister calls it
	 * once, when the item registry event fires, and keeps the result behind VOID_LARVA_SPAWN_EGG.
	 */
	public static final RegistryObject<Item> VOID_LARVA_SPAWN_EGG = ITEMS.register("void_larva_spawn_egg",
			() -> new ForgeSpawnEggItem(ModEntities.VOID_LARVA, 0xffffff, 0xffffff, new Item.Properties()));
	/**
	 * Declared after VOID_MITE. The lambda reads ModEntities.VOID_MITE only when it runs, and by
	 * then class initialization has assigned every field.
	 */
	public static final RegistryObject<Item> VOID_MITE_SPAWN_EGG = ITEMS.register("void_mite_spawn_egg",
			() -> new ForgeSpawnEggItem(ModEntities.VOID_MITE, 0xffffff, 0xffffff, new Item.Properties()));

	/**
	 * 酸液球 - 投射物实体
	 */
	public static final RegistryObject<EntityType<HushrotAcidOrb>> HUSHROT_ACID_ORB = ENTITIES.register("hushrot_acid_orb",
		() -> EntityType.Builder.<HushrotAcidOrb>m_20704_(HushrotAcidOrb::new, MobCategory.MISC)
			.m_20699_(0.6F, 0.6F)
			.m_20702_(12)
			.m_20717_(1)
			.m_20712_("hushrot_acid_orb")
	);

	/**
	 * 酸液云
	 */
	public static final RegistryObject<EntityType<HushrotAcidCloud>> HUSHROT_ACID_CLOUD = ENTITIES.register("hushrot_acid_cloud",
		() -> EntityType.Builder.m_20704_(HushrotAcidCloud::new, MobCategory.MISC)
			.m_20699_(1.0F, 1.0F)
			.m_20702_(12)
			.m_20717_(2)
			.m_20712_("hushrot_acid_cloud")
	);

	/**
	 * Hostile fusion beast, paired with a custom egg just below. It passes 16 to m_20702_, the
	 * highest value any entry here uses. The only other entries with that value are hushrot_pig,
	 * voidbrood_spire, void_sac and eon_shockwave.
	 */
	public static final RegistryObject<EntityType<HushrotFusionBeast>> HUSHROT_FUSION_BEAST = ENTITIES.register("hushrot_fusion_beast",
		() -> EntityType.Builder.m_20704_(HushrotFusionBeast::new, MobCategory.MONSTER)
			.m_20699_(1.3F, 1.5F)
			.m_20702_(16)
			.m_20712_("hushrot_fusion_beast")
	);
	/**
	 * Custom egg class that receives only properties. Unlike ForgeSpawnEggItem, it is not handed
	 * HUSHROT_FUSION_BEAST in this file.
	 */
	public static final RegistryObject<Item> HUSHROT_FUSION_BEAST_SPAWN_EGG = ITEMS.register("hushrot_fusion_beast_spawn_egg",
		() -> new HushrotFusionBeastEggItem(new Item.Properties())
	);

	/**
	 * Registered as MONSTER, so it is grouped with the hostile mobs for spawning, like every
	 * creature-like entry in this class. It passes 0.9F and 1.4F to m_20699_ and 16 to m_20702_.
	 */
	public static final RegistryObject<EntityType<HushrotPig>> HUSHROT_PIG = ENTITIES.register("hushrot_pig",
		() -> EntityType.Builder.m_20704_(HushrotPig::new, MobCategory.MONSTER)
			.m_20699_(0.9F, 1.4F)
			.m_20702_(16)
			.m_20712_("hushrot_pig")
	);
	/**
	 * Pig egg: one more custom egg class built from a default Item.Properties, queued in ITEMS
	 * under hushrot_pig_spawn_egg.
	 */
	public static final RegistryObject<Item> HUSHROT_PIG_SPAWN_EGG = ITEMS.register("hushrot_pig_spawn_egg",
		() -> new HushrotPigEggItem(new Item.Properties())
	);

	/**
	 * First of three related types (chicken, egg and chick), each a MONSTER-category entity with
	 * its own registry path. Only the chicken gets an item, HUSHROT_CHICKEN_SPAWN_EGG, further
	 * down.
	 */
	public static final RegistryObject<EntityType<HushrotChicken>> HUSHROT_CHICKEN = ENTITIES.register("hushrot_chicken",
		() -> EntityType.Builder.m_20704_(HushrotChicken::new, MobCategory.MONSTER)
			.m_20699_(0.4F, 0.7F)
			.m_20702_(10)
			.m_20712_("hushrot_chicken")
	);
	/**
	 * HushrotChickenEgg is an entity type, not an item: it sits in ENTITIES under the MONSTER
	 * category. Don't confuse it with the item HUSHROT_CHICKEN_SPAWN_EGG, whose registry path
	 * differs only by the spawn_ prefix.
	 */
	public static final RegistryObject<EntityType<HushrotChickenEgg>> HUSHROT_CHICKEN_EGG = ENTITIES.register("hushrot_chicken_egg",
		() -> EntityType.Builder.m_20704_(HushrotChickenEgg::new, MobCategory.MONSTER)
			.m_20699_(0.2F, 0.4F)
			.m_20702_(8)
			.m_20712_("hushrot_chicken_egg")
	);
	/**
	 * Smallest of the three chicken-line types: it passes 0.3F and 0.45F to m_20699_ and 8 to
	 * m_20702_. No egg item is registered for it here.
	 */
	public static final RegistryObject<EntityType<HushrotChick>> HUSHROT_CHICK = ENTITIES.register("hushrot_chick",
		() -> EntityType.Builder.m_20704_(HushrotChick::new, MobCategory.MONSTER)
			.m_20699_(0.3F, 0.45F)
			.m_20702_(8)
			.m_20712_("hushrot_chick")
	);
	/**
	 * Custom egg class for the chicken line, built like the pig and fusion beast eggs from a
	 * default Item.Properties.
	 */
	public static final RegistryObject<Item> HUSHROT_CHICKEN_SPAWN_EGG = ITEMS.register("hushrot_chicken_spawn_egg",
		() -> new HushrotChickenEggItem(new Item.Properties())
	);
	
	/**
	 * 验证血繁殖母巢刷怪蛋物品
	 */
	public static final RegistryObject<Item> VOIDBROOD_SPIRE_SPAWN_EGG = ITEMS.register("voidbrood_spire_spawn_egg",
			() -> new VoidbroodSpireEggItem(new Item.Properties())
	);

	/**
	 * 虚蠓刷怪蛋物品
	 */
	public static final RegistryObject<Item> VOID_HORSEFLY_SPAWN_EGG = ITEMS.register("void_horsefly_spawn_egg",
			() -> new ForgeSpawnEggItem(ModEntities.VOID_HORSEFLY, 0xffffff, 0xffffff, new Item.Properties()));
	
    /**
     * One of the two entries that call m_20719_; the other is solitude_winter_skull just below.
     * Its chain runs m_20699_, then m_20719_, then m_20702_, and ends with m_20712_, as every
     * entry here does.
     */
    public static final RegistryObject<EntityType<SolitudeWinter>> SOLITUDE_WINTER = ENTITIES.register("solitude_winter",
        () -> EntityType.Builder.m_20704_(SolitudeWinter::new, MobCategory.MONSTER)
            .m_20699_(0.9F, 3.5F)
            .m_20719_()
            .m_20702_(10)
            .m_20712_("solitude_winter")
    );
    /**
     * Like holy_grenade, hushrot_acid_orb and void_fang_arrow, it gives m_20704_ an explicit type
     * argument, so the builder's type is fixed rather than inferred from the constructor
     * reference. It passes 0.3125F twice to m_20699_, 4 to m_20702_ and 10 to m_20717_.
     */
    public static final RegistryObject<EntityType<SolitudeWinterSkull>> SOLITUDE_WINTER_SKULL = ENTITIES.register("solitude_winter_skull",
        () -> EntityType.Builder.<SolitudeWinterSkull>m_20704_(SolitudeWinterSkull::new, MobCategory.MISC)
            .m_20699_(0.3125F, 0.3125F)
            .m_20719_()
            .m_20702_(4)
            .m_20717_(10)
            .m_20712_("solitude_winter_skull")
    );
    /**
     * Stock egg for SOLITUDE_WINTER, declared after both the entity and its skull. The skull has
     * no egg.
     */
    public static final RegistryObject<Item> SOLITUDE_WINTER_SPAWN_EGG = ITEMS.register("solitude_winter_spawn_egg",
        () -> new ForgeSpawnEggItem(ModEntities.SOLITUDE_WINTER, 0xffffff, 0xffffff, new Item.Properties())
    );

	/**
	 * The field type is EntityType<ItemEntity>, and the explicit type argument ItemEntity makes
	 * the builder match it while ArtifactItemEntity::new supplies the instances. Code calling
	 * ARTIFACT.get() therefore sees an EntityType<ItemEntity> and needs a cast to reach members of
	 * ArtifactItemEntity. Its 20 for m_20717_ is the largest value any entry passes there.
	 */
	public static final RegistryObject<EntityType<ItemEntity>> ARTIFACT = ENTITIES.register("artifact",
			() -> EntityType.Builder.<ItemEntity>m_20704_(ArtifactItemEntity::new, MobCategory.MISC)
					.m_20699_(0.25F, 0.25F)
					.m_20702_(6)
					.m_20717_(20)
					.m_20712_("artifact")
	);

	/**
	 * 虚人团
	 */
	public static final RegistryObject<EntityType<VoidMass>> VOIDMASS = ENTITIES.register("voidmass",
			() -> EntityType.Builder.m_20704_(VoidMass::new, MobCategory.MONSTER)
					.m_20699_(0.7F, 0.7F) // 虚人团体积：0.7格×0.7格×0.7格
					.m_20702_(10)
					.m_20712_("voidmass")
	);

	/**
	 * 水虚人团 - 水中敌对生物
	 */
	public static final RegistryObject<EntityType<AquaticVoidMass>> AQUATIC_VOID_MASS = ENTITIES.register("aquatic_void_mass",
			() -> EntityType.Builder.m_20704_(AquaticVoidMass::new, MobCategory.MONSTER)
					.m_20699_(0.9F, 0.9F)
					.m_20702_(10)
					.m_20712_("aquatic_void_mass")
	);

	/**
	 * 水虚团 - 水中敌对生物
	 */
	public static final RegistryObject<EntityType<AquaticLargeVoidClump>> AQUATIC_LARGE_CLUMP = ENTITIES.register("aquatic_large_void_clump",
			() -> EntityType.Builder.m_20704_(AquaticLargeVoidClump::new, MobCategory.MONSTER)
					.m_20699_(1.1F, 0.9F) // 水虚团体积：1.1格×0.9格×1.1格
					.m_20702_(10)
					.m_20712_("aquatic_large_void_clump")
	);

	/**
	 * The registry path is just cut, even though the field is CUT_EFFECT. In every entry of this
	 * class, the string given to m_20712_ equals the registry path, and this one follows that too.
	 */
	public static final RegistryObject<EntityType<CutEffectEntity>> CUT_EFFECT = ENTITIES.register("cut",
			() -> EntityType.Builder.m_20704_(CutEffectEntity::new, MobCategory.MISC)
					.m_20699_(0.1F, 0.1F)
					.m_20702_(10)
					.m_20717_(1)
					.m_20712_("cut")
	);

	/**
	 * 影猎人
	 */
	public static final RegistryObject<EntityType<ShadowHunter>> SHADOW_HUNTER = ENTITIES.register("shadow_hunter",
			() -> EntityType.Builder.m_20704_(ShadowHunter::new, MobCategory.MONSTER)
					.m_20699_(1.1F, 3.2F) // 大型Boss体积
					.m_20702_(12)
					.m_20712_("shadow_hunter")
	);

	/**
	 * 影猎人分身
	 */
	public static final RegistryObject<EntityType<ShadowHunterClone>> SHADOW_HUNTER_CLONE = ENTITIES.register("shadow_hunter_clone",
			() -> EntityType.Builder.m_20704_(ShadowHunterClone::new, MobCategory.MISC)
					.m_20699_(1.1F, 3.2F)
					.m_20702_(12)
					.m_20712_("shadow_hunter_clone")
	);

	/**
	 * 影猎人头颅
	 */
	public static final RegistryObject<EntityType<ShadowHunterHead>> SHADOW_HUNTER_HEAD = ENTITIES.register("shadow_hunter_head",
			() -> EntityType.Builder.m_20704_(ShadowHunterHead::new, MobCategory.MISC)
					.m_20699_(0.7F, 1.0F)
					.m_20702_(8)
					.m_20712_("shadow_hunter_head")
	);

	/**
	 * 影猎人破碎地裂
	 */
	public static final RegistryObject<EntityType<ShadowHunterCrack>> SHADOW_HUNTER_CRACK = ENTITIES.register("shadow_hunter_crack",
			() -> EntityType.Builder.m_20704_(ShadowHunterCrack::new, MobCategory.MISC)
					.m_20699_(1.0F, 3.0F)
					.m_20702_(10)
					.m_20712_("shadow_hunter_crack")
	);

	/**
	 * 影猎人狂乱虚影
	 */
	public static final RegistryObject<EntityType<ShadowHunterAura>> SHADOW_HUNTER_AURA = ENTITIES.register("shadow_hunter_aura",
			() -> EntityType.Builder.m_20704_(ShadowHunterAura::new, MobCategory.MISC)
					.m_20699_(4.0F, 2.0F)
					.m_20702_(10)
					.m_20712_("shadow_hunter_aura")
	);

	/**
	 * 影猎人残影
	 */
	public static final RegistryObject<EntityType<ShadowHunterAfterimage>> SHADOW_HUNTER_AFTERIMAGE = ENTITIES.register("shadow_hunter_afterimage",
			() -> EntityType.Builder.m_20704_(ShadowHunterAfterimage::new, MobCategory.MISC)
					.m_20699_(1.1F, 3.2F)
					.m_20702_(10)
					.m_20712_("shadow_hunter_afterimage")
	);

	/**
	 * 影猎人刷怪蛋
	 */
	public static final RegistryObject<Item> SHADOW_HUNTER_SPAWN_EGG = ITEMS.register("shadow_hunter_spawn_egg",
			() -> new ShadowHunterEggItem(new Item.Properties())
	);

	/**
	 * 冲击波效果实体
	 */
	public static final RegistryObject<EntityType<ShadowShockwave>> SHADOW_SHOCKWAVE = ENTITIES.register("shadow_shockwave",
			() -> EntityType.Builder.m_20704_(ShadowShockwave::new, MobCategory.MISC)
					.m_20699_(0.1F, 0.1F)
					.m_20702_(10)
					.m_20717_(1)
					.m_20712_("shadow_shockwave")
	);

	/**
	 * 虚人团刷怪蛋物品
	 */
	public static final RegistryObject<Item> VOIDMASS_SPAWN_EGG = ITEMS.register("voidmass_spawn_egg",
			() -> new VoidMassEggItem(new Item.Properties())
	);

	/**
	 * 虚团
	 */
	public static final RegistryObject<EntityType<LargeVoidClump>> LARGE_VOID_CLUMP = ENTITIES.register("large_void_clump",
			() -> EntityType.Builder.m_20704_(LargeVoidClump::new, MobCategory.MONSTER)
					.m_20699_(2.2F, 1.8F) // 虚团体积：2.2格×1.8格×2.2格
					.m_20702_(10)
					.m_20712_("large_void_clump")
	);

	/**
	 * 虚团刷怪蛋物品
	 */
	public static final RegistryObject<Item> LARGE_VOID_CLUMP_SPAWN_EGG = ITEMS.register("large_void_clump_spawn_egg",
			() -> new LargeClumpEggItem(new Item.Properties())
	);
	
	/**
	 * 验证血繁殖母巢
	 */
	public static final RegistryObject<EntityType<VoidbroodSpire>> VOIDBROOD_SPIRE = ENTITIES.register("voidbrood_spire",
		() -> EntityType.Builder.m_20704_(VoidbroodSpire::new, MobCategory.MONSTER)
			.m_20699_(0.9F, 2.5F) // 体积：0.9格×2.5格×0.9格
			.m_20702_(16)
			.m_20712_("voidbrood_spire")
	);

	/**
	 * 虚之孢囊
	 */
	public static final RegistryObject<EntityType<VoidSac>> VOID_SAC = ENTITIES.register("void_sac",
		() -> EntityType.Builder.m_20704_(VoidSac::new, MobCategory.MONSTER)
			.m_20699_(0.9F, 0.9F) // 体积：0.9格×0.9格×0.9格
			.m_20702_(16)
			.m_20712_("void_sac")
	);

	/**
	 * 虚洞
	 */
	public static final RegistryObject<EntityType<VoidWormhole>> VOID_WORMHOLE = ENTITIES.register("void_wormhole",
		() -> EntityType.Builder.m_20704_(VoidWormhole::new, MobCategory.MISC)
			.m_20699_(0.6F, 0.6F) // 体积：0.6格×0.6格×0.6格
			.m_20702_(12)
			.m_20712_("void_wormhole")
	);

	/**
	 * 虚蚁
	 */
	public static final RegistryObject<EntityType<VoidAnt>> VOID_ANT = ENTITIES.register("void_ant",
		() -> EntityType.Builder.m_20704_(VoidAnt::new, MobCategory.MONSTER)
			.m_20699_(0.8F, 0.8F) // 体积：0.8格×0.8格×0.8格
			.m_20702_(10)
			.m_20712_("void_ant")
	);

	/**
	 * 深渊漫步者刷怪蛋物品
	 */
	public static final RegistryObject<Item> ABYSSAL_WALKER_SPAWN_EGG = ITEMS.register("abyssal_walker_spawn_egg",
		() -> new AbyssalWalkerEggItem(new Item.Properties())
	);

	/**
	 * 虚蚁刷怪蛋物品
	 */
	public static final RegistryObject<Item> VOID_ANT_SPAWN_EGG = ITEMS.register("void_ant_spawn_egg",
		() -> new ForgeSpawnEggItem(ModEntities.VOID_ANT, 0xffffff, 0xffffff, new Item.Properties()));

	/**
	 * 深渊漫步者
	 */
	public static final RegistryObject<EntityType<AbyssalWalker>> ABYSSAL_WALKER = ENTITIES.register("abyssal_walker",
		() -> EntityType.Builder.m_20704_(AbyssalWalker::new, MobCategory.MONSTER)
			.m_20699_(1.2F, 2.8F) // 体积：1.2格×2.8格×1.2格
			.m_20702_(10)
			.m_20712_("abyssal_walker")
	);

	/**
	 * 宇眼冲击 - 视效实体
	 */
	public static final RegistryObject<EntityType<EonShockwave>> EON_SHOCKWAVE = ENTITIES.register("eon_shockwave",
		() -> EntityType.Builder.m_20704_(EonShockwave::new, MobCategory.MISC)
			.m_20699_(0.1F, 0.1F)
			.m_20702_(16)
			.m_20717_(1)
			.m_20712_("eon_shockwave")
	);

	/**
	 * 深渊漫步者核心
	 */
	public static final RegistryObject<EntityType<AbyssalWalkerCore>> ABYSSAL_WALKER_CORE = ENTITIES.register("abyssal_walker_core",
			() -> EntityType.Builder.m_20704_(AbyssalWalkerCore::new, MobCategory.MISC)
					.m_20699_(0.8F, 0.8F)
					.m_20702_(8)
					.m_20712_("abyssal_walker_core")
	);

	/**
	 * 巨型吉兰爬行者
	 */
	public static final RegistryObject<EntityType<GiantJiranCreeper>> GIANT_JIRAN_CREEPER = ENTITIES.register("giant_jiran_creeper",
		() -> EntityType.Builder.m_20704_(GiantJiranCreeper::new, MobCategory.MONSTER)
			.m_20699_(0.8F, 2.3F) // 体积：0.8格×2.3格×0.8格
			.m_20702_(10)
			.m_20712_("giant_jiran_creeper")
	);

	/**
	 * 巨型吉兰爬行者刷怪蛋物品
	 */
	public static final RegistryObject<Item> GIANT_JIRAN_CREEPER_SPAWN_EGG = ITEMS.register("giant_jiran_creeper_spawn_egg",
		() -> new ForgeSpawnEggItem(ModEntities.GIANT_JIRAN_CREEPER, 0xffffff, 0xffffff, new Item.Properties()));

	/**
	 * 实验体
	 */
	public static final RegistryObject<EntityType<EonTestSubject2>> EON_TEST2 = ENTITIES.register("eon_test_subject2",
		() -> EntityType.Builder.m_20704_(EonTestSubject2::new, MobCategory.MONSTER)
			.m_20699_(0.6F, 1.95F)
			.m_20702_(10)
			.m_20712_("eon_test_subject2")
	);

	/**
	 * 虚锋箭
	 */
	public static final RegistryObject<EntityType<VoidFangArrow>> VOID_FANG_ARROW = ENTITIES.register("void_fang_arrow",
		() -> EntityType.Builder.<VoidFangArrow>m_20704_(VoidFangArrow::new, MobCategory.MISC)
			.m_20699_(0.5F, 0.5F)
			.m_20702_(8)
			.m_20717_(1)
			.m_20712_("void_fang_arrow")
	);

	/**
	 * 注册所有实体和物品
	 * @param eventBus 模组事件总线
	 */
	public static void register(IEventBus eventBus) {
		// Hooks the entity register to the mod event bus. Entries queued by the field initializers
		// reach the game's entity type registry only when that bus fires the registry event, and
		// Forge rejects new entries to a DeferredRegister after that event.
		ENTITIES.register(eventBus);
		// Hooks the item register the same way. The two calls don't depend on each other, but both
		// have to run during mod construction, before registry events fire, or none of the queued
		// entity types or eggs get registered.
		ITEMS.register(eventBus);
	}
}
