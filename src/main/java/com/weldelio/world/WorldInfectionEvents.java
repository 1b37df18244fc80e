/*
 * Reacts on the server to deaths, natural spawns, player logins and entities joining a level. A
 * death where exactly one side is a void creature moves the per-level WorldInfectionData point
 * total and broadcasts it to clients. Dragon and wither kills are recorded per player in a
 * persisted child tag that progress() also migrates, and a player's first kill of the pair drops a
 * book once. Natural spawns are cancelled or swapped for other entity types with odds set by the
 * phase read from the same data, and dropped books are re-added as ArtifactItemEntity copies.
 */
package com.weldelio.world;

import com.weldelio.EchoConfig;
import com.weldelio.combat.VoidCreature;
import com.weldelio.entity.ArtifactItemEntity;
import com.weldelio.entity.HushrotChick;
import com.weldelio.entity.HushrotChickenEgg;
import com.weldelio.entity.VoidLarva;
import com.weldelio.entity.VoidMite;
import com.weldelio.network.ModNetwork;
import com.weldelio.registry.ModEntities;
import com.weldelio.registry.ModItems;
import com.mojang.logging.LogUtils;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.AbstractSkeleton;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 世界侵染积分与异常伪装的核心事件处理。
 *
 * <ul>
 *   <li>击杀积分：虚形生物击杀非虚形生物 +1；非虚形生物击杀虚形生物 -max(0.5, maxHp/30)</li>
 *   <li>异常伪装：自然生成的「生者生物 → 异常生物」替换（第 1 阶段起按概率）。</li>
 *   <li>可选：玩家登入时以时光书起手。</li>
 * </ul>
 */
@Mod.EventBusSubscriber(modid = "echo_of_nothingness", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class WorldInfectionEvents {
    /**
     * Every handler is static and registered through the annotation, so no instance is ever
     * needed.
     */
    private WorldInfectionEvents() {
    }

    // ----------------------------------------------------------------------
    // 击杀积分
    // ----------------------------------------------------------------------

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        LivingEntity victim = event.getEntity();
        if (victim.m_9236_().m_5776_()) return;

        // 末影龙 / 凋灵死亡：交由 handleBossKill 处理——与是否启用世界侵染积分无关，
        // 因此放在 ENABLE_INFECTION 门控之前。
        if (victim instanceof EnderDragon || victim instanceof WitherBoss) {
            // Only a ServerPlayer credited by the damage source is recorded. Boss deaths always
            // return here, so they never change infection points.
            Entity killer = event.getSource().m_7639_();
            if (killer instanceof ServerPlayer sp) {
                handleBossKill(sp, victim instanceof EnderDragon);
            }
            return;
        }

        if (!EchoConfig.ENABLE_INFECTION.get()) return;

        Entity killer = event.getSource().m_7639_();
        if (killer == null) return;

        boolean killerIsVoid = VoidCreature.isVoid(killer);
        boolean victimIsVoid = VoidCreature.isVoid(victim);
        // Void-on-void and living-on-living kills leave the score alone; only cross-kind kills
        // reach the data.
        if (killerIsVoid == victimIsVoid) return;

        WorldInfectionData data = WorldInfectionData.get(victim.m_9236_());
        // A level without infection data is skipped silently, with no sync.
        if (data == null) return;

        if (killerIsVoid) {
            // 虚击杀生：+1
            data.addPoints(1.0f);
        } else {
            // 生击杀虚：-max(0.5, maxHp/30)
            if (victim instanceof HushrotChick || victim instanceof HushrotChickenEgg) {
                // Hushrot 雏鸡与鸡蛋：不扣分
                return;
            }
            // Example: a victim whose value is 60 loses 60/30 = 2.0 points, while one at 9 gives
            // 0.3, which is raised to the 0.5 floor.
            float penalty = Math.max(0.5f, victim.m_21233_() / 30.0f);
            data.addPoints(-penalty);
        }

        // 同步给客户端
        MinecraftServer server = victim.m_20194_();
        // Runs after either branch changes the total; the Hushrot early return skips it because
        // nothing changed.
        if (server != null) ModNetwork.syncToAll(server);
    }

    /**
     * 将旧版直接存放在 {@code player.getPersistentData()} 根上的标记键迁移到
     * {@code PlayerPersisted} 子标签中（只保留值为 true 的），并从原位置移除。
     * 返回该子标签。
     */
    private static CompoundTag progress(Player player) {
        CompoundTag root = player.getPersistentData();
        CompoundTag saved = root.m_128469_("PlayerPersisted");
        // Only true values are copied, and false keys are simply removed, so an existing true flag
        // in the child tag is never overwritten with false.
        for (String key : new String[]{NBT_DRAGON, NBT_WITHER, NBT_DROPPED, NBT_START_ITEM}) {
            if (root.m_128441_(key)) {
                if (root.m_128471_(key)) saved.m_128379_(key, true);
                root.m_128473_(key);
            }
        }
        // Stores the child back under the same key so the migrated flags stay in the player's
        // persistent data.
        root.m_128365_("PlayerPersisted", saved);
        return saved;
    }

    /**
     * 记录玩家对末影龙 / 凋灵的击杀；两者都被击杀后，在玩家上方掉落一本《异常页》（每名玩家仅一次）。
     */
    private static void handleBossKill(ServerPlayer player, boolean isDragon) {
        // With this option off, kills are not recorded at all, so turning it on later needs both
        // bosses killed again.
        if (!EchoConfig.BOSS_DROPS_WEIRD_PAGE.get()) return;
        CompoundTag pd = progress(player);
        // Both flags are read before the current kill is written, so the boss just killed is never
        // counted as the other one.
        boolean dragonKilled = pd.m_128471_(NBT_DRAGON);
        boolean witherKilled = pd.m_128471_(NBT_WITHER);
        if (isDragon) pd.m_128379_(NBT_DRAGON, true);
        else pd.m_128379_(NBT_WITHER, true);

        boolean otherKilled = isDragon ? witherKilled : dragonKilled;
        // Example: dragon first sets its flag and drops nothing; a later wither kill finds
        // dragonKilled true and the dropped flag false, so it drops once. Any further kill sees
        // the dropped flag and stops.
        if (otherKilled && !pd.m_128471_(NBT_DROPPED)) {
            pd.m_128379_(NBT_DROPPED, true);
            dropWeirdPage(player);
        }
    }

    /**
     * The book appears 1.5 above the player's position and is owned by that player's UUID.
     */
    private static void dropWeirdPage(ServerPlayer player) {
        ItemStack book = new ItemStack(ModItems.WEIRD_BOOKS.get());
        ArtifactItemEntity ent = ArtifactItemEntity.create(player.m_9236_(),
                player.m_20185_(), player.m_20186_() + 1.5, player.m_20189_(), book);
        ent.setOwnerUuid(player.m_20148_());
        // Adding this entity fires onEntityJoin, which returns for ArtifactItemEntity, so it is
        // not wrapped again.
        player.m_9236_().m_7967_(ent);
    }

    // ----------------------------------------------------------------------
    // 自然生成替换
    // ----------------------------------------------------------------------

    private static final double KEEP_PHASE_0 = 0.35;
    /**
     * Chance that a void larva or mite survives the keep roll; phases of 2 and up use 1.0 instead.
     */
    private static final double KEEP_PHASE_1 = 0.60;
    /**
     * Each of the three replaceable kinds gets the same one-in-three chance from phase 1 on.
     */
    private static final double P1_ZOMBIE_SHELL = 1.0 / 3.0;
    private static final double P1_SKELETON_JIRAN = 1.0 / 3.0;
    private static final double P1_CREEPER_JIRAN = 1.0 / 3.0;

    @SubscribeEvent
    public static void onFinalizeSpawn(MobSpawnEvent.FinalizeSpawn event) {
        // Other spawn types pass through unchanged.
        if (event.getSpawnType() != MobSpawnType.NATURAL) return;
        Mob mob = event.getEntity();
        Level level = mob.m_9236_();
        if (level.m_5776_()) return;
        if (!EchoConfig.ENABLE_INFECTION.get()) return;

        WorldInfectionData data = WorldInfectionData.get(level);
        if (data == null) return;
        int phase = data.getPhase();
        if (phase < 0) return; // 第 -1 阶段：不干预生成

        // 虚痕幼虫 / 虚螨：亮度 ≥ 6 时取消生成；否则按阶段概率保留（第 2 阶段起全部保留）。
        if (mob instanceof VoidLarva) {
            if (level.m_46803_(mob.m_20183_()) >= 6) {
                // Both the event is cancelled and the mob discarded, so the spawn does not go
                // ahead.
                event.setSpawnCancelled(true);
                mob.m_146870_();
                return;
            }
            // Example: at phase 0 keep is 0.35, so a roll of 0.5 is at least keep and the larva is
            // removed, while a roll of 0.2 keeps it.
            double keep = phase <= 0 ? KEEP_PHASE_0 : phase == 1 ? KEEP_PHASE_1 : 1.0;
            if (mob.m_217043_().m_188500_() >= keep) {
                event.setSpawnCancelled(true);
                mob.m_146870_();
            }
            return;
        }
        // Same rules as the larva branch; change the two together.
        if (mob instanceof VoidMite) {
            if (level.m_46803_(mob.m_20183_()) >= 6) {
                event.setSpawnCancelled(true);
                mob.m_146870_();
                return;
            }
            double keep = phase <= 0 ? KEEP_PHASE_0 : phase == 1 ? KEEP_PHASE_1 : 1.0;
            if (mob.m_217043_().m_188500_() >= keep) {
                event.setSpawnCancelled(true);
                mob.m_146870_();
            }
            return;
        }
        // 其他生物：虚形生物本身以及亮度 ≥ 6 的位置不做替换。
        if (VoidCreature.isVoid(mob)) return;
        // Lit positions keep their original mob, matching the larva and mite cutoff of 6.
        if (level.m_46803_(mob.m_20183_()) >= 6) return;

        // A null result, which includes every phase below 1, leaves the natural mob in place.
        EntityType<?> replacement = pickReplacement(mob, phase);
        if (replacement == null) return;

        // 用 try/catch 包裹：若替换实体类型无法被合法创建，
        // 跳过本次替换，避免单个实体类型的异常导致整个实体加载流程崩溃。
        Entity spawn;
        try {
            spawn = replacement.m_20615_(level);
        } catch (Exception ex) {
            LogUtils.getLogger()
                    .error("Echo of Nothingness: 替换生成失败，跳过本次替换 {}", replacement, ex);
            return;
        }
        // With no entity created, the original mob stays.
        if (spawn == null) return;

        // The replacement takes the original's position and both rotation values.
        spawn.m_7678_(mob.m_20185_(), mob.m_20186_(), mob.m_20189_(), mob.m_146908_(), mob.m_146909_());
        if (replacement == ModEntities.JIRAN_SKELETON.get() && spawn instanceof Mob m) {
            // 给替换出的骷髅主手放一把弓
            m.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.f_42411_));
        }
        // The replacement is added before the original is cancelled and discarded, so one of the
        // two always stays.
        level.m_7967_(spawn);
        event.setSpawnCancelled(true);
        mob.m_146870_();
    }

    /**
     * One roll per call; higher phases use the same odds as phase 1. Example: a Zombie with roll
     * 0.2 (below 1/3) becomes EMPTY_SHELL_ZOMBIE, while roll 0.5 returns null. Any type other than
     * these three returns null.
     */
    private static EntityType<?> pickReplacement(Mob mob, int phase) {
        if (phase < 1) return null;
        double r = mob.m_217043_().m_188500_();
        if (mob instanceof Zombie) {
            return r < P1_ZOMBIE_SHELL ? ModEntities.EMPTY_SHELL_ZOMBIE.get() : null;
        }
        if (mob instanceof AbstractSkeleton) {
            return r < P1_SKELETON_JIRAN ? ModEntities.JIRAN_SKELETON.get() : null;
        }
        if (mob instanceof Creeper) {
            return r < P1_CREEPER_JIRAN ? ModEntities.JIRAN_CREEPER.get() : null;
        }
        return null;
    }

    // ----------------------------------------------------------------------
    // 登入同步 / 时光书起手
    // ----------------------------------------------------------------------

    /** 记录玩家是否已领取过起手的时光书。 */
    private static final String NBT_START_ITEM = "EonReceivedStartItem";

    private static final String NBT_DRAGON = "EonKilledDragon";
    private static final String NBT_WITHER = "EonKilledWither";
    private static final String NBT_DROPPED = "EonDroppedWeirdPage";

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Only server-side players are synced or given the book.
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;

        // 每次登入都把当前侵染数据同步给客户端
        ModNetwork.syncTo(sp);

        // Calling progress here also migrates old root flags at login.
        CompoundTag pd = progress(sp);
        if (pd.m_128471_(NBT_START_ITEM)) return;
        // The flag is set before the config check, so a player who logs in while the option is off
        // never gets the book later.
        pd.m_128379_(NBT_START_ITEM, true);
        if (!EchoConfig.SPAWN_WITH_WEIRD_PAGE.get()) return;

        ItemStack book = new ItemStack(ModItems.WEIRD_BOOKS.get());
        // If the inventory add returns false, the book is dropped, and onEntityJoin then turns
        // that drop into an ArtifactItemEntity.
        if (!sp.m_150109_().m_36054_(book)) {
            sp.m_36176_(book, false);
        }
    }

    /**
     * 把以普通 {@link net.minecraft.world.entity.item.ItemEntity} 形式进入世界的
     * 时光书 / 末言之书替换为携带同一物品的 {@link ArtifactItemEntity}。
     * 注意：只处理时光书 / 末言之书，不影响其他普通掉落物。
     */
    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().m_5776_()) return;
        if (!(event.getEntity() instanceof ItemEntity ie)) return;
        // 只处理普通 ItemEntity，且排除已经是 ArtifactItemEntity 的情况（防递归）
        if (ie instanceof ArtifactItemEntity) return;

        ItemStack stack = ie.m_32055_();
        boolean isWeird = stack.m_150930_(ModItems.WEIRD_BOOKS.get());
        boolean isTome = stack.m_150930_(ModItems.TOME_OF_NIHILITY.get());
        // Every other item entity joins the level untouched.
        if (!isWeird && !isTome) return;

        Level level = ie.m_9236_();
        ArtifactItemEntity artifact = ArtifactItemEntity.create(level, ie.m_20185_(), ie.m_20186_(), ie.m_20189_(), stack);
        // The copy keeps the original's motion so a thrown book keeps flying.
        artifact.m_20256_(ie.m_20184_());
        // 若原物品由玩家丢出，则以该玩家为所有者
        if (artifact.getOwnerUuid() == null && ie.m_19749_() instanceof Player p) {
            artifact.setOwnerUuid(p.m_20148_());
        }
        // Only when the artifact is added is the original emptied and its join cancelled;
        // otherwise the plain item stays, so the book is not lost.
        if (level.m_7967_(artifact)) {
            ie.m_32045_(ItemStack.f_41583_);
            event.setCanceled(true);
        }
    }
}
