// Stand-in for Minecraft's Level: entities, sparse chunks of blocks, time, sounds played, damage sources.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.entity.LevelEntityGetter;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.phys.AABB;

public abstract class Level implements BlockGetter {
    /** A sound the level played, kept so a run can read it. */
    public record PlayedSound(@Nullable Player player, double x, double y, double z, SoundEvent sound, SoundSource source) {}

    public final RandomSource f_46441_ = RandomSource.create(); // random
    private final ResourceKey<Level> dimension;
    private final boolean clientSide;
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();
    private final Map<Long, LevelChunk> chunks = new HashMap<>();
    private final LevelData levelData = new LevelData();
    private final DamageSources damageSources;
    public final List<PlayedSound> playedSounds = new ArrayList<>();
    /** Block changes the level told the clients watching it about, kept so a run can read them. */
    public final List<BlockPos> sentBlockUpdates = new ArrayList<>();
    protected long gameTime;
    public long dayTime;

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.clientSide = clientSide;
        this.damageSources = new DamageSources(this);
    }

    public boolean m_5776_() { return clientSide; } // isClientSide

    public ResourceKey<Level> m_46472_() { return dimension; } // dimension

    public long m_46467_() { return gameTime; } // getGameTime

    /**
     * Time only; Minecraft's isDay uses sky darkening and is false in fixed-time dimensions.
     */
    public boolean m_46461_() { return dayTime % 24000L < 13000L; } // isDay

    public LevelData m_6106_() { return levelData; } // getLevelData

    public DamageSources m_269111_() { return damageSources; } // damageSources

    public abstract @Nullable MinecraftServer m_7654_(); // getServer

    public RegistryAccess m_9598_() { return m_7654_().registryAccess(); } // registryAccess

    // ---- entities ----

    public boolean addFreshEntity(Entity entity) {
        // Never refuses here and a repeated id replaces the earlier entity; Minecraft's can return
        // false.
        entity.setLevel(this);
        entities.put(entity.m_19879_(), entity);
        return true;
    }

    public void removeEntity(Entity entity) { entities.remove(entity.m_19879_()); }

    public List<Entity> allEntities() { return new ArrayList<>(entities.values()); }

    public LevelEntityGetter<Entity> m_142646_() { return this::allEntities; } // getEntities

    public @Nullable Entity m_6815_(int id) { return entities.get(id); } // getEntity

    public @Nullable Entity getEntityByUuid(UUID uuid) {
        for (Entity e : entities.values()) if (e.m_20148_().equals(uuid)) return e;
        return null;
    }

    public <T extends Entity> List<T> m_6443_(Class<T> cls, AABB box, Predicate<? super T> filter) { // getEntitiesOfClass
        List<T> out = new ArrayList<>();
        for (Entity e : entities.values()) {
            if (cls.isInstance(e) && e.m_20191_().intersects(box) && filter.test(cls.cast(e))) out.add(cls.cast(e));
        }
        return out;
    }

    public List<Entity> getEntities(@Nullable Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = m_6443_(Entity.class, box, filter);
        out.remove(except);
        return out;
    }

    public List<? extends Player> m_6907_() { List<Player> out = new ArrayList<>();
        for (Entity e : entities.values()) if (e instanceof Player p) out.add(p);
        return out; } // players

    // ---- blocks: chunks are loaded when first touched ----

    public int m_141937_() { return 0; } // getMinBuildHeight

    /**
     * Fixed height of 0 to 16 here; in Minecraft the dimension type sets it.
     */
    public int m_151558_() { return 16; } // getMaxBuildHeight

    public boolean m_7232_(int cx, int cz) { return chunks.containsKey(chunkKey(cx, cz)); } // hasChunk

    public LevelChunk m_6325_(int cx, int cz) { return chunks.computeIfAbsent(chunkKey(cx, cz), k -> new LevelChunk()); } // getChunk

    private static long chunkKey(int cx, int cz) { return ((long) cx << 32) ^ (cz & 0xFFFFFFFFL); }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return m_6325_(pos.m_123341_() >> 4, pos.m_123343_() >> 4).m_8055_(pos);
    }

    /** Host: sets the block in its chunk; answers the block it replaced, null if nothing changed. */
    public @Nullable BlockState setBlock(BlockPos pos, BlockState state) {
        // No flags or build-height check; answers the old state, not Minecraft's boolean.
        return m_6325_(pos.m_123341_() >> 4, pos.m_123343_() >> 4).m_6978_(pos, state, false);
    }

    public boolean m_46597_(BlockPos pos, BlockState state) { // setBlockAndUpdate: set, then tell the clients
        if (setBlock(pos, state) == null) return false;
        sentBlockUpdates.add(pos);
        return true;
    }

    public boolean m_45527_(BlockPos pos) { // canSeeSky
        // Scans upward to the fixed top for any non-air block; Minecraft's checks sky light
        // instead.
        for (int y = pos.getY() + 1; y < m_151558_(); y++) {
            if (!getBlockState(new BlockPos(pos.m_123341_(), y, pos.m_123343_())).m_60795_()) return false;
        }
        return true;
    }

    // ---- sounds ----

    public void m_5594_(@Nullable Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) { // playSound
        // Volume and pitch are dropped; the sound is only recorded, never sent to clients.
        playedSounds.add(new PlayedSound(player, pos.m_123341_(), pos.getY(), pos.m_123343_(), sound, source));
    }

    public void m_6263_(@Nullable Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) { // playSound
        playedSounds.add(new PlayedSound(player, x, y, z, sound, source));
    }

    /** One tick of this level: time advances and each entity still in it ticks. */
    public void tick() {
        gameTime++;
        // Day time always advances here; Minecraft's stops when the daylight cycle rule is off.
        dayTime++;
        for (Entity e : allEntities()) {
            if (e.m_6084_() && e.m_9236_() == this) e.tick();
        }
    }
}
