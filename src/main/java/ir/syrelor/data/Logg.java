/*
 * Offers two static logging methods whose empty bodies make every call do nothing.
 */
package ir.syrelor.data;

public class Logg {

	public static void i(String str) {
	}
	
	public static void iii(String str) {
	}	

}
