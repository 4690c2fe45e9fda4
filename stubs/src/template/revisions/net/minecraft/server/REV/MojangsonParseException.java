// Stand-in of the game server's internals (revision @REV@): thrown by MojangsonParser on bad input.
package net.minecraft.server.@REV@;

public class MojangsonParseException extends Exception {
    public MojangsonParseException(String message) {
        super(message);
    }
}
