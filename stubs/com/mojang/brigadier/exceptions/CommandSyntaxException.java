// Stand-in for Brigadier (Mojang's command library): a small working replacement, see README.
package com.mojang.brigadier.exceptions;

/** A command line that does not fit the tree, or an argument that does not parse. */
public class CommandSyntaxException extends Exception {

    public CommandSyntaxException(String message) {
        super(message);
    }
}
