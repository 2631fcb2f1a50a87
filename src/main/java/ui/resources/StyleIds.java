/*
 * Holds one named int constant, inlined by the compiler wherever it is referenced.
 */
package ui.resources;

public final class StyleIds {

    public static final int styleId = 2130903603;
}
