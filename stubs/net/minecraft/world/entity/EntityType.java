// Stand-in for Minecraft's EntityType: an entity kind with its id, size and factory.
package net.minecraft.world.entity;

import java.util.function.BiFunction;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public class EntityType<T extends Entity> {
    public static final EntityType<Player> PLAYER = register("player", null, 0.6F, 1.8F);
    public static final EntityType<Zombie> ZOMBIE = register("zombie", Zombie::new, 0.6F, 1.95F);
    public static final EntityType<Villager> VILLAGER = register("villager", Villager::new, 0.6F, 1.95F);
    public static final EntityType<Wolf> WOLF = register("wolf", Wolf::new, 0.6F, 0.85F);
    /**
     * Item and experience orb types get no factory here, so create on them throws a
     * NullPointerException, while Minecraft's create builds the entity.
     */
    public static final EntityType<ItemEntity> ITEM = register("item", null, 0.25F, 0.25F);
    public static final EntityType<ExperienceOrb> EXPERIENCE_ORB = register("experience_orb", null, 0.5F, 0.5F);

    private final BiFunction<EntityType<T>, Level, T> factory;
    public final float width;
    public final float height;
    private final String descriptionId;

    public EntityType(String descriptionId, BiFunction<EntityType<T>, Level, T> factory, float width, float height) {
        this.descriptionId = descriptionId;
        this.factory = factory;
        this.width = width;
        this.height = height;
    }

    private static <T extends Entity> EntityType<T> register(String name, BiFunction<EntityType<T>, Level, T> factory, float w, float h) {
        EntityType<T> type = new EntityType<>("entity.minecraft." + name, factory, w, h);
        ForgeRegistries.ENTITY_TYPES.register(new ResourceLocation("minecraft", name), type);
        return type;
    }

    /** Makes an entity of this type in the level (not yet added to it). */
    public T create(Level level) { return factory.apply(this, level); }

    public Component getDescription() { return Component.m_237115_(descriptionId); }
}
