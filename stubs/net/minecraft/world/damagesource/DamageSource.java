// Stand-in for Minecraft's DamageSource: a damage type with the entities behind it.
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;

import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final DamageType type;
    private final @Nullable Entity direct;
    private final @Nullable Entity causing;

    public DamageSource(DamageType type, @Nullable Entity direct, @Nullable Entity causing) {
        this.type = type;
        this.direct = direct;
        this.causing = causing;
    }

    public DamageSource(DamageType type, @Nullable Entity entity) { this(type, entity, entity); }

    public DamageSource(DamageType type) { this(type, null, null); }

    public DamageType m_269415_() { return type; } // type

    public String m_19385_() { return type.msgId(); } // getMsgId

    /**
     * Reads the tag set carried on the type itself, whereas Minecraft asks the damage type's
     * registry holder for its tags.
     */
    public boolean m_269533_(TagKey<DamageType> tag) { return type.tags().contains(tag); } // is

    public @Nullable Entity m_7639_() { return causing; } // getEntity

    public @Nullable Entity getDirectEntity() { return direct; }

    @Override
    public String toString() { return "DamageSource(" + type.id() + ")"; }
}
