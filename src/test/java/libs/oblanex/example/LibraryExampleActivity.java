/*
 * The example caller's activity. onCreate installs the shared DataBundle and UserDefaults, the web
 * base path, the alarm receiver class and the streamers, all before WXmlToc starts loading the
 * TOC. ListenerForPreloader hands this activity over as the preloader's listener. When preloading
 * finishes it builds a VCTabBar from the static WXmlToc.TabBarItems and shows it. TabBar stays
 * null until then, and TestLibrary.launch waits on exactly that.
 */
package libs.oblanex.example;

import android.os.Bundle;
import libs.oblanex.Activities.OblanexActivity;
import libs.oblanex.Controllers.VCAlert;
import libs.oblanex.Controllers.VCTabBar;
import libs.oblanex.Data.DataBundle;
import libs.oblanex.Data.DataBundlePreloader;
import libs.oblanex.Data.UserDefaults;
import libs.oblanex.Interop.PkgInit;
import libs.oblanex.MediaInterface.AACStreamer;
import libs.oblanex.MediaInterface.MP3Streamer2;
import libs.oblanex.Parsers.WXmlAppInitInfo;
import libs.oblanex.Parsers.WXmlRadioChannelItem;
import libs.oblanex.Parsers.WXmlToc;

/**
 * The library's example caller: the XML-driven screens of the TOC at Toc, served by the station
 * stand-in (stubs/station/www/lib/), on a tab bar.
 */
public class LibraryExampleActivity extends OblanexActivity implements WXmlToc.Listener, DataBundlePreloader.Listener {

	/**
	 * Static so TestLibrary.start can choose the TOC before the activity is built; onCreate reads
	 * it when it creates the loader.
	 */
	public static String Toc = "http://www.station.example/lib/toc.xml";
	public WXmlToc TocLoader;
	public VCTabBar TabBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PkgInit.Start(this);
		new DataBundle("LibraryExample").DefineAsSharedBundle();
		UserDefaults.sharedUserDefaults(this);
		WXmlAppInitInfo.WebBasePath = "http://www.station.example/lib/";
		VCAlert.AlarmReceiverClass = ExampleAlarmReceiver.class;
		WXmlRadioChannelItem.aacStreamerInstancer = new AACStreamer(this);
		WXmlRadioChannelItem.mp3StreamerInstancer = new MP3Streamer2(this);
		TocLoader = new WXmlToc(Toc, this, this);
		TocLoader.LoadToc();
	}

	public DataBundlePreloader.Listener ListenerForPreloader() { return this; }

	public void DataBundlePreloaderFinished(DataBundlePreloader preloader) {
		// With no tab items the activity shows nothing and TabBar stays null, so
		// TestLibrary.launch waits out its 10 s.
		if (WXmlToc.TabBarItems == null)
			return;
		TabBar = new VCTabBar(this);
		TabBar.TabBarItems = WXmlToc.TabBarItems;
		// The tab bar's view replaces the whole content.
		setContentView(TabBar.View());
	}

	public void DataBundlePreloaderStarted(DataBundlePreloader preloader) {}
	public void DataBundlePreloaderProgress(DataBundlePreloader preloader, int finished, int total) {}
	public void networkReconnected() {}
}
