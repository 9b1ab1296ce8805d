// Stand-in for Paper's CommandSourceStack (stubs/: Paper's API is not served here).
package io.papermc.paper.command.brigadier;

import org.bukkit.command.CommandSender;

/**
 * Who a Brigadier command runs for.
 */
public interface CommandSourceStack {

    CommandSender getSender();
}
