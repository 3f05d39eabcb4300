// Stand-in for Minecraft's Block: a block kind with its hardness and default state.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

public class Block {
    private final String id;
    private final float hardness;
    private final BlockState defaultState;

    public Block(String id, float hardness) {
        this.id = id;
        this.hardness = hardness;
        this.defaultState = new BlockState(this);
    }

    public BlockState m_49966_() { return defaultState; } // defaultBlockState

    public float getHardness() { return hardness; }

    public String getId() { return id; }
}
