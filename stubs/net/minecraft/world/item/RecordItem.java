// Stand-in for Minecraft's RecordItem: a music disc.
package net.minecraft.world.item;

public class RecordItem extends Item {
    public RecordItem(Properties properties) { super(properties); }
}
