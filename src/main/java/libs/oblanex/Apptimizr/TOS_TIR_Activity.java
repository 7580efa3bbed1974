/*
 * Shows the consent screen for the listening measurement. optIn stores the Apptimizr in a static
 * field and then starts the activity, and onCreate reads that field, so the field must be set
 * before the activity is created. The checkbox writes each change straight to the stored consent.
 */
package libs.oblanex.Apptimizr;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import libs.oblanex.R;

/**
 * Shows the terms of the listening measurement with a checkbox that gives or takes back the
 * consent. Opened through optIn; without an Apptimizr it shows only a note for the programmer.
 */
public class TOS_TIR_Activity extends Activity
{
	/**
	 * Static handoff read by onCreate.
	 */
	public static Apptimizr APPTIMIZR = null;
	
	public static void optIn(Activity parent, Apptimizr apptimizr)
	{
		APPTIMIZR = apptimizr;
		parent.startActivity(new Intent(parent, TOS_TIR_Activity.class));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Copied into a final local, so the listeners keep this instance even if optIn stores
		// another one later.
		final Apptimizr apptimizr = APPTIMIZR;
		if (apptimizr == null)
		{
			setContentView(R.layout.tune_in_opt_in_fail);
			return;
		}
		
		setContentView(R.layout.tune_in_opt_in);
		
		CheckBox accept = (CheckBox)findViewById(R.id.optInActivity_checkBox);
		// The box starts from the stored consent, and the listener is attached after setChecked,
		// so this first state is not written back.
		accept.setChecked(apptimizr.isOptedIn());
		accept.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				apptimizr.setOptIn(isChecked);
			}
		});
		
		findViewById(R.id.optInActivity_closeButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
