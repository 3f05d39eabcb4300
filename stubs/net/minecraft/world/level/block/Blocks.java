// Stand-in for Minecraft's Blocks: the few vanilla blocks the host places.
package net.minecraft.world.level.block;

public class Blocks {
    public static final Block f_50016_ = new Block("minecraft:air", 0.0F); // AIR
    public static final Block STONE = new Block("minecraft:stone", 1.5F);
    public static final Block DIRT = new Block("minecraft:dirt", 0.5F);
    public static final Block BEDROCK = new Block("minecraft:bedrock", -1.0F);
}
