// Stand-in for Minecraft's SoundEvents (net.minecraft.sounds.SoundEvents): the sounds the mod plays.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    private SoundEvents() {}

    /**
     * Builds the event without registering it, unlike Minecraft, which registers each sound event.
     */
    private static SoundEvent of(String id) { return SoundEvent.createVariableRangeEvent(new ResourceLocation(id)); }

    public static final SoundEvent f_11894_ = of("entity.ender_dragon.growl"); // ENDER_DRAGON_GROWL
    public static final SoundEvent f_11913_ = of("entity.generic.explode"); // GENERIC_EXPLODE
    public static final SoundEvent f_12275_ = of("entity.player.levelup"); // PLAYER_LEVELUP
    public static final SoundEvent f_12513_ = of("item.totem.use"); // TOTEM_USE
    public static final SoundEvent f_12496_ = of("ui.toast.challenge_complete"); // UI_TOAST_CHALLENGE_COMPLETE
    public static final SoundEvent f_12563_ = of("entity.wither.spawn"); // WITHER_SPAWN
}
