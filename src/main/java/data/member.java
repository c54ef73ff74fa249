/*
 * Declares an empty public class with no declared fields, constructors or methods.
 */
package data;

public class member {
}
