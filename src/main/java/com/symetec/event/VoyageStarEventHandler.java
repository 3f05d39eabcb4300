/*
 * Server-side gameplay logic for an equippable item whose stage, read and written through
 * VoyageStarItem, gates every effect here. Eating the configured trigger food moves each server
 * player found wearing it at stage 0 to stage 1, and main-hand right clicks then spend the
 * configured offerings to raise the stage by one. A wearer's hits add ju_bao stacks that a later
 * fire hit detonates, and count gan_she hits that put the target into offset for a fixed time.
 * Per-entity state lives in persistent data under the TAG_ keys and is shared by the damage, tick
 * and sync handlers, while shelter allies are kept only in a static map.
 */
package com.symetec.event;

import com.symetec.config.VoyageStarConfig;
import com.symetec.item.VoyageStarItem;
import com.symetec.network.NetworkHandler;
import com.symetec.network.VoyageStarTargetSyncPacket;
import com.icylib.damage.DamageTypeHelper;
import com.icylib.damage.IcyDamageTypes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.RecordItem;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * 远航星的 FORGE 事件处理：食用触发食物后启用、右键献祭升段、ju_bao 叠层与火焰引爆、
 * 偏移（减速 + 伤害倍率）、星海庇护，以及向客户端同步所注视目标的状态。
 */
@Mod.EventBusSubscriber(modid = "icy_contracts", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class VoyageStarEventHandler {

    /**
     * Set only while triggerJuBaoAoE deals its splash damage, so damage events raised inside that
     * loop return before the ju_bao and gan_she steps; the finally block clears it even if a hit
     * throws.
     */
    private static boolean inJuBaoAoE = false;

    // =============================================================================================
    // 食用触发食物：启用远航星
    // =============================================================================================

    @SubscribeEvent
    public static void onLivingFinishUseItem(LivingEntityUseItemEvent.Finish event) {
        // Runs for any entity that finishes using an item; the consumed item's registry key is
        // compared as a string with TRIGGER_FOOD_ID. The effect falls not on the eater but on each
        // ServerPlayer in the server's m_11314_ list whose equipped star is still at stage 0:
        // m_8999_ is called with the eater's ServerLevel and coordinates and the target's own
        // m_146908_ and m_146909_ values, then the star is set to stage 1 and passed to
        // restoreGameType.
        LivingEntity eater = event.getEntity();
        if (eater.m_9236_().m_5776_()) return;
        ItemStack consumed = event.getItem();
        ResourceLocation itemId = ForgeRegistries.ITEMS.getKey(consumed.m_41720_());
        if (itemId == null || !VoyageStarConfig.TRIGGER_FOOD_ID.equals(itemId.toString())) return;
        MinecraftServer server = eater.m_20194_();
        if (server == null) return;
        for (ServerPlayer target : server.m_6846_().m_11314_()) {
            ItemStack star = VoyageStarItem.findEquipped(target);
            if (star.m_41619_()) continue;
            if (VoyageStarItem.getStage(star) != 0) continue; // 已启用则跳过
            target.m_8999_((ServerLevel) eater.m_9236_(), eater.m_20185_(), eater.m_20186_(), eater.m_20189_(),
                    target.m_146908_(), target.m_146909_());
            VoyageStarItem.setStage(star, 1);
            VoyageStarItem.restoreGameType(target, star);
        }
    }

    // =============================================================================================
    // 右クリック祭品（升段）
    // =============================================================================================

    /** 一个祭品：物品谓语 + 数量 + 展示名。 */
    private record Offering(Predicate<ItemStack> match, int count, String display) {}

    /** 物品祭品 ID → 物品缓存。无效 ID 返回 null（不写入缓存）。 */
    private static final Map<String, Item> OFFERING_ITEM_CACHE
            = new ConcurrentHashMap<>();

    /**
     * An id that parses but whose registry lookup gives Items.f_41852_ is treated like an unknown
     * id, so the predicate built in itemOffering never matches it.
     */
    private static Item resolveOfferingItem(String id) {
        return OFFERING_ITEM_CACHE.computeIfAbsent(id, key -> {
            ResourceLocation location = ResourceLocation.m_135820_(key);
            Item item = location == null ? null :
                    ForgeRegistries.ITEMS.getValue(location);
            return item == null || item == Items.f_41852_ ? null : item;
        });
    }

    /**
     * The id is resolved inside the predicate rather than when the offering is built, so each test
     * goes through the cache in resolveOfferingItem.
     */
    private static Offering itemOffering(String id, int count, String display) {
        return new Offering(stack -> {
            Item item = resolveOfferingItem(id);
            return item != null && stack.m_150930_(item);
        }, count, display);
    }

    /** 段阶（进段前）的祭品清单，引用 {@link VoyageStarConfig#getOfferings(int)}。 */
    private static List<Offering> getStageOfferings(int stage) {
        // Predicates are rebuilt on every call from the definitions for the given stage; record
        // definitions match any RecordItem regardless of which one, others match a single item id.
        // An empty definition list yields an empty list, which onRightClickSacrifice treats as no
        // sacrifice at that stage.
        List<VoyageStarConfig.OfferingDef> defs = VoyageStarConfig.getOfferings(stage);
        if (defs.isEmpty()) return Collections.emptyList();
        List<Offering> result = new ArrayList<>(defs.size());
        for (VoyageStarConfig.OfferingDef def : defs) {
            if (def.isRecord()) {
                result.add(new Offering(stack -> stack.m_41720_() instanceof RecordItem,
                        def.count(), def.name()));
            } else {
                result.add(itemOffering(def.id(), def.count(), def.name()));
            }
        }
        return result;
    }

    /**
     * Picks the multiplier table by stage: stage 1 or lower uses STAGE1, stages 2 and 3 use
     * STAGE2, stage 4 and above use STAGE4.
     */
    private static float[] getJuBaoTable(int stage) {
        return stage >= 4 ? VoyageStarConfig.JU_BAO_MULT_STAGE4
                : (stage >= 2 ? VoyageStarConfig.JU_BAO_MULT_STAGE2
                : VoyageStarConfig.JU_BAO_MULT_STAGE1);
    }

    /**
     * The stack cap equals the table length, so each stack count from 1 up to the cap has its own
     * multiplier entry.
     */
    public static int getJuBaoCap(int stage) {
        return getJuBaoTable(stage).length;
    }

    /**
     * Stack count n reads entry n-1 after n is clamped to the table length, e.g. a 3-entry table
     * with 5 stacks reads index 2. The only caller in this file passes stacks above 0.
     */
    public static float getJuBaoMultiplier(int stage, int stacks) {
        float[] table = getJuBaoTable(stage);
        int idx = Math.max(0, Math.min(stacks, table.length)) - 1;
        return table[idx];
    }

    /**
     * Checked from the highest stage down: stage 7 and up, then stages 5 and 6, else the base
     * threshold.
     */
    public static int getGanSheThreshold(int stage) {
        if (stage >= 7) return VoyageStarConfig.GAN_SHE_THRESHOLD_STAGE7;
        if (stage >= 5) return VoyageStarConfig.GAN_SHE_THRESHOLD_STAGE5;
        return VoyageStarConfig.GAN_SHE_THRESHOLD_BASE;
    }

    /**
     * The held item must match at least one offering of the current stage, and every offering's
     * full count must be present before anything is removed, so a shortfall consumes nothing.
     */
    @SubscribeEvent
    public static void onRightClickSacrifice(PlayerInteractEvent.RightClickItem event) {
        if (event.getHand() != InteractionHand.MAIN_HAND) return;

        Player player = event.getEntity();
        if (player.m_9236_().m_5776_()) return;

        ItemStack star = VoyageStarItem.findEquipped(player);
        if (star.m_41619_()) return;

        int stage = VoyageStarItem.getStage(star);
        if (stage < 1) return;

        List<Offering> offerings = getStageOfferings(stage);
        if (offerings.isEmpty()) return;

        ItemStack held = event.getItemStack();
        // The held stack only decides whether this click is a sacrifice attempt; the counts below
        // look across the inventory, not just at the held stack.
        if (offerings.stream().noneMatch(o -> o.match.test(held))) return;

        boolean enough = true;
        for (Offering o : offerings) {
            if (countInInventory(player, o.match()) < o.count()) {
                enough = false;
                break;
            }
        }

        // Each offering is listed with its owned count in green when it suffices and red
        // otherwise, e.g. owning 2 of 3 shows a red "2 / 3"; the event is cancelled here as on
        // success.
        if (!enough) {
            player.m_213846_(Component.m_237113_(
                    "§e✦ 远航星 · 献祭§7：供品不足"));
            for (Offering o : offerings) {
                int have = countInInventory(player, o.match());
                String color = have >= o.count() ? "§a" : "§c";
                player.m_213846_(Component.m_237113_(
                        "§7   · " + o.display() + "："
                                + color + have + "§7 / " + o.count()));
            }
            event.setCanceled(true);
            return;
        }

        // 扣除祭品
        for (Offering o : offerings) {
            // Removal runs only after the full check above, so each call can take its whole count.
            consumeInInventory(player, o.match(), o.count());
        }

        // The stage rises by exactly one per successful sacrifice; the next stage's offerings are
        // looked up afresh on the next click.
        VoyageStarItem.setStage(star, stage + 1);

        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12275_, SoundSource.PLAYERS, 1.0F, 0.9F);
        player.m_213846_(Component.m_237113_(
                "§b§l✦ 远航星 · 阶段进阶 ✦"));
        // The ordinal name is always shown; the stage name is appended only when getStageName
        // returns one.
        MutableComponent line = Component.m_237113_(
                "§7共鸣已抵达 §a" + VoyageStarItem.getStageOrdinalName(stage + 1));
        String nextName = VoyageStarItem.getStageName(stage + 1);
        if (nextName != null) {
            line.m_7220_(Component.m_237113_(" §7· §d" + nextName));
        }
        player.m_213846_(line);

        event.setCanceled(true);
    }

    /**
     * Sums counts of non-empty matching stacks over the inventory's f_35974_ list, then adds the
     * m_21206_ stack, which is checked on its own.
     */
    private static int countInInventory(Player player, Predicate<ItemStack> match) {
        int total = 0;
        for (ItemStack stack : player.m_150109_().f_35974_) {
            if (!stack.m_41619_() && match.test(stack)) total += stack.m_41613_();
        }
        ItemStack off = player.m_21206_();
        if (!off.m_41619_() && match.test(off)) total += off.m_41613_();
        return total;
    }

    /**
     * Shrinks matching stacks in f_35974_ order until amount is met, then takes any rest from the
     * m_21206_ stack; e.g. 5 needed from stacks of 3 and 4 takes 3 and then 2.
     */
    private static void consumeInInventory(Player player, Predicate<ItemStack> match, int amount) {
        int remaining = amount;
        for (int i = 0; i < player.m_150109_().f_35974_.size() && remaining > 0; i++) {
            ItemStack stack = player.m_150109_().f_35974_.get(i);
            if (stack.m_41619_() || !match.test(stack)) continue;
            int take = Math.min(remaining, stack.m_41613_());
            stack.m_41774_(take);
            remaining -= take;
        }
        if (remaining > 0) {
            ItemStack off = player.m_21206_();
            if (!off.m_41619_() && match.test(off)) {
                off.m_41774_(Math.min(remaining, off.m_41613_()));
            }
        }
    }

    // =============================================================================================
    // 伤害处理（ju_bao 叠层 / 火焰引爆）
    // =============================================================================================

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onLivingDamage(LivingDamageEvent event) {
        // Offset multipliers are applied first, so shelter's lethality check and the ju_bao
        // detonation both see the adjusted amount; when both attacker and victim are in offset,
        // both multipliers apply.
        LivingEntity victim = event.getEntity();
        if (victim.m_9236_().m_5776_()) return;

        DamageSource source = event.getSource();

        // 偏移：攻击方 / 受击方处于偏移时按配置倍率修正伤害
        if (source.m_7639_() instanceof LivingEntity attacker && hasOffset(attacker)) {
            event.setAmount(event.getAmount() * VoyageStarConfig.OFFSET_OUTGOING_MULT);
        }
        if (hasOffset(victim)) {
            event.setAmount(event.getAmount() * VoyageStarConfig.OFFSET_INCOMING_MULT);
        }

        // 星海庇护
        if (victim instanceof ServerPlayer sp) {
            tryShelterTrigger(sp, event);
        }

        // AoE 自身造成的伤害不再次触发
        if (inJuBaoAoE) return;
        // Stacking needs a Player source wearing a star at stage 1 or more; any other hit stops
        // after the offset and shelter steps.
        if (!(source.m_7639_() instanceof Player player)) return;

        ItemStack star = VoyageStarItem.findEquipped(player);
        if (star.m_41619_()) return;
        int stage = VoyageStarItem.getStage(star);
        if (stage < 1) return;

        boolean isFire = DamageTypeHelper.isFireDamage(source);

        int stacks = getJuBao(victim);
        int cap = getJuBaoCap(stage);
        // Fire on a stacked target detonates: the amount becomes amount × the multiplier for the
        // current count, stacks reset to 0, and from stage 3 the same detonated amount splashes
        // nearby. A non-fire hit adds one stack up to the cap; fire with no stacks, or a non-fire
        // hit at the cap, leaves stacks as they are.
        if (isFire && stacks > 0) {
            float detAmount = event.getAmount() * getJuBaoMultiplier(stage, stacks);
            event.setAmount(detAmount);
            setJuBao(victim, 0, cap);
            if (stage >= 3) triggerJuBaoAoE(player, victim, detAmount);
        } else if (!isFire && stacks < cap) {
            setJuBao(victim, stacks + 1, cap);
        }

        // Every qualifying hit, fire or not, adds one gan_she; reaching the threshold applies
        // offset and resets the count to 0, e.g. with threshold 4 the fourth hit applies offset.
        int ganShe = getGanShe(victim) + 1;
        if (ganShe >= getGanSheThreshold(stage)) {
            applyOffset(victim);
            setGanShe(victim, 0);
        } else {
            setGanShe(victim, ganShe);
        }
    }

    /**
     * Deals detAmount as fire damage from the player to each alive living entity in the victim's
     * box grown by JU_BAO_AOE_RADIUS, excluding the victim, the player and the player's allies,
     * then plays one sound at the victim.
     */
    private static void triggerJuBaoAoE(Player player, LivingEntity victim, float detAmount) {
        inJuBaoAoE = true;
        try {
            DamageSource aoeSource = DamageTypeHelper.createDamageSource(player, IcyDamageTypes.FIRE);
            AABB area = victim.m_20191_().m_82400_(VoyageStarConfig.JU_BAO_AOE_RADIUS);
            for (LivingEntity e : victim.m_9236_().m_6443_(LivingEntity.class, area,
                    candidate -> candidate.m_6084_() && candidate != victim && candidate != player
                            && !isAllyOf(player, candidate))) {
                e.m_6469_(aoeSource, detAmount);
            }
            victim.m_9236_().m_5594_(null, victim.m_20183_(), SoundEvents.f_11913_,
                    SoundSource.PLAYERS, 0.6F, 1.3F);
        } finally {
            inJuBaoAoE = false;
        }
    }

    /** 判定 e 是否是装着者的盟友（任意玩家 / 自己的宠物），用于 AoE 排除与庇护范围。 */
    private static boolean isAllyOf(Player player, LivingEntity e) {
        // Because every player qualifies, the splash in triggerJuBaoAoE never hits players and
        // shelter shields reach all nearby players.
        if (e instanceof Player) return true;
        return e instanceof TamableAnimal pet && pet.m_269323_() == player;
    }

    // =============================================================================================
    // 段6・星海庇護（护甲值 -> 护盾 + 盟友传导 + 切观察者）
    // =============================================================================================

    private static final String TAG_SHELTER_UNTIL = "voyage_star_shelter_until";
    /**
     * Holds the level time of the last shelter; a missing value reads as 0, so the first trigger
     * passes once the level time reaches SHELTER_COOLDOWN_TICKS.
     */
    private static final String TAG_SHELTER_CD = "voyage_star_shelter_cooldown";
    /**
     * Each ally's total shield granted by shelters, kept so expiry removes that recorded amount.
     */
    private static final String TAG_SHELTER_SHIELD = "voyage_star_shelter_shield";
    /** 庇护中玩家 UUID -> 保护的盟友 UUID 列表（服务器内存，重启后丢失）。 */
    private static final Map<UUID, List<UUID>> SHELTER_ALLIES = new HashMap<>();

    /**
     * Only a stage 6+ wearer out of cooldown, facing a hit that would take m_21223_ to 0 or below,
     * triggers; each earlier return lets the damage through. An already-cancelled event is skipped
     * first, so it never spends the cooldown.
     */
    private static void tryShelterTrigger(ServerPlayer sp, LivingDamageEvent event) {
        if (event.isCanceled()) return;
        ItemStack star = VoyageStarItem.findEquipped(sp);
        if (star.m_41619_()) return;
        if (VoyageStarItem.getStage(star) < 6) return;

        long now = sp.m_9236_().m_46467_();
        if (now - sp.getPersistentData().m_128454_(TAG_SHELTER_CD) < VoyageStarConfig.SHELTER_COOLDOWN_TICKS) {
            return; // 庇护冷却中，直接吃伤害（可能导致真死）
        }
        if (sp.m_21223_() - event.getAmount() > 0.0F) return; // 不致命不触发

        // 取消致命伤害：转旁观 + 护甲值转为盟友护盾
        event.setCanceled(true);
        sp.getPersistentData().m_128356_(TAG_SHELTER_CD, now);
        sp.getPersistentData().m_128356_(TAG_SHELTER_UNTIL, now + VoyageStarConfig.SHELTER_DURATION_TICKS);

        CompoundTag starTag = star.m_41784_();
        // The game type id is saved on the star only when the player is not already a spectator,
        // so a saved mode is never overwritten with SPECTATOR.
        GameType current = sp.f_8941_.m_9290_();
        if (current != GameType.SPECTATOR) {
            starTag.m_128405_("voyage_star_original_game_type", current.m_46392_());
        }
        sp.m_143403_(GameType.SPECTATOR);

        // Shield is the m_21133_ value of attribute f_22281_ × SHELTER_ABSORPTION_MULT, e.g. 10 ×
        // 0.5 gives 5 added through m_7911_ to each ally's m_6103_ value within SHELTER_RADIUS.
        // The same amount is added to the ally's TAG_SHELTER_SHIELD total, so overlapping shelters
        // record the sum.
        float shield = (float) sp.m_21133_(Attributes.f_22281_)
                * VoyageStarConfig.SHELTER_ABSORPTION_MULT;
        List<UUID> allies = new ArrayList<>();
        AABB area = sp.m_20191_().m_82400_(VoyageStarConfig.SHELTER_RADIUS);
        for (LivingEntity e : sp.m_9236_().m_6443_(LivingEntity.class, area,
                candidate -> candidate != sp && candidate.m_6084_() && isAllyOf(sp, candidate))) {
            e.m_7911_(e.m_6103_() + shield);
            e.getPersistentData().m_128350_(TAG_SHELTER_SHIELD,
                    e.getPersistentData().m_128457_(TAG_SHELTER_SHIELD) + shield);
            allies.add(e.m_20148_());
        }
        // Replaces any earlier list for this player; onPlayerTickShelter removes it at expiry.
        SHELTER_ALLIES.put(sp.m_20148_(), allies);

        sp.m_9236_().m_6263_(null, sp.m_20185_(), sp.m_20186_(), sp.m_20189_(),
                SoundEvents.f_12513_, SoundSource.PLAYERS, 1.0F, 1.0F);
        // Seconds shown use integer division by 20, e.g. 110 ticks shows 5.
        sp.m_213846_(Component.m_237113_(
                "§b§l✦ 星海庇护触发 §7——你遁入星之缝隙暂避锋芒，"
                        + (VoyageStarConfig.SHELTER_DURATION_TICKS / 20) + "秒后归航"));
    }

    /**
     * Ends shelter once the level time reaches the stored end. Removing TAG_SHELTER_UNTIL first
     * makes the rest run once per shelter: the game type is restored through the star if one is
     * still equipped, otherwise SURVIVAL is set, and m_21153_ is called with the m_21233_ value.
     */
    @SubscribeEvent
    public static void onPlayerTickShelter(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer sp)) return;

        long until = sp.getPersistentData().m_128454_(TAG_SHELTER_UNTIL);
        if (until == 0L) return; // 未在庇护中
        if (sp.m_9236_().m_46467_() < until) return;

        sp.getPersistentData().m_128473_(TAG_SHELTER_UNTIL);

        // 时效结束：恢复模式 + 回满血
        ItemStack star = VoyageStarItem.findEquipped(sp);
        if (!star.m_41619_()) {
            VoyageStarItem.restoreGameType(sp, star);
        } else {
            sp.m_143403_(GameType.SURVIVAL);
        }
        sp.m_21153_(sp.m_21233_());

        // 盟友護盾回収
        List<UUID> allies = SHELTER_ALLIES.remove(sp.m_20148_());
        if (allies != null && sp.m_9236_() instanceof ServerLevel serverLevel) {
            for (UUID id : allies) {
                if (serverLevel.m_8791_(id) instanceof LivingEntity living) {
                    float shield = living.getPersistentData().m_128457_(TAG_SHELTER_SHIELD);
                    if (shield > 0.0F) {
                        living.m_7911_(Math.max(0.0F, living.m_6103_() - shield));
                        living.getPersistentData().m_128473_(TAG_SHELTER_SHIELD);
                    }
                }
            }
        }

        sp.m_213846_(Component.m_237113_("§a✦ 星海庇护结束 §7——你已归航，生命完全恢复"));
    }

    // =============================================================================================
    // 「偏移」机制（持续期间移速归零，并按配置倍率修正造成 / 承受的伤害）
    // =============================================================================================

    private static final String TAG_JU_BAO = "voyage_star_ju_bao";
    private static final String TAG_GAN_SHE = "voyage_star_gan_she";
    /**
     * Holds the level time at which offset ends; 0 or missing means none, and onLivingTick,
     * hasOffset and getOffsetRemainingTicks all read it that way.
     */
    private static final String TAG_OFFSET_UNTIL = "voyage_star_offset_until";

    /** 因「偏移」扣对方移速的属性修饰符 UUID（固定） */
    private static final UUID OFFSET_SPEED_MOD_UUID = UUID.fromString("a7e3c1f2-9b4d-4e6a-8c21-5a07a9e57a01");

    /**
     * Keeps the speed modifier in step with TAG_OFFSET_UNTIL on each tick: before the end it is
     * re-added if absent, and at or after the end both the tag and the modifier are removed, so
     * expiry lands on the first tick the level time reaches the end.
     */
    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity.m_9236_().m_5776_()) return;

        long until = entity.getPersistentData().m_128454_(TAG_OFFSET_UNTIL);
        if (until == 0L) return;

        AttributeInstance speed = entity.m_21051_(Attributes.f_22279_);
        if (entity.m_9236_().m_46467_() < until) {
            // 偏移期间确保减速修饰符存在（临时修饰符不随存档保存）
            if (speed != null && speed.m_22111_(OFFSET_SPEED_MOD_UUID) == null) {
                // MULTIPLY_TOTAL with -1.0 multiplies the final speed by 1 + (-1) = 0, e.g. 0.1
                // becomes 0.
                speed.m_22118_(new AttributeModifier(OFFSET_SPEED_MOD_UUID,
                        "voyage_star_zhen_xie", -1.0D, AttributeModifier.Operation.MULTIPLY_TOTAL));
            }
        } else {
            entity.getPersistentData().m_128473_(TAG_OFFSET_UNTIL);
            if (speed != null && speed.m_22111_(OFFSET_SPEED_MOD_UUID) != null) {
                speed.m_22120_(OFFSET_SPEED_MOD_UUID);
            }
        }
    }

    /** 护甲穿透：目标带有 ju_bao 层数时返回穿透比例（不符合时 0）。 */
    public static float getArmorPenRatio(LivingEntity target, DamageSource source) {
        // The ratio is a flat JU_BAO_ARMOR_PEN for a Player source wearing a star at stage 1+
        // against a target with at least one stack; the stack count does not scale it.
        if (target == null || source == null) return 0.0F;
        if (!(source.m_7639_() instanceof Player player)) return 0.0F;
        if (player.m_9236_().m_5776_()) return 0.0F;
        ItemStack star = VoyageStarItem.findEquipped(player);
        if (star.m_41619_() || VoyageStarItem.getStage(star) < 1) return 0.0F;
        return getJuBao(target) > 0 ? VoyageStarConfig.JU_BAO_ARMOR_PEN : 0.0F;
    }

    // =============================================================================================
    // 客戸端同步（周期发送看向目标）
    // =============================================================================================

    @SubscribeEvent
    public static void onPlayerTickSync(TickEvent.PlayerTickEvent event) {
        // Runs for a server player only when its f_19797_ value is a multiple of
        // SYNC_INTERVAL_TICKS, so packets go out at that interval rather than every tick.
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer sp)) return;
        if (sp.f_19797_ % VoyageStarConfig.SYNC_INTERVAL_TICKS != 0) return;

        ItemStack star = VoyageStarItem.findEquipped(sp);
        if (star.m_41619_() || VoyageStarItem.getStage(star) < 1) return;

        LivingEntity target = getLookedAtLivingEntity(sp, VoyageStarConfig.SYNC_REACH);
        if (target == null) {
            // With no target the packet carries false, entity id -1 and zeros; otherwise it
            // carries the target's id, both counters, the offset flag and the remaining ticks cast
            // to int.
            NetworkHandler.sendTo(sp, new VoyageStarTargetSyncPacket(false, -1, 0, 0, false, 0));
        } else {
            NetworkHandler.sendTo(sp, new VoyageStarTargetSyncPacket(true,
                    target.m_19879_(),
                    getJuBaoStacks(target),
                    getGanSheValue(target),
                    hasOffset(target),
                    (int) getOffsetRemainingTicks(target)));
        }
    }

    /** 射线检测：从观察者眼睛沿视线，找命中的存活生物（检索框膨胀 1 格）。 */
    @Nullable
    public static LivingEntity getLookedAtLivingEntity(LivingEntity viewer, double reach) {
        // The ray ends reach along the look vector from the eye, e.g. reach 8 facing straight
        // along +Z ends 8 blocks ahead; the search box is the viewer's box stretched along that
        // vector before being grown, and only alive living entities other than the viewer count.
        Vec3 eye = viewer.m_20299_(1.0F);
        Vec3 look = viewer.m_20154_();
        Vec3 end = eye.m_82520_(look.f_82479_ * reach, look.f_82480_ * reach, look.f_82481_ * reach);
        AABB box = viewer.m_20191_().m_82369_(look.m_82490_(reach)).m_82400_(1.0D);
        EntityHitResult hit = ProjectileUtil.m_37304_(viewer.m_9236_(), viewer, eye, end, box,
                e -> e instanceof LivingEntity && e.m_6084_() && e != viewer);
        if (hit != null && hit.m_82443_() instanceof LivingEntity living) return living;
        return null;
    }

    // =============================================================================================
    // Getters
    // =============================================================================================

    public static int getJuBaoStacks(LivingEntity target) {
        // Missing keys read as 0, which the sync packet reports as no stacks.
        return target.getPersistentData().m_128451_(TAG_JU_BAO);
    }

    public static int getGanSheValue(LivingEntity target) {
        return target.getPersistentData().m_128451_(TAG_GAN_SHE);
    }

    /**
     * True only while an end time is set and the level time is still before it, so an expired tag
     * not yet cleared by onLivingTick already reads false.
     */
    public static boolean hasOffset(LivingEntity target) {
        long until = target.getPersistentData().m_128454_(TAG_OFFSET_UNTIL);
        return until > 0L && target.m_9236_().m_46467_() < until;
    }

    /** 偏移剩余时间（tick），未持有 0。 */
    public static long getOffsetRemainingTicks(LivingEntity target) {
        // E.g. end 1200 at level time 1150 leaves 50; the clamp keeps an expired but uncleared end
        // at 0.
        long until = target.getPersistentData().m_128454_(TAG_OFFSET_UNTIL);
        if (until <= 0L) return 0L;
        return Math.max(0L, until - target.m_9236_().m_46467_());
    }

    // =============================================================================================
    // Helpers
    // =============================================================================================

    private static int getJuBao(LivingEntity target) {
        return target.getPersistentData().m_128451_(TAG_JU_BAO);
    }

    /**
     * Clamps into 0..cap, e.g. cap 5 with 6 stores 5.
     */
    private static void setJuBao(LivingEntity target, int stacks, int cap) {
        target.getPersistentData().m_128405_(TAG_JU_BAO, Math.max(0, Math.min(cap, stacks)));
    }

    private static int getGanShe(LivingEntity target) {
        return target.getPersistentData().m_128451_(TAG_GAN_SHE);
    }

    /**
     * Only negatives are clamped; onLivingDamage resets the value to 0 once it reaches the
     * threshold.
     */
    private static void setGanShe(LivingEntity target, int value) {
        target.getPersistentData().m_128405_(TAG_GAN_SHE, Math.max(0, value));
    }

    /**
     * Sets the end to now + OFFSET_DURATION_TICKS, replacing rather than extending any remaining
     * time, and adds the speed modifier at once so the slowdown starts before the next
     * onLivingTick.
     */
    private static void applyOffset(LivingEntity target) {
        target.getPersistentData().m_128356_(TAG_OFFSET_UNTIL, target.m_9236_().m_46467_() + VoyageStarConfig.OFFSET_DURATION_TICKS);
        AttributeInstance speed = target.m_21051_(Attributes.f_22279_);
        if (speed != null && speed.m_22111_(OFFSET_SPEED_MOD_UUID) == null) {
            speed.m_22118_(new AttributeModifier(OFFSET_SPEED_MOD_UUID,
                    "voyage_star_zhen_xie", -1.0D, AttributeModifier.Operation.MULTIPLY_TOTAL));
        }
    }
}
