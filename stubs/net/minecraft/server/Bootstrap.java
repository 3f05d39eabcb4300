// Stand-in for Minecraft's Bootstrap: puts the vanilla content the host knows into the registries.
package net.minecraft.server;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Blocks;

public class Bootstrap {
    private static boolean done;

    public static synchronized void bootStrap() {
        if (done) return;
        done = true;
        // Only forces these classes' static initialisers to run, whereas Minecraft's bootStrap
        // also sets up many other registries and game systems.
        for (Class<?> c : new Class<?>[] {Items.class, Attributes.class, MobEffects.class, EntityType.class,
                Enchantments.class, Blocks.class, DamageTypes.class}) {
            try {
                Class.forName(c.getName(), true, c.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The server's registries the mod reads through level.registryAccess(). */
    static RegistryAccess registryAccess() {
        bootStrap();
        MappedRegistry<net.minecraft.world.damagesource.DamageType> damageTypes = new MappedRegistry<>(Registries.f_268580_);
        DamageTypes.ALL.forEach(damageTypes::register);
        RegistryAccess access = new RegistryAccess();
        access.add(Registries.f_268580_, damageTypes);
        return access;
    }
}
