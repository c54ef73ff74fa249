/*
 * Supplies the fixed base address that the app's API requests start from.
 */
package id.co.melvono.javapay;

public class Config_BaseUrl {

    public String Base_Url() {
         return "https://192.168.1.6:212/jp-api/";
    }

}
