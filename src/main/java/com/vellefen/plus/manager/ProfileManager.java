/*
 * Declares an empty manager class with no fields or methods.
 */
package com.vellefen.plus.manager;

public class ProfileManager {
}
