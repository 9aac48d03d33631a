// Stand-in for the Paper server and its API (not served by any reachable registry).
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import net.kyori.adventure.title.Title;

/** Whoever sends commands; what it is sent is printed as "[NAME] text". */
public interface CommandSender extends Audience {
    String getName();

    /** The console and the remote console may do anything. */
    default boolean hasPermission(String permission) {
        return true;
    }

    @Override
    default void sendMessage(Component message) {
        System.out.println("[" + getName() + "] " + PlainTextComponentSerializer.plainText().serialize(message));
    }

    @Override
    default void showTitle(Title title) {
        PlainTextComponentSerializer plain = PlainTextComponentSerializer.plainText();
        System.out.println("[" + getName() + "] title: " + plain.serialize(title.title()) + " / " + plain.serialize(title.subtitle()));
    }
}
