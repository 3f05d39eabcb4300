// Stand-in for Minecraft's DamageType: its id (the message id is its path) and the tags the type carries.
package net.minecraft.world.damagesource;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public record DamageType(ResourceLocation id, Set<TagKey<DamageType>> tags) {
    public String msgId() { return id.getPath(); }
}
