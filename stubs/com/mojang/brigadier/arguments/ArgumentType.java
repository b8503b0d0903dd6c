// Stand-in for Brigadier (Mojang's command library): a small working replacement, see README.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** Turns one typed word into an argument's value. */
public interface ArgumentType<T> {
    T parse(String word) throws CommandSyntaxException;
}
