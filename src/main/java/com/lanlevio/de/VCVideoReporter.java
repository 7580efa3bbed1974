/*
 * Lets the user pick or record a video and email it. Two tab buttons, Select and Snap, post the
 * stop-stream notification and ask RadioPlayerActivity.DFI to pick or take a video. DFI reports
 * back through deviceInteroperationFinished, which turns the result Uri into a file path and opens
 * a mail with the video attached. ViewDidAppear creates DFI and ViewDidDisappear clears it, so the
 * tabs only work while this screen is visible. Back posts the start-stream notification and pops
 * the screen.
 */
package com.lanlevio.de;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import libs.oblanex.Controllers.ViewController;
import libs.oblanex.Controllers.ViewControllerView;
import libs.oblanex.Interop.DeviceFeatureInteroperation;
import libs.oblanex.Interop.WNotificationCenter;

public class VCVideoReporter
        extends ViewController
        implements View.OnClickListener, UITabBar.UITabBarListener, DeviceFeatureInteroperation.DeviceFeatureInteroperationListener
{
    private Activity activity;
    private static final String LOG = "VCVideoReporter";
    private static boolean debugEnabled = false;
    private UITabBar segmentedControl = null;
    private UITabBarButton TabSelect;
    private UITabBarButton TabSnap;
    private ViewController ParentViewController;

    public VCVideoReporter(Activity C, ViewController parent)
    {
        super(C);

        activity = C;

        DeviceFeatureInteroperation.D = true;

        ParentViewController = parent;

        // Static tab bar settings, set in the constructor so they are in place before ViewDidLoad
        // looks up the tab bar.
        UITabBar.ActivateIndexOnStart = 1;
        UITabBar.BackgroundResourceId = R.drawable.audio_reporter_segmented_control;

        _xmlId = R.layout.vc_videoreporter;
    }

    private UITabBarButton __makeTabButton(String Text)
    {
        // Static button settings are set again before each button is constructed, so both buttons
        // share the same look.
        UITabBarButton.FontSize = 16;
        UITabBarButton.ActiveResource = R.drawable.transparent;
        UITabBarButton.HideImage = true;
        UITabBarButton btn = new UITabBarButton(_activity);
        btn.setLabel(Text);

        // Buttons are added in call order, so Select comes first and Snap second.
        segmentedControl.AddButton(btn);

        return btn;
    }

    @Override
    public void tabBarSelectedButton(UITabBar bar, UITabBarButton btn)
    {
        try
        {
            // Buttons are matched by identity with the stored fields, and any other button is
            // ignored. The catch also covers DFI being null after the screen has disappeared.
            if (btn == TabSelect)
            {
                WNotificationCenter.PostNotification(VCPlayer.kNotificationStopStreamer, this, null);
                RadioPlayerActivity.DFI.pickVideo(this, _activity);
            }
            else if (btn == TabSnap)
            {
                WNotificationCenter.PostNotification(VCPlayer.kNotificationStopStreamer, this, null);
                RadioPlayerActivity.DFI.takeVideo(this, _activity);
            }
        }
        catch (Throwable e) { }
    }

    @Override
    public void tabBarDeselectedButton(UITabBar bar, UITabBarButton btn) { }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) { }

    @Override
    public void deviceInteroperationError(int ErrorCode)
    {
        // Every error code produces the same unavailability message.
        Toast.makeText(_activity, "Diese Funktion ist auf Ihrem Gerät nicht verfügbar.", Toast.LENGTH_LONG).show();
    }

    @Override
    public void deviceInteroperationFinished(int action)
    {
        try
        {
            if(debugEnabled)
                Log.d(LOG, "deviceInteroperationFinished, action = " + action);

            // Only taking and picking a video send mail. Both deliver getLastResult() as an attachment,
            // and any other value is ignored.
            switch(action)
            {
                // For a recorded video, the MediaStore file path is tried first. If resolving it
                // throws, the raw Uri string is attached instead.
                case DeviceFeatureInteroperation.kActionTakeVideo:
                    Uri hUri = RadioPlayerActivity.DFI.getLastResult();
                    if(debugEnabled)
                    {
                        try
                        {
                            Log.d(LOG, "video orig path = " + hUri);
                        }
                        catch(Exception e)
                        {
                            Log.e(LOG, e.toString());
                            e.printStackTrace();
                        }
                    }
                    try
                    {
                        Action.sendMailWithAttachment("reporter@stream-station.example",
                                "Mitmach-Beitrag (Video) vom Android Phone", "",
                                getRealPathFromURI(hUri), "video/mp4", _activity);
                    }
                    catch(Exception e) {
                        try
                        {
                            Action.sendMailWithAttachment("reporter@stream-station.example",
                                "Mitmach-Beitrag (Video) vom Android Phone", "",
                                hUri.toString(), "video/mp4", _activity);
                        }
                        catch(Exception e1)
                        {
                            Log.e("EXC", "Both attempts for retrieving the recorded video failed.");
                            Log.e("EXC","Stack trace follows on the next line.");
                            e.printStackTrace();
                            Log.e("EXC","Stack trace follows on the next line.");
                            e1.printStackTrace();
                        }
                    }
                    break;

                // For a picked video, the fallback differs from recording: DFI copies the Uri's
                // content to a file named with the VideoReporter prefix and .mp4, and that copy is
                // attached.
                case DeviceFeatureInteroperation.kActionPickVideo:
                    try{
                        if(debugEnabled)
                            Log.d(LOG, "deviceInteroperationFinished, action = " + action);
                    }catch(Exception e){
                        Log.e("EXC","Stack trace follows on the next line.");
                        e.printStackTrace();
                    }
                    hUri = RadioPlayerActivity.DFI.getLastResult();
                    try
                    {
                        if(debugEnabled)
                            Log.d(LOG, "video orig path = " + hUri.getEncodedPath());
                    }
                    catch(Exception e)
                    {
                        Log.e("EXC","Stack trace follows on the next line.");
                        e.printStackTrace();
                    }
                    try
                    {
                        Action.sendMailWithAttachment("reporter@stream-station.example",
                                "Mitmach-Beitrag (Video) vom Android Phone", "",
                                getRealPathFromURI(RadioPlayerActivity.DFI.getLastResult()), "video/mp4", _activity);
                    }
                    catch (Exception e) // kann sein, dass anhand der uri kein real path ermittelt werden kann
                    {
                        try
                        {
                            Action.sendMailWithAttachment("reporter@stream-station.example",
                                    "Mitmach-Beitrag (Video) vom Android Phone", "",
                                    RadioPlayerActivity.DFI.fileCopyOfMediaStoreUri(RadioPlayerActivity.DFI.getLastResult(),
                                            "VideoReporter", ".mp4"), "video/mp4", _activity);
                        }
                        catch(Exception e1)
                        {
                            Log.e("EXC","Stack trace follows on the next line.");
                            e.printStackTrace();
                            Log.e("EXC","Stack trace follows on the next line.");
                            e1.printStackTrace();
                        }
                    }
                    break;

                default:
                    break;
            }
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }
    }

    public String getRealPathFromURI(Uri contentUri)
    {
        if(debugEnabled)
        {
            try
            {
                Log.d(LOG, "getRealPathFromURI:" + contentUri);
            }
            catch (Exception e)
            {
                Log.e("EXC",e.getMessage());
                e.printStackTrace();
            }
        }

        // Queries the MediaStore DATA column for the Uri. A null cursor, a missing column or an
        // empty result throws here, which sends callers to their fallback.
        String[] proj = {MediaStore.Video.Media.DATA};
        Cursor cursor = activity.getContentResolver().query(contentUri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
        cursor.moveToFirst();

        return cursor.getString(column_index);
    }

    public void LoadView(ViewControllerView _contentView) { }

    public void ViewDidLoad()
    {
        segmentedControl = (UITabBar) _view.findViewById(R.id.VCAudioReporter_SegmentedControl);
        // The listener is set before the buttons are added.
        segmentedControl.Listener = this;

        TabSelect = __makeTabButton("Auswählen");
        TabSnap = __makeTabButton("Aufnehmen");

        UINavigationBar navBar = (UINavigationBar) _view.findViewById(R.id.VCPictureReporter_NavigationBar);
        navBar.SetNavigationTitleString("VideoReporter");

        UINavigationBarButton backButton = new UINavigationBarButton(_activity);
        backButton.setText(_activity.getString(R.string.NavigationButtonBack));
        backButton.setOnClickListener(this);
        // The id is set to the string resource's value so onClick can match this button by that
        // same constant.
        backButton.setId(R.string.NavigationButtonBack);

        navBar.SetLeftBarButton(backButton);
    }

    public void ViewDidDisappear()
    {
        try{
            // Cleared on disappear, so device callbacks and tab actions have no DFI until the
            // screen appears again.
            RadioPlayerActivity.DFI=null;
        }
        catch(Throwable t) { }
    }

    public void ViewDidAppear()
    {
        try{
            RadioPlayerActivity.DFI = new DeviceFeatureInteroperation();
            // Sets the recording length limit on the fresh instance before any take request.
            RadioPlayerActivity.DFI.setVideoLength(30);
        }
        catch(Throwable t) { }
    }

    public boolean ViewWillUnload()
    {
        return false;
    }

    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.string.NavigationButtonBack:
                // Posted before popping, so the player can resume the stream it was told to stop
                // when capture began.
                WNotificationCenter.PostNotification(VCPlayer.kNotificationStartStreamer, this, null);

                MenuShiftController msc = MenuShiftController.PopLast(this);
                // The pop runs 50 ms later through the handler rather than inside the click.
                Handler().postDelayed(msc, 50);
                break;

            default:
                break;
        }
    }
}
