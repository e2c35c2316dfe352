package com.vellefen.plus;

/**
 * The older Application's crash handler, a field it declares and never sets or reads; nothing
 * installs it.
 */
public class CrashHandler {
}
