// Stand-in for Minecraft's CommandSourceStack (net.minecraft.commands.CommandSourceStack): who runs a command.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;
import javax.annotation.Nullable;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack {
    @Nullable private final ServerPlayer player;
    private final List<Component> output = Collections.synchronizedList(new ArrayList<>());

    /** A player's source: feedback goes to the player's messages. */
    public CommandSourceStack(@Nullable ServerPlayer player) { this.player = player; }

    /** Host: a console source with no player; feedback is only kept in {@link #getOutput()}. */
    public CommandSourceStack() { this(null); }

    @Nullable public ServerPlayer getPlayer() { return player; }

    /** Host: every message this source was sent (successes and failures), in order. */
    public List<Component> getOutput() { return List.copyOf(output); }

    public ServerPlayer m_81375_() throws CommandSyntaxException { // getPlayerOrException
        if (player == null) throw new CommandSyntaxException("A player is required to run this command here");
        return player;
    }

    public boolean m_6761_(int level) { // hasPermission: the console may do anything
        return player == null || player.permissionLevel >= level;
    }

    private void send(Component message) {
        output.add(message);
        if (player != null) player.m_213846_(message);
    }

    /**
     * allowLogging is ignored in this stub; when true, Minecraft may also relay the message to
     * operators.
     */
    public void m_288197_(Supplier<Component> message, boolean allowLogging) { // sendSuccess
        send(message.get());
    }

    public void m_81352_(Component message) { // sendFailure
        send(Component.m_237119_().m_7220_(message).m_130940_(ChatFormatting.RED));
    }
}
