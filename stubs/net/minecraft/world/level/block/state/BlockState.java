// Stand-in for Minecraft's BlockState (BlockBehaviour.BlockStateBase folded in).
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public class BlockState {
    private final Block block;

    public BlockState(Block block) { this.block = block; }

    /**
     * Unlike Minecraft, cave and void air don't count.
     */
    public boolean m_60795_() { return block == Blocks.f_50016_; } // isAir

    public float m_60800_(BlockGetter level, BlockPos pos) { return block.getHardness(); } // getDestroySpeed
}
