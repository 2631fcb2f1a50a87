/*
 * Holds three named int constants, inlined by the compiler wherever they are referenced.
 */
package ui.resources;

public final class StringIds {

    public static final int stringIdA = 2131689679;

    public static final int stringIdB = 2131689861;

    public static final int stringIdC = 2131689880;
}
