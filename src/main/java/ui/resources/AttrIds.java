/*
 * Holds two named int constants, inlined by the compiler wherever they are referenced.
 */
package ui.resources;

public final class AttrIds {

    public static final int attrIdA = 2130968579;

    public static final int attrIdB = 2130968580;
}
