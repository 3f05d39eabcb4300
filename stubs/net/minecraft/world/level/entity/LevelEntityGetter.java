// Stand-in for Minecraft's LevelEntityGetter: the entities a level holds.
package net.minecraft.world.level.entity;

public interface LevelEntityGetter<T> {
    Iterable<T> m_142273_(); // getAll
}
