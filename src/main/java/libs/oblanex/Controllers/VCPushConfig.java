/*
 * Push-settings screen whose layout must be set in kLayoutId before construction, or the
 * constructor throws. Each time the screen appears, it styles the settings scroll view and hands
 * it the save button by reflection. A click on save is forwarded to that view's onClick, and then
 * the screen is closed through onBackPressed.
 */
package libs.oblanex.Controllers;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import libs.oblanex.Interop.Reflection;
import libs.oblanex.R;

public class VCPushConfig extends XmlInitViewController implements View.OnClickListener {

    public static int kLayoutId = 0;

    private View pushConfigScrollView = null;
    private View saveButton = null;

    public VCPushConfig(Activity activity) throws Exception {
        super(activity);
        if (kLayoutId == 0) {
            throw new Exception("Layout ID for VCPushConfig is null. Set VCPushConfig.kLayoutId to your layout XML id.");
        } else {
            this._xmlId = kLayoutId;
        }
    }

    @Override
    public void ViewDidAppear() {
        super.ViewDidAppear();

        pushConfigScrollView = _view.findViewById(R.id.VCPushConfigScrollView);
        // These methods are looked up by name on whatever view the layout provides under this id.
        Reflection.PerformMethod(pushConfigScrollView, "setForegroundColor", _xmlAppInitInfo._controllerColorText.ToIntColor());
        Reflection.PerformMethod(pushConfigScrollView, "setSwitchColor", _xmlAppInitInfo._controllerColorAccent.ToIntColor());
        saveButton = _view.findViewById(R.id.VCPushConfigSaveButton);
        Reflection.PerformMethod(pushConfigScrollView, "setSaveButton", saveButton);

        try {
            ((TextView) saveButton).setTextColor(_xmlAppInitInfo._controllerColorAccent.ToIntColor());
        } catch (Exception e) {

        }

        try {
            saveButton.setOnClickListener(this);
        } catch (Exception e) {

        }
    }

    @Override
    public void onClick(View v) {
        Reflection.PerformMethod(pushConfigScrollView, "onClick", saveButton);
        this._activity.onBackPressed();
    }
}
