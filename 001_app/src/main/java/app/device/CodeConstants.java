/*
 * Holds six code strings as mutable static fields; nothing here reads or checks them.
 */
package app.device;

public abstract class CodeConstants {
    public static String codeA = "060006";


    public static String codeB = "060018";


    public static String codeC = "060027";


    public static String codeD = "060029";

    public static String codeE = "060031";

    public static String codeF = "080209";

}
