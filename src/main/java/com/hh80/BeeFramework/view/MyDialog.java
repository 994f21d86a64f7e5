/*
 * Declares an empty class with no fields or methods.
 */
package com.hh80.BeeFramework.view;

public class MyDialog {
}
