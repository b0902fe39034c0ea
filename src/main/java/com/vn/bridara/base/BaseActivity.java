/*
 * Declares an empty class with no fields, methods or superclass beyond Object.
 */
package com.vn.bridara.base;

public class BaseActivity{

}
