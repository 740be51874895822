/*
 * Declares IntentAction as a public class with no fields or methods.
 */
package com.gartevan.wecare.utils;

public class IntentAction {
}
