package me.rrs.serverbooster.command;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.tree.LiteralCommandNode;

import io.papermc.paper.command.brigadier.CommandSourceStack;
import io.papermc.paper.command.brigadier.Commands;

import me.rrs.serverbooster.BoosterCore;

/**
 * Paper's Brigadier node for /serverbooster: the words typed after it go to CommandHandler, so
 * subcommands, permission checks and help are the same as on Spigot.
 */
public class MainCommand {

    public static LiteralCommandNode<CommandSourceStack> create(BoosterCore core) {
        CommandHandler handler = new CommandHandler(core);
        return Commands.literal("serverbooster")
                .executes(ctx -> {
                    handler.handle(ctx.getSource().getSender(), new String[0]);
                    return Command.SINGLE_SUCCESS;
                })
                .then(Commands.argument("args", StringArgumentType.greedyString())
                        .executes(ctx -> {
                            handler.handle(ctx.getSource().getSender(), StringArgumentType.getString(ctx, "args").split(" "));
                            return Command.SINGLE_SUCCESS;
                        }))
                .build();
    }
}
