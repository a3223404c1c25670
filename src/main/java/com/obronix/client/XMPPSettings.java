/*
 * Declares an empty class with no fields or methods.
 */
package com.obronix.client;

public class XMPPSettings {
}
