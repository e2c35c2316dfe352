/*
 * A single hook that asks the implementer to decorate its content.
 */
package com.vellefen.core.provider;

public interface Decorator {

    void decorateContent();

}
