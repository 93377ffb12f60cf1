package pdb.app

import org.junit.runner.Description
import org.junit.runner.notification.RunListener

/**
 * Gives the test JVM the default uncaught-exception handler that a device's runtime always has before the app starts.
 * Without one, Crashlytics (which chains to the default it finds) ends the whole JVM when a background thread throws;
 * with it, the exception is printed as the JVM itself would and the test goes on. Surefire starts it (pom.xml, listener).
 */
class UncaughtPrinter : RunListener() {
    override fun testRunStarted(description: Description?) {
        if (Thread.getDefaultUncaughtExceptionHandler() == null) {
            Thread.setDefaultUncaughtExceptionHandler { thread, e ->
                System.err.println("Exception in thread \"${thread.name}\"")
                e.printStackTrace()
            }
        }
    }
}
