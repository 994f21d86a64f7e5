/*
 * Declares an empty class with no fields or methods.
 */
package com.hh80.sfsy.protocol;

public class BONUS {
}
