/*
 * Checks that an exception thrown on a worker thread is uploaded as a crash report before the
 * handler chain reaches the default handler. The test installs a recording default handler,
 * launches the app and throws on a new thread. It then waits for a matching POST among the
 * server's received requests. Finally it checks the report's path and fields, and that the upload
 * finished before the exception was passed on.
 */
package com.lanlevio.de;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import station.StationServer;

/** The crash report of an uncaught exception, uploaded to the station's crash receiver. */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

	private static StationServer.Request crashReport() {
		// The list is locked while it is read, because the server's thread may add requests at the
		// same time.
		synchronized (StationServer.Received) {
			// A report is recognised by the POST method, the host prefix and the URL-encoded
			// message, in which spaces appear as +.
			for (StationServer.Request r : StationServer.Received)
				if ("POST".equals(r.Method) && r.Host != null && r.Host.startsWith("crashreports.example") && r.Body.contains("crash+in+a+worker"))
					return r;
		}
		return null;
	}

	@Test
	public void anUncaughtExceptionIsReportedToTheCrashReceiver() throws Exception {
		Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
		// Stands in for the platform's handler that the app's handler chains to (on a device it
		// ends the process); it records what reaches it instead.
		AtomicReference<Throwable> chained = new AtomicReference<>();
		AtomicReference<StationServer.Request> reportedFirst = new AtomicReference<>();
		// The handler looks for the report at the moment it is called, so reportedFirst is
		// non-null only if the upload was complete before the exception was passed on.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> { reportedFirst.set(crashReport()); chained.set(e); });
		try {
			// Cleared before launch, so requests from earlier tests cannot match.
			StationServer.Received.clear();
			TestApp.launch();
			Thread worker = new Thread(() -> { throw new IllegalStateException("crash in a worker"); });
			worker.start();
			// join returns once the thread has died, which is after its uncaught exception has
			// gone through the handlers.
			worker.join();
			TestApp.until("the crash report", () -> crashReport() != null, 10000);

			StationServer.Request report = crashReport();
			assertEquals("/Android/crash.php", report.Path);
			Map<String, String> fields = new HashMap<>();
			for (String pair : report.Body.split("&")) {
				// The limit of 2 keeps any = inside a value; each value is then URL-decoded.
				String[] kv = pair.split("=", 2);
				fields.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
			}
			// The filename must be crsh, then one or more digits, then .stacktrace.
			assertTrue(fields.get("filename"), fields.get("filename").matches("crsh\\d+\\.stacktrace"));
			String trace = fields.get("stacktrace");
			assertTrue(trace, trace.startsWith("UEH-OblanexLibs Report\nApplication Code-Level: 1\n"));
			assertTrue(trace, trace.contains("java.lang.IllegalStateException: crash in a worker\n\tat com.lanlevio.de.CrashReportTest.lambda"));
			assertEquals("crash in a worker", chained.get().getMessage());
			assertNotNull("the report is in before the process would end", reportedFirst.get());
		} finally {
			// Restored in finally, so later tests get the earlier handler even when an assertion
			// fails.
			Thread.setDefaultUncaughtExceptionHandler(original);
		}
	}
}
