// Stand-in for Minecraft's Player: inventory, abilities, food, cooldowns, experience and the chat it received.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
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

    public void m_6756_(int xp) { totalExperience += xp; } // giveExperiencePoints

    public void m_6885_() { } // onUpdateAbilities: the client would be told here

    /** Host: a right click with the item in the hand (not at a block or entity); the event may cancel it. */
    public InteractionResult useItem(InteractionHand hand) {
        PlayerInteractEvent.RightClickItem event = new PlayerInteractEvent.RightClickItem(this, hand);
        return MinecraftForge.EVENT_BUS.post(event) ? event.getCancellationResult() : InteractionResult.PASS;
    }

    /** Host: the player lies down in the bed at pos; a problem set by the event refuses it (null = asleep). */
    public @Nullable BedSleepingProblem sleepInBed(BlockPos pos) {
        PlayerSleepInBedEvent event = new PlayerSleepInBedEvent(this, Optional.of(pos));
        MinecraftForge.EVENT_BUS.post(event);
        sleeping = event.getResultStatus() == null;
        return event.getResultStatus();
    }

    public abstract boolean m_7500_(); // isCreative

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

    /** PlayerTickEvent START, the living tick, cooldowns, PlayerTickEvent END. */
    @Override
    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, this));
        super.tick();
        cooldowns.tick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, this));
    }
}
