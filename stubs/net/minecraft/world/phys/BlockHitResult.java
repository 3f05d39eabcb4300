// Stand-in for Minecraft's BlockHitResult (net.minecraft.world.phys.BlockHitResult): a ray hit on a block.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;

public class BlockHitResult extends HitResult {
    private final BlockPos blockPos;
    private final boolean miss;

    /**
     * No hit face or inside flag, unlike Minecraft, whose constructor also takes a Direction.
     */
    public BlockHitResult(Vec3 location, BlockPos blockPos) { this(location, blockPos, false); }

    private BlockHitResult(Vec3 location, BlockPos blockPos, boolean miss) {
        super(location);
        this.blockPos = blockPos;
        this.miss = miss;
    }

    public static BlockHitResult miss(Vec3 location, BlockPos pos) { return new BlockHitResult(location, pos, true); }

    @Override public Type getType() { return miss ? Type.MISS : Type.BLOCK; }
}
