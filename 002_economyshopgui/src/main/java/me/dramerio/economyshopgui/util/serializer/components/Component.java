/*
 * A chat part that yields a JSON-ready value.
 */
package me.dramerio.economyshopgui.util.serializer.components;

public interface Component {

    Object serialize();

}
