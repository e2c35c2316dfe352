/*
 * Empty model type with nothing beyond what BaseType holds.
 */
package com.vellefen.plus.model;

public class WPPopularItem extends BaseType {
}
