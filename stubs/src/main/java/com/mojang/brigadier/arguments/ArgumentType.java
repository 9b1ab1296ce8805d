// Stand-in for Brigadier's ArgumentType (stubs/: the real one is not served here).
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

/**
 * Turns typed text into an argument value. In this stand-in an argument takes the rest of the
 * line, which is all a greedy string needs.
 */
public interface ArgumentType<T> {

    T parse(String rest) throws CommandSyntaxException;
}
