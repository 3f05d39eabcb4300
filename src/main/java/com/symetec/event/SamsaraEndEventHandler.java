/*
 * Server-side Forge event handlers that run a contract item worn in a Curios slot. On login, on
 * respawn and on a throttled player tick, tryAutoEquip moves the contract from the main inventory
 * into an empty curio slot whose identifier matches one of the item's curio tags. While the
 * contract is worn, not breached and not done, the main tick lowers a countdown stored on the
 * stack, sends staged warnings and applies an attribute bonus in proportion to the remaining
 * ticks. At zero the stack is marked breached, and each later main tick that finds it breached
 * runs the clearing punishment, while killing the configured entity type marks the task done and
 * freezes the countdown. Static maps and sets keyed by player UUID hold per-player state in memory
 * that these handlers share.
 */
package com.symetec.event;

import com.google.common.collect.Multimap;
import com.symetec.config.SamsaraEndConfig;
import com.symetec.item.ModItems;
import com.symetec.item.SamsaraEndContractItem;
import com.icylib.util.AllAttributesBonusHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.items.IItemHandlerModifiable;
import net.minecraftforge.registries.ForgeRegistries;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

/**
 * 轮回之终末 — 全局事件处理
 *
 * ┌ 自动装备 — 进服 / 重生 / 每秒轮询
 * ├ 时限倒计时 & 属性加成
 * ├ 违约触发 & 清算惩罚
 * └ 断念事件 — LivingDeathEvent 检测目标实体击杀并调用 setTaskDone()
 */
@Mod.EventBusSubscriber(modid = "icy_contracts", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class SamsaraEndEventHandler {

    // =========================================================================
    // 内存缓存
    // =========================================================================

    private static final Map<UUID, Double>  APPLIED_ATTR_BONUS = new HashMap<>();
    /**
     * Each WARNED set records that a one-shot threshold warning was already sent to a player, so
     * the message fires once even though checkAndSendWarnings runs on every tick below that
     * threshold.
     */
    private static final Set<UUID>          WARNED_50          = new HashSet<>();
    private static final Set<UUID>          WARNED_25          = new HashSet<>();
    private static final Set<UUID>          WARNED_10          = new HashSet<>();
    private static final Set<UUID>          WARNED_5           = new HashSet<>();
    /**
     * Keys here are strings of the form uuid + "_" + phase, so the final countdown can fire once
     * per interval bucket instead of once per player.
     */
    private static final Set<String>        WARNED_1           = new HashSet<>();
    /**
     * Counts breached main ticks per player, so the world clearing can run only every
     * BREACH_CLEAR_INTERVAL ticks.
     */
    private static final Map<UUID, Integer> CLEAR_TICK_COUNTER = new HashMap<>();

    /**
     * Forgets every cached entry for the player without touching the player's modifiers; because
     * the bonus cache then holds null, the next main tick removes and reapplies the bonus.
     */
    public static void clearAttributeBonusCache(UUID pid) {
        APPLIED_ATTR_BONUS.remove(pid);
        WARNED_50.remove(pid); WARNED_25.remove(pid); WARNED_10.remove(pid);
        // WARNED_1 is cleared by prefix because its keys carry a phase suffix, for example uuid_3
        // and uuid_2 for one player.
        WARNED_5.remove(pid);  WARNED_1.removeIf(key -> key.startsWith(pid + "_"));
        CLEAR_TICK_COUNTER.remove(pid);
    }

    // =========================================================================
    // 辅助方法
    // =========================================================================

    public static ItemStack findContract(Player player) {
        // Searches only the equipped curio slots and returns the first contract found, or the
        // empty stack constant when no handler resolves or nothing matches; a contract lying in
        // the main inventory is not found here, which is why tryAutoEquip moves it first.
        LazyOptional<IItemHandlerModifiable> curioOpt =
                CuriosApi.getCuriosHelper().getEquippedCurios(player);
        if (curioOpt.isPresent()) {
            IItemHandlerModifiable slots = curioOpt.resolve().orElse(null);
            if (slots == null) return ItemStack.f_41583_;
            for (int i = 0; i < slots.getSlots(); i++) {
                ItemStack s = slots.getStackInSlot(i);
                if (s.m_150930_(ModItems.SAMSARA_END_CONTRACT.get())) return s;
            }
        }
        return ItemStack.f_41583_;
    }

    // =========================================================================
    // 自动装备: 进服 + 重生(非通关末地返回时) + 每秒轮询，均排除创造/旁观
    // =========================================================================

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        Player player = event.getEntity();
        if (player.m_9236_().m_5776_()) return;
        if (player.m_7500_() || player.m_5833_()) return;
        tryAutoEquip(player);
    }

    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        Player player = event.getEntity();
        if (player.m_9236_().m_5776_()) return;
        // The cache is cleared before the m_7500_/m_5833_ return, so it is reset for every
        // respawning player, not only for those that get auto-equipped.
        APPLIED_ATTR_BONUS.remove(player.m_20148_()); // 重生后的新实体没有瞬时加成，下次 tick 重新施加
        if (player.m_7500_() || player.m_5833_()) return;
        // 通关末地返回时，不触发自动装备
        if (event.isEndConquered()) return;
        tryAutoEquip(player);
    }

    @SubscribeEvent
    public static void onPlayerTickAutoEquip(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Player player = event.player;
        if (player.m_9236_().m_5776_()) return;
        if (player.m_7500_() || player.m_5833_()) return;
        // Throttles polling to calls where f_19797_ is a multiple of 20, for example 0, 20 and 40.
        if (player.f_19797_ % 20 != 0) return;
        tryAutoEquip(player);
    }

    /**
     * 若饰品栏中尚无契约，则从物品栏把第一份契约装备进饰品槽
     */
    private static void tryAutoEquip(Player player) {
        // Does nothing when the option is off or a contract is already worn, so repeated polling
        // never equips a second copy.
        if (!SamsaraEndConfig.AUTO_EQUIP) return;

        ItemStack inCurios = findContract(player);
        if (!inCurios.m_41619_()) return;

        // Only the first matching inventory slot is tried; the return after it means that if
        // equipping fails, later copies are left alone and the stack waits for the next poll.
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (stack.m_150930_(ModItems.SAMSARA_END_CONTRACT.get())) {
                if (tryForceEquip(player, stack)) {
                    // The inventory slot is emptied only after a successful equip; the same stack
                    // object was placed in the curio slot, so clearing it here keeps it from
                    // sitting in both places.
                    player.m_150109_().m_6836_(i, ItemStack.f_41583_);
                    player.m_213846_(
                            Component.m_237113_("§6[轮回之终末] §b契约已自动佩戴"));
                }
                return;
            }
        }
    }

    /**
     * 将指定物品强制装备到第一个标签匹配的空饰品槽
     */
    private static boolean tryForceEquip(Player player, ItemStack curioStack) {
        // A one-element array carries the result out of the lambda, which cannot assign a captured
        // local; if no curios handler is present it stays false.
        boolean[] equipped = {false};
        CuriosApi.getCuriosHelper().getCuriosHandler(player).ifPresent(handler -> {
            if (player.m_9236_().m_5776_()) return;
            Map<String, ICurioStacksHandler> curios = handler.getCurios();
            for (Map.Entry<String, ICurioStacksHandler> entry : curios.entrySet()) {
                IDynamicStackHandler stackHandler = entry.getValue().getStacks();
                String slotId = entry.getKey();
                for (int i = 0; i < stackHandler.getSlots(); i++) {
                    if (stackHandler.getStackInSlot(i).m_41619_()) {
                        // A slot accepts the stack only if its slot identifier, the map key, is
                        // among the item's curio tags; with tags {"charm"} and slot types "ring"
                        // and "charm", empty ring slots are skipped and the first empty charm slot
                        // receives it.
                        Set<String> tags = CuriosApi.getCuriosHelper().getCurioTags(curioStack.m_41720_());
                        if (tags.contains(slotId)) {
                            stackHandler.setStackInSlot(i, curioStack);
                            equipped[0] = true;
                            break;
                        }
                    }
                }
                // Stops scanning further slot types once the stack is placed, so it is inserted
                // only once.
                if (equipped[0]) break;
            }
        });
        return equipped[0];
    }

    // =========================================================================
    // 每 tick 主逻辑（含倒计时）
    // 职责: 检查状态 → 清算惩罚 → 倒计时 → 属性加成
    // =========================================================================

    @SubscribeEvent(priority = EventPriority.NORMAL)
    public static void onPlayerTickMain(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Player player = event.player;
        if (player.m_9236_().m_5776_()) return;
        if (player.m_21224_() || !player.m_6084_() || player.m_21223_() <= 0.0F) return;

        ItemStack contractStack = findContract(player);
        if (contractStack.m_41619_()) return;

        UUID pid = player.m_20148_();
        boolean breached = SamsaraEndContractItem.isBreached(contractStack);
        boolean taskDone = SamsaraEndContractItem.isTaskDone(contractStack);

        // Once the stack is breached, the countdown and bonus code below never runs for it again;
        // the punishment runs on every main tick instead.
        if (breached) {
            executeClearingPunishment(player, contractStack);
            return;
        }

        long remaining = SamsaraEndContractItem.getRemainingTicks(contractStack);

        // ---- 倒计时递减（仅在任务未完成时） ----
        if (!taskDone && remaining > 0) {
            // Counts down by one per main tick and writes the value back to the stack before the
            // warning check; when 1 drops to 0, the final warning and the breach both happen in
            // this tick, and the return skips the bonus. With taskDone set, remaining stays frozen
            // and the bonus below keeps using it.
            remaining--;
            SamsaraEndContractItem.setRemainingTicks(contractStack, remaining);
            checkAndSendWarnings(player, pid, remaining);
            if (remaining <= 0) { triggerBreach(player, contractStack); return; }
        } else if (!taskDone && remaining <= 0) {
            // Handles a stack whose stored countdown is already zero or below without the task
            // being done, breaching at once without decrementing.
            triggerBreach(player, contractStack);
            return;
        }

        // ---- 所有属性缩放加成 ----
        double attrBonus = (double) remaining / SamsaraEndConfig.ATTR_DIVISOR;
        // The bonus is remaining / ATTR_DIVISOR, e.g. 12000 / 6000 = 2.0. Modifiers are rebuilt
        // only when it moves by more than 1e-3 from the cached value; with a divisor of 6000 that
        // takes 7 ticks, since 6/6000 is exactly 0.001.
        Double last = APPLIED_ATTR_BONUS.get(pid);
        if (last == null || Math.abs(last - attrBonus) > 1e-3) {
            // Old modifiers are removed before new ones are added, so bonuses do not stack; a
            // bonus within 1e-6 of zero adds nothing, but it is still cached so the removal is not
            // repeated every tick.
            AllAttributesBonusHelper.removeAllAttributesBonus(player);
            if (Math.abs(attrBonus) > 1e-6) {
                Multimap<Attribute, AttributeModifier> mods =
                        AllAttributesBonusHelper.createAllAttributesBonus(
                                player, attrBonus, "samsara_end_attr");
                player.m_21204_().m_22178_(mods);
            }
            APPLIED_ATTR_BONUS.put(pid, attrBonus);
        }
    }

    // =========================================================================
    // 渐进式倒计时预警
    // =========================================================================

    private static void checkAndSendWarnings(Player player, UUID pid, long remaining) {
        // Thresholds are checked independently, so a countdown that first passes several of them
        // on one tick, for example starting below WARN_10_TICKS, sends the 50, 25 and 10 messages
        // together.
        if (remaining <= SamsaraEndConfig.WARN_50_TICKS && !WARNED_50.contains(pid)) {
            WARNED_50.add(pid);
            player.m_213846_(Component.m_237113_("§d[轮回之终末] §7时光流逝过半……终末逼近。"));
            playWarningSound(player);
        }
        if (remaining <= SamsaraEndConfig.WARN_25_TICKS && !WARNED_25.contains(pid)) {
            WARNED_25.add(pid);
            player.m_213846_(Component.m_237113_("§e[轮回之终末] §c剩余时间已不足四分之一！"));
            playWarningSound(player);
        }
        if (remaining <= SamsaraEndConfig.WARN_10_TICKS && !WARNED_10.contains(pid)) {
            WARNED_10.add(pid);
            player.m_213846_(Component.m_237113_("§c[轮回之终末] §4仅剩十分之一！那化身仍未被斩杀？！"));
            playWarningSound(player);
        }
        if (remaining <= SamsaraEndConfig.WARN_5_TICKS && !WARNED_5.contains(pid)) {
            WARNED_5.add(pid);
            player.m_213846_(Component.m_237113_(
                    "§4[轮回之终末] §c§l仅剩" + SamsaraEndConfig.WARN_5_TICKS + "刻！清算将至！"));
            playWarningSound(player);
        }
        // Integer division groups the final ticks into buckets: with an interval of 20, remaining
        // values 59 down to 40 are phase 2, so one message shows 59 and the next shows 39.
        if (remaining <= SamsaraEndConfig.WARN_FINAL_TICKS) {
            long phase = remaining / SamsaraEndConfig.WARN_FINAL_INTERVAL;
            String key = pid + "_" + phase;
            if (!WARNED_1.contains(key)) {
                WARNED_1.add(key);
                player.m_213846_(
                        Component.m_237113_("§4§l[轮回之终末] §c§l终末倒计时：" + remaining + "刻！"));
                playWarningSound(player);
            }
        }
    }

    /**
     * All warnings share this sound, at volume 0.5 and pitch 0.8, at the player's position.
     */
    private static void playWarningSound(Player player) {
        player.m_9236_().m_6263_(null,
                player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12563_,
                SoundSource.HOSTILE, 0.5F, 0.8F);
    }

    // =========================================================================
    // 违约触发
    // =========================================================================

    private static void triggerBreach(Player player, ItemStack contractStack) {
        // Sets the flag, strips the bonus modifiers and drops the cache entry so the bonus code
        // does not treat a bonus as still applied; from the next main tick the breached branch
        // takes over.
        SamsaraEndContractItem.setBreached(contractStack, true);
        AllAttributesBonusHelper.removeAllAttributesBonus(player);
        APPLIED_ATTR_BONUS.remove(player.m_20148_());

        player.m_213846_(
                Component.m_237113_("§4§l[轮回之终末的清算] §c§l时限已尽……轮回开始清算一切存在！"));
        player.m_9236_().m_6263_(null,
                player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11894_,
                SoundSource.HOSTILE, 1.0F, 0.5F);
    }

    // =========================================================================
    // 违约清算惩罚
    // =========================================================================

    private static void executeClearingPunishment(Player player, ItemStack contractStack) {
        UUID pid = player.m_20148_();
        // The counter rises on every punishment tick and survives until logout or
        // clearAttributeBonusCache; items are cleared every tick, while entities and blocks are
        // cleared only when the counter is a multiple of the interval, such as ticks 40 and 80 for
        // an interval of 40. Math.max turns a configured interval of 0 or less into 1.
        int counter = CLEAR_TICK_COUNTER.getOrDefault(pid, 0) + 1;
        CLEAR_TICK_COUNTER.put(pid, counter);
        clearPlayerItems(player, contractStack);
        int interval = Math.max(1, SamsaraEndConfig.BREACH_CLEAR_INTERVAL);
        // World clearing needs the level bound as a ServerLevel; any other level type gets only
        // the item clearing.
        if (counter % interval == 0 && player.m_9236_() instanceof ServerLevel serverLevel) {
            clearLoadedEntities(serverLevel, player);
            clearLoadedBlocks(serverLevel, player);
        }
    }

    /**
     * Empties every non-empty inventory and curio slot except those holding the contract item, so
     * the contract and any other copies of it survive.
     */
    private static void clearPlayerItems(Player player, ItemStack contractStack) {
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack s = player.m_150109_().m_8020_(i);
            if (!s.m_41619_() && !s.m_150930_(ModItems.SAMSARA_END_CONTRACT.get()))
                player.m_150109_().m_6836_(i, ItemStack.f_41583_);
        }
        LazyOptional<IItemHandlerModifiable> curioOpt =
                CuriosApi.getCuriosHelper().getEquippedCurios(player);
        if (curioOpt.isPresent()) {
            IItemHandlerModifiable slots = curioOpt.resolve().orElse(null);
            if (slots != null) {
                for (int i = 0; i < slots.getSlots(); i++) {
                    ItemStack s = slots.getStackInSlot(i);
                    if (!s.m_41619_() && !s.m_150930_(ModItems.SAMSARA_END_CONTRACT.get()))
                        slots.setStackInSlot(i, ItemStack.f_41583_);
                }
            }
        }
    }

    /**
     * Targets are collected first and removed after the loop, so removal does not change the
     * collection being walked; players and entities whose m_6084_ is false are skipped.
     */
    private static void clearLoadedEntities(ServerLevel serverLevel, Player sourcePlayer) {
        List<Entity> toRemove = new ArrayList<>();
        Iterable<Entity> entities = serverLevel.m_142646_().m_142273_();
        for (Entity e : entities) {
            if (e instanceof Player) continue;
            if (!e.m_6084_()) continue;
            toRemove.add(e);
        }
        for (Entity e : toRemove) e.m_146870_();
    }

    private static void clearLoadedBlocks(ServerLevel serverLevel, Player sourcePlayer) {
        // The radius in chunks is the m_11312_ value plus BREACH_CHUNK_BUFFER, centred on the
        // player's chunk; >> 4 floors, so x = 100 gives chunk 6 and x = -1 gives chunk -1, and a
        // radius of 10 around chunk 6 spans chunks -4 to 16.
        int radius = serverLevel.m_7654_().m_6846_().m_11312_()
                + SamsaraEndConfig.BREACH_CHUNK_BUFFER;
        BlockPos playerPos = sourcePlayer.m_20183_();
        int chunkMinX = (playerPos.m_123341_() >> 4) - radius;
        int chunkMaxX = (playerPos.m_123341_() >> 4) + radius;
        int chunkMinZ = (playerPos.m_123343_() >> 4) - radius;
        int chunkMaxZ = (playerPos.m_123343_() >> 4) + radius;
        int minY = serverLevel.m_141937_();
        int maxY = serverLevel.m_151558_();

        for (int cx = chunkMinX; cx <= chunkMaxX; cx++) {
            for (int cz = chunkMinZ; cz <= chunkMaxZ; cz++) {
                // Chunks for which m_7232_ is false are skipped; every other chunk is scanned over
                // 16 × 16 columns from m_141937_ up to, but not including, m_151558_.
                if (!serverLevel.m_7232_(cx, cz)) continue;
                LevelChunk chunk = serverLevel.m_6325_(cx, cz);
                for (int x = 0; x < 16; x++)
                for (int z = 0; z < 16; z++)
                for (int y = minY; y < maxY; y++) {
                    BlockPos pos = new BlockPos(cx * 16 + x, y, cz * 16 + z);
                    BlockState state = chunk.m_8055_(pos);
                    if (state.m_60795_()) continue;
                    // 跳过不可破坏的方块（硬度为负）
                    if (state.m_60800_(serverLevel, pos) < 0.0F) continue;
                    // Each remaining block is replaced with the default state of Blocks.f_50016_.
                    serverLevel.m_46597_(pos, Blocks.f_50016_.m_49966_());
                }
            }
        }
    }

    // =========================================================================
    // 断念事件：击杀目标实体 → 标记任务完成
    // =========================================================================

    /**
     * 监听 LivingDeathEvent：若玩家击杀了配置中 targetEntityId 对应的实体，
     * 且其佩戴的契约尚未违约，则将契约标记为 taskDone=true 并发送通知。
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onLivingDeathTargetKill(LivingDeathEvent event) {
        // Reacts only to non-player victims whose registry key, in its toString form, equals
        // TARGET_ENTITY_ID exactly; an entity type with no key is ignored.
        LivingEntity entity = event.getEntity();
        if (entity.m_9236_().m_5776_()) return;

        // 只处理被击杀的生物的类型是否与配置匹配
        if (!(entity instanceof Player)) { // 目标不能是玩家
            // 获取目标实体的注册 ID
            ResourceLocation entityKey = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
            if (entityKey == null) return;

            if (!entityKey.toString().equals(SamsaraEndConfig.TARGET_ENTITY_ID)) return;

            // 检查击杀者是否为玩家
            if (!(event.getSource().m_7639_() instanceof Player player)) return;

            // 检查玩家是否佩戴了契约
            ItemStack contractStack = findContract(player);
            if (contractStack.m_41619_()) return;

            // 已违约则不触发断念
            if (SamsaraEndContractItem.isBreached(contractStack)) return;

            // 标记任务完成
            SamsaraEndContractItem.setTaskDone(contractStack, true);
            player.m_213846_(
                    Component.m_237113_("§d§l[轮回之终末] §f你已斩断那延续篇章的化身——"));

            player.m_213846_(
                    Component.m_237113_("§d§l轮回的终末，已被你终结。"));
            player.m_9236_().m_6263_(null,
                    player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_12496_,
                    SoundSource.MASTER, 1.0F, 1.0F);
        }
    }

    // =========================================================================
    // 掉线清理
    // =========================================================================

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Only the bonus cache and the clearing counter are dropped, so WARNED entries persist and
        // warnings already sent are not repeated after rejoining; the null cache entry makes the
        // bonus reapply on the next main tick.
        UUID pid = event.getEntity().m_20148_();
        APPLIED_ATTR_BONUS.remove(pid);
        CLEAR_TICK_COUNTER.remove(pid);
    }
}
