// Stand-in for Minecraft's LevelChunk: a 16x16 column of blocks kept sparsely (absent = air).
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunk {
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();

    public BlockState m_8055_(BlockPos pos) { // getBlockState
        return blocks.getOrDefault(pos, Blocks.f_50016_.m_49966_());
    }

    public @Nullable BlockState m_6978_(BlockPos pos, BlockState state, boolean moved) { // setBlockState
        BlockState old = m_8055_(pos);
        // Keys any position, unbounded by chunk or height, and updates no heightmaps or block
        // entities.
        if (state.m_60795_()) blocks.remove(pos); else blocks.put(pos, state);
        return old == state ? null : old;
    }

}
