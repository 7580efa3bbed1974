/*
 * Reads the file named by MultiAlarmManager.kFileName through the context and splits its text on
 * kEntitySeparator. Each non-empty piece becomes a MultiAlarm that is linked to the manager,
 * filled by deserialize and appended to manager.alarms. sharedInstance runs this synchronously
 * right after creating an empty alarms list. If the file is missing or cannot be opened, the list
 * stays untouched.
 */
package libs.oblanex.MultiAlarm;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;

/**
 * This instance is a runnable that loads a String-serialization of a
 * MultiAlarmManager instance and restores the alarm settings information.
 */
public class MultiAlarmLoadAction implements Runnable {
	private MultiAlarmManager manager;
	private FileInputStream fis;
	private Context ctx;

	protected MultiAlarmLoadAction(MultiAlarmManager mam, Context context) {
		manager = mam;
		fis = null;
		ctx = context;
	}

	@Override
	public void run() {
		try {
			// If opening fails, the exception is swallowed and fis stays null, so nothing is
			// loaded.
			fis = ctx.openFileInput(MultiAlarmManager.kFileName);
		} catch (final Exception e) {}

		if (fis != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int readBytes = 0;
			String loadedData = null;

			try {
				// read returns -1 at end of stream, which ends the loop, and only positive counts
				// are copied.
				while (readBytes > -1) {
					readBytes = fis.read(buffer);

					if (readBytes > 0) {
						baos.write(buffer, 0, readBytes);
					}
				}

				// Decodes with the platform default charset, the same one MultiAlarmSaveAction
				// uses with getBytes.
				loadedData = new String(baos.toByteArray());
			} catch (Exception exc) {
				Log.e("EXC in MultiAlarmManagerLoadAction.java.run",
					"See stack trace on next line.");
				exc.printStackTrace();
			}

			try {
				fis.close();
			} catch (Exception exc) {
				Log.e("EXC in MultiAlarmManagerLoadAction.java.run",
					"See stack trace on next line.");
				exc.printStackTrace();
			}

			if (loadedData != null) {
				try {
					MultiAlarmManager.Log("loaded from file <" + loadedData + ">");

					String[] entities = loadedData.split(MultiAlarmManager.kEntitySeparator);

					MultiAlarmManager.Log("deserializing " + entities.length
						+ " saved alarms");

					for (String s : entities) {
						// Skips empty pieces, such as the one split produces when the file text
						// starts with the separator.
						if (s != null && s.length() > 0) {
							// Passing the manager makes each later setter call on this alarm
							// schedule a save.
							MultiAlarm ma = new MultiAlarm(manager);
							ma.deserialize(s);
							manager.alarms.add(ma);
						}
					}
				} catch (Exception exc) {
					Log.e("EXC in MultiAlarmManagerLoadAction.java.run",
						"See stack trace on next line.");
					exc.printStackTrace();
				}
			}
		}
	}
}
