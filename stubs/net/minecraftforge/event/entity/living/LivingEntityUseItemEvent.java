// Stand-in for Forge's LivingEntityUseItemEvent (net.minecraftforge.event.entity.living.LivingEntityUseItemEvent): item use start/finish.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.Cancelable;

public class LivingEntityUseItemEvent extends LivingEvent {
    private final ItemStack item;
    private int duration;

    private LivingEntityUseItemEvent(LivingEntity entity, ItemStack item, int duration) {
        super(entity);
        this.item = item;
        this.duration = duration;
    }

    public ItemStack getItem() { return item; }

    /**
     * The duration can only be read in this stub, unlike Forge, which also has setDuration.
     */
    public int getDuration() { return duration; }

    /** Using begins; canceling stops it. */
    @Cancelable
    public static class Start extends LivingEntityUseItemEvent {
        public Start(LivingEntity entity, ItemStack item, int duration) {
            super(entity, item, duration);
        }
    }

    /** Using is done; the result stack replaces the used one. */
    public static class Finish extends LivingEntityUseItemEvent {
        private ItemStack result;

        public Finish(LivingEntity entity, ItemStack item, int duration, ItemStack result) {
            super(entity, item, duration);
            this.result = result;
        }

        /**
         * Forge's Finish also has setResultStack, but this stub does not.
         */
        public ItemStack getResultStack() { return result; }

    }
}
