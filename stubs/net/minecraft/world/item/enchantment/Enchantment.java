// Stand-in for Minecraft's Enchantment: level range, curse flag and its display name.
package net.minecraft.world.item.enchantment;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public class Enchantment {
    private final String descriptionId;
    private final int maxLevel;
    private final boolean curse;

    public Enchantment(String descriptionId, int maxLevel, boolean curse) {
        this.descriptionId = descriptionId;
        this.maxLevel = maxLevel;
        this.curse = curse;
    }

    public int m_44702_() { return 1; } // getMinLevel

    public int m_6586_() { return maxLevel; } // getMaxLevel

    public boolean m_6589_() { return curse; } // isCurse

    public boolean isAllowedOnBooks() { return true; }

    public Component m_44700_(int level) { // getFullname
        MutableComponent name = Component.m_237115_(descriptionId);
        name.m_130940_(curse ? ChatFormatting.RED : ChatFormatting.GRAY);
        // Appends the level as plain digits, where Minecraft appends the translated
        // enchantment.level key (roman numerals in English).
        if (level != 1 || maxLevel != 1) name.m_7220_(Component.m_237113_(" " + level));
        return name;
    }
}
