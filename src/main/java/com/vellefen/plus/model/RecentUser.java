/*
 * Declares an empty class with no fields, methods or database mapping.
 */
package com.vellefen.plus.model;

public class RecentUser {

}
