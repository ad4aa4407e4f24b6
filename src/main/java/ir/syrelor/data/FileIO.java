/*
 * Declares an empty public class that has no fields or methods.
 */
package ir.syrelor.data;

public class FileIO {

}
