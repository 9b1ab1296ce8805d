// Stand-in for the Bukkit API's proxied sender (Adventure's Bukkit platform checks for it).
package org.bukkit.command;

public interface ProxiedCommandSender extends CommandSender {
    CommandSender getCallee();
}
