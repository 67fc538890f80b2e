package com.payment.tradepayin;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Starts the app outside {@code mvn test}: runs {@link RunApp} (a Robolectric "test") with JUnitCore.
 * Usage: {@code mvn -q test-compile exec:exec@start -Dapp.args="step step ..."}
 */
public final class AppLauncher {
    public static void main(String[] args) {
        System.setProperty("app.args", String.join("\u0001", args));
        Result result = new JUnitCore().run(RunApp.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
