/*
 * Gives AlarmReceiverAbstract a receivedAlarm that does nothing; MultiAlarmTest schedules alarms
 * with this class and LibraryExampleActivity sets it as VCAlert.AlarmReceiverClass.
 */
package libs.oblanex.example;

import android.content.Context;
import android.content.Intent;
import libs.oblanex.Interop.AlarmReceiverAbstract;

/**
 * The library example's alarm receiver, the caller's part of an alarm: AlarmReceiverAbstract shows
 * the greeting, nothing more is done. Declared in the manifest.
 */
public class ExampleAlarmReceiver extends AlarmReceiverAbstract {

	@Override
	public void receivedAlarm(Context context, Intent intent) {}
}
