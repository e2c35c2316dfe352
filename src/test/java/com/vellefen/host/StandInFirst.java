package com.vellefen.host;

import com.vellefen.standin.StandInServer;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Starts a stand-in server before the first test, so that every WApplication Robolectric creates
 * (before a test's own server starts) fetches its control JSON from it. A test's server gives the
 * setting back to this one when it stops. Named to surefire as its listener in pom.xml.
 */
public class StandInFirst extends RunListener {

    @Override
    public void testRunStarted(Description description) {
        StandInServer.start();
    }
}
