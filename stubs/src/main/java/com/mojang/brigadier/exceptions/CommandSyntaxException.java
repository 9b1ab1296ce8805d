// Stand-in for Brigadier's CommandSyntaxException (stubs/: the real one is not served here).
package com.mojang.brigadier.exceptions;

/**
 * Thrown by a command or an argument type when the input cannot be used; the dispatcher tells the
 * sender its message.
 */
public class CommandSyntaxException extends Exception {

    public CommandSyntaxException(String message) {
        super(message);
    }
}
