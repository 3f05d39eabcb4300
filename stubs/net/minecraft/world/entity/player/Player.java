// Stand-in for Minecraft's Player: inventory, abilities, food, cooldowns, experience and the chat it received.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.entity.player.PlayerSleepInBedEvent;

public abstract class Player extends LivingEntity {
    public enum BedSleepingProblem { NOT_POSSIBLE_HERE, NOT_POSSIBLE_NOW, TOO_FAR_AWAY, OBSTRUCTED, OTHER_PROBLEM, NOT_SAFE }

    private final String name;
    private final Inventory inventory = new Inventory();
    private final Abilities abilities = new Abilities();
    private final FoodData foodData = new FoodData();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    public final List<Component> receivedMessages = new ArrayList<>();
    public int totalExperience;
    private ItemStack usingItem = ItemStack.f_41583_;
    private int useTicksLeft;
    public int experienceLevel;
    public boolean sleeping;

    protected Player(EntityType<? extends Player> type, Level level, String name) {
        super(type, level);
        this.name = name;
    }

    @Override
    public Component m_7755_() { return Component.m_237113_(name); } // getName

    public Inventory m_150109_() { return inventory; } // getInventory

    public Abilities m_150110_() { return abilities; } // getAbilities

    public FoodData m_36324_() { return foodData; } // getFoodData

    public ItemCooldowns m_36335_() { return cooldowns; } // getCooldowns

    public float m_36336_() { return (float) m_21133_(Attributes.f_22286_); } // getLuck

    /**
     * Only totalExperience grows here, unlike Minecraft, which also raises the level and progress.
     */
    public void m_6756_(int xp) { totalExperience += xp; } // giveExperiencePoints

    public void m_6885_() { } // onUpdateAbilities: the client would be told here

    @Override
    public boolean m_6469_(DamageSource source, float amount) { // hurt: invulnerable abilities refuse what does not bypass it
        if (abilities.invulnerable && !source.m_269533_(DamageTypeTags.BYPASSES_INVULNERABILITY)) return false;
        return super.m_6469_(source, amount);
    }

    /** Host: the player lies down in the bed at pos; a problem set by the event refuses it (null = asleep). */
    public @Nullable BedSleepingProblem sleepInBed(BlockPos pos) {
        // Only the event can refuse sleep here, unlike Minecraft, which also refuses by day, far
        // away or near monsters.
        PlayerSleepInBedEvent event = new PlayerSleepInBedEvent(this, Optional.of(pos));
        MinecraftForge.EVENT_BUS.post(event);
        sleeping = event.getResultStatus() == null;
        return event.getResultStatus();
    }

    public abstract boolean m_7500_(); // isCreative

    /** Host: eating fills food and saturation; creative players keep the stack. */
    private void eat(ItemStack food) {
        FoodProperties properties = food.m_41720_().m_41473_();
        foodData.m_38707_(properties.m_38744_(), properties.getSaturationModifier());
        if (!m_7500_()) food.m_41774_(1);
    }

    @Override
    public void m_213846_(Component message) { receivedMessages.add(message); } // sendSystemMessage

    @Override
    public ItemStack m_6844_(EquipmentSlot slot) { // getItemBySlot
        return slot == EquipmentSlot.MAINHAND ? inventory.m_8020_(inventory.selected) : super.m_6844_(slot);
    }

    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) { // setItemSlot
        if (slot == EquipmentSlot.MAINHAND) inventory.m_6836_(inventory.selected, stack); else super.m_8061_(slot, stack);
    }

    /** Host: right-click with the hand's item, not aimed at a block or entity: spectators and items on
     *  cooldown do nothing, RightClickItem may cancel (its result answers), else food starts being eaten. */
    public InteractionResult useItem(InteractionHand hand) {
        ItemStack stack = m_21120_(hand);
        if (m_5833_() || cooldowns.m_41519_(stack.m_41720_())) return InteractionResult.PASS;
        PlayerInteractEvent.RightClickItem event = new PlayerInteractEvent.RightClickItem(this, hand);
        if (MinecraftForge.EVENT_BUS.post(event)) return event.getCancellationResult();
        if (!stack.m_41614_()) return InteractionResult.PASS;
        // A full player still starts eating here, unlike Minecraft, which needs hunger or
        // always-edible food.
        return startUsingItem(hand) ? InteractionResult.CONSUME : InteractionResult.FAIL;
    }

    /** Host: begins using the hand's item (eating takes 32 ticks); LivingEntityUseItemEvent.Start may cancel. */
    public boolean startUsingItem(InteractionHand hand) {
        ItemStack stack = m_21120_(hand);
        // Every food takes 32 ticks here, unlike Minecraft, where fast foods take 16.
        LivingEntityUseItemEvent.Start start = new LivingEntityUseItemEvent.Start(this, stack, stack.m_41614_() ? 32 : 0);
        if (MinecraftForge.EVENT_BUS.post(start) || start.getDuration() <= 0) return false;
        usingItem = stack;
        useTicksLeft = start.getDuration();
        return true;
    }

    public boolean isUsingItem() { return !usingItem.m_41619_(); }

    /** Counts the use down; when done, food is eaten, one item used up, then LivingEntityUseItemEvent.Finish. */
    private void updateUsingItem() {
        if (usingItem.m_41619_() || --useTicksLeft > 0) return;
        ItemStack used = usingItem;
        usingItem = ItemStack.f_41583_;
        ItemStack before = used.m_41777_();
        eat(used);
        LivingEntityUseItemEvent.Finish finish = new LivingEntityUseItemEvent.Finish(this, before, 0, used);
        MinecraftForge.EVENT_BUS.post(finish);
        // An off-hand food ignores the Finish result here, unlike Minecraft, which puts it in the
        // hand used.
        if (m_21205_() == used) m_8061_(EquipmentSlot.MAINHAND, finish.getResultStack());
    }

    /** Host: right-click on a block: RightClickBlock (canceled → its result), else the block does nothing (blocks
     *  are not used or placed here) and the client follows up with the item's own use, as {@link #useItem}. */
    public InteractionResult useItemOn(InteractionHand hand, BlockPos pos) {
        PlayerInteractEvent.RightClickBlock event = new PlayerInteractEvent.RightClickBlock(this, hand, pos,
                new BlockHitResult(new Vec3(pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5), pos));
        if (MinecraftForge.EVENT_BUS.post(event)) return event.getCancellationResult();
        return useItem(hand);
    }

    /** Host: right-click on an entity (e.g. opening a villager's trades); EntityInteract may cancel. */
    public InteractionResult interactOn(Entity target, InteractionHand hand) {
        if (m_5833_()) return InteractionResult.PASS;
        PlayerInteractEvent.EntityInteract event = new PlayerInteractEvent.EntityInteract(this, hand, target);
        if (MinecraftForge.EVENT_BUS.post(event)) return event.getCancellationResult();
        return InteractionResult.SUCCESS;
    }

    /** PlayerTickEvent START, the living tick, cooldowns, PlayerTickEvent END. */
    @Override
    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, this));
        super.tick();
        cooldowns.tick();
        updateUsingItem();
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, this));
    }
}
