/*
 * Writes every alarm in manager.alarms to the private file kFileName, serialized and joined by
 * kEntitySeparator, replacing the earlier contents. MultiAlarmManager.save posts this through the
 * handler after a two-second delay and reuses one instance, so each run writes whatever the list
 * holds at that moment.
 */
package libs.oblanex.MultiAlarm;

import android.content.Context;
import android.util.Log;

import java.io.FileOutputStream;

/**
 * This instance is a runnable that saves a String-serialization of a
 * MultiAlarmManager instance via a Context to disk. It is called by the
 * MultiAlarmManager to persist data.
 */
public class MultiAlarmSaveAction implements Runnable {
	private MultiAlarmManager manager;
	private FileOutputStream fos;
	private Context ctx;

	protected MultiAlarmSaveAction(MultiAlarmManager mam, Context context) {
		manager = mam;
		fos = null;
		ctx = context;
	}

	@Override
	public void run() {
		try {
			// Without an append flag, opening truncates the existing file.
			fos = ctx.openFileOutput(MultiAlarmManager.kFileName, Context.MODE_PRIVATE);
		} catch (Exception exc) {
			Log.e("EXC in MiltiAlarmSaveAction.java.run", "See stack trace on next line.");
			exc.printStackTrace();
		}

		if (fos != null) {
			String ser = "";
			int added = 0;

			try {
				MultiAlarmManager.Log("serializing " + manager.alarms.size()
					+ " alarm(s)");

				for (MultiAlarm ma : manager.alarms) {
					// Puts the separator only between entries: three alarms give "A --B --C".
					// Dashes inside names and messages are escaped as [MINUS], so they don't clash
					// with it.
					if (added++ > 0)
						ser += MultiAlarmManager.kEntitySeparator;

					ser += ma.serialize();
				}
			} catch (Exception exc) {
				Log.e("EXC in MiltiAlarmSaveAction.java.run",
					"See stack trace on next line.");
				exc.printStackTrace();
			}

			// With no alarms nothing is written, and the file is left empty by the truncation.
			if (ser.length() > 0) {
				try {
					fos.write(ser.getBytes());
				} catch (Exception exc) {
					Log.e("EXC in MiltiAlarmSaveAction.java.run",
						"See stack trace on next line.");
					exc.printStackTrace();
				}
			}

			try {
				fos.close();
			} catch (Exception exc) {
				Log.e("EXC in MiltiAlarmSaveAction.java.run",
					"See stack trace on next line.");
				exc.printStackTrace();
			}
		}
	}
}
