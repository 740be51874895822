/*
 * Declares an empty bean type with no fields or methods.
 */
package com.gartevan.wecare.ApplicationManager;

public class AppDetailBean {
}
