/*
 * Shows a play/stop image button and a volume slider for the first radio channel in
 * VCMultipageRadio.channels. The owner must call ViewDidAppear, because attaching the view does
 * nothing extra. That call stores the activity, links the slider to WAudioManager, picks the
 * channel and sets the button. Each click starts or stops the stream, then re-reads the playing
 * channel to swap the button's image and listener.
 */
package libs.oblanex.Views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import libs.oblanex.Controllers.VCMultipageRadio;
import libs.oblanex.Interop.WAudioManager;
import libs.oblanex.Parsers.WXmlRadioChannelItem;
import libs.oblanex.R;

public class WXmlRadioChannelItem_SimplePlaybackControlView extends RelativeLayout {
    /**
     * Static, so changing them affects every instance at its next button update.
     */
    public static int resId_PlayButton = R.drawable.libs_button_play;
    public static int resId_StopButton = R.drawable.libs_button_stop;

    private WXmlRadioChannelItem myChannelItem = null;
    private Activity currentActivity = null;

    public WXmlRadioChannelItem_SimplePlaybackControlView(final Context context) {
        super(context);
    }

    public WXmlRadioChannelItem_SimplePlaybackControlView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public WXmlRadioChannelItem_SimplePlaybackControlView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    public void ViewDidAppear(final Activity act) {
        // A null argument keeps the previously stored activity.
        if (act != null) currentActivity = act;
        try {
            WAudioManager.shared.SynchronizeWithSeekBar(getVolumeSlider());
        } catch (Exception e) {
        }
        try {
            // With an empty channel list the exception is caught and the previous channel
            // (initially null) is kept.
            myChannelItem = VCMultipageRadio.channels.get(0);
        } catch (Exception e) {
        }
        updatePlayStopButton();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    public ImageView getPlayButton() {
        return (ImageView) findViewById(R.id.SimplePlaybackControlView_PlayStop);
    }

    public SeekBar getVolumeSlider() {
        return (SeekBar) findViewById(R.id.SimplePlaybackControlView_VolumeSlider);
    }

    public void updatePlayStopButton() {
        // Compares by reference; when no channel was found and nothing is playing, both sides are
        // null, so the stop image is shown. A missing play button throws, and the exception is not
        // caught here.
        if (myChannelItem == WXmlRadioChannelItem.PlayingChannel()) {
            getPlayButton().setImageResource(resId_StopButton);
            getPlayButton().setOnClickListener(stopStream);
        } else {
            getPlayButton().setImageResource(resId_PlayButton);
            getPlayButton().setOnClickListener(startStream);
        }
    }

    /**
     * Passes the stored activity, which may still be null if ViewDidAppear never received one.
     */
    private OnClickListener startStream = new OnClickListener() {
        @Override
        public void onClick(View v) {
            WXmlRadioChannelItem.PlayStream(myChannelItem, currentActivity);
            updatePlayStopButton();
        }
    };

    private OnClickListener stopStream = new OnClickListener() {
        @Override
        public void onClick(View v) {
            WXmlRadioChannelItem.StopStream();
            updatePlayStopButton();
        }
    };
}
