/*
 * Groups five status code strings as public static fields.
 */
package app.device;

public abstract class StatusCodes {

    public static String code060006 = "060006";
    public static String code060018 = "060018";
    public static String code060027 = "060027";
    public static String code060029 = "060029";
    public static String code060031 = "060031";
}
