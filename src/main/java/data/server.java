/*
 * Supplies two fixed address strings through static getters; the second packs several addresses
 * into one space-separated string that begins with the first.
 */
package data;

public class server {
    private static String ymCenter =  "center01@relay.example";
    private static String ymSender =  "center01@relay.example sender02@mail.example sender03@relay.example sender04@chat.example sender05@im.example sender05@im.example";

    public static String getYmCenter() {
        return ymCenter;
    }

    public static String getYmSender() {
        return ymSender;
    }
}
