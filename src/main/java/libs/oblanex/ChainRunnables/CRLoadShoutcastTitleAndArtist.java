package libs.oblanex.ChainRunnables;

import android.text.Html;
import android.util.Log;
import android.widget.TextView;

/**
 * Loads the title and artist of currently played item from
 * a shoutcast internet radio station.
 * Use Success to check if the operation was successful.
 * NOTE: Use needs INTERNET permission in the Manifest.xml file!
 */

public class CRLoadShoutcastTitleAndArtist extends ChainRunnable {

	/**
	 * Url is polled every ten seconds until Cancel is set or a newer instance takes over.
	 */
	protected String Url = null;
	private CRHttpConnection conn = null;
	protected String html = null;
	protected String parsedArtist = null;
	protected String parsedTitle = null;
	protected TextView ArtistTV = null;
        protected TextView TitleTV = null;
        /**
         * Title and Artist are static, so the last applied song is shared by all instances and a
         * replacing loader does not fire the change callback again for the same song.
         */
        protected static String Title = "";
        protected static String Artist = "";
        /**
         * Static counter shared by all instances; each new instance takes the next id, and only
         * the holder of the latest id keeps polling.
         */
        protected static int idCount = 0;
        protected int myId;
        public boolean Cancel = false;

    /**
     * 
     * @param url Url, e.g. http://203.0.113.26:80/;
     * @param artistTV TextView to display artist in, use null if you want to do something special
     * @param titleTV TextView to display title in, use null if you want to do something special
     */
    public CRLoadShoutcastTitleAndArtist (String url, TextView artistTV, TextView titleTV) {
        Url = url;
        conn = null;
        ArtistTV = artistTV;
        TitleTV = titleTV;
        idCount++;
        myId = idCount;
    }

	// Implementation of the ChainRunnable.
	
    public void run() {

        Success = false;

        while (!Cancel) {

            // Only the newest loader fetches; an older one sets Cancel on its next pass and leaves
            // the loop.
            if (myId == idCount) {
                try {
                    conn = new CRHttpConnection(CRHttpConnection.kMethodTypeGet, Url);
                    conn.AddHeader("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_7_5) AppleWebKit/536.28.10 (KHTML, like Gecko) Version/6.0.3 Safari/536.28.10");
                    conn.run();
                    if (conn.Success())
                        html = new String((byte[]) conn.Result());
                } catch (Throwable t) { } // Just continue

                try {
                   parseAndApplyText();
                } catch (Throwable t) { } // Just continue

                // Clean up.
                conn = null;
                html = null;

                Success = true;

                // The base run is invoked once per poll, so whatever it triggers repeats every ten
                // seconds rather than once.
                super.run();

                try {
                    // An interrupt only shortens this wait; the loop goes on unless Cancel is set.
                    Thread.sleep(10000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                // A new CRLoadShoutcastTitleAndArtist exists which has a higher id and therefore replaced
                // this deprecated CRLoadShoutcastTitleAndArtist wich must now cancel itself.
                 Cancel = true;
                 super.run();
            }
        }

    }

    /**
     * When the fetch failed, html is null and the parse throws, which the outer catch turns into a
     * quiet return with no view update.
     */
    protected void parseAndApplyText() {
        
        try {
        
            // Sample string:
            // "<html><body><font class=streamdata>Stream is up at 8 kbps with 3 people listening</font><p>Content-type:audio/aacp<p><font class=streamstats>Stream Status: <b>Connected to BBC Radio 1Xtra - 106.7 FM</b><p>Current Song: <b>Dance Gavin - Dancehall Martino (Gavs Leap Year mix 2012)</b></font></body></html>"
            //
            // The string we need is enclosed by <b>...</b> right after a "Current Song:" string.
            
            // Find "Current Song:"
            int currentSongIndex = html.indexOf("Current Song:");
            int StartingB = html.indexOf("<b>", currentSongIndex);
            int EndingB = html.indexOf("</b>", StartingB);    
            // Skip the three characters of "<b>", e.g. a tag found at 120 gives song text starting
            // at 123.
            StartingB += 1+1+1;

            String WholeSong = html.substring(StartingB, EndingB);
            // fromHtml decodes entities; " - " separates artist from title, e.g. "Dance Gavin -
            // Dancehall Martino" gives artist "Dance Gavin". Without a separator the title becomes
            // empty.
            String[] Components = Html.fromHtml(WholeSong).toString().split(" - ");
            
            try {
                parsedArtist = Components[0];
            } catch (Throwable e) {
                parsedArtist = "";
            } 
            try {
                parsedTitle = Components[1];
            } catch (Throwable e) {
                parsedTitle = "";
            }

            if (!Artist.equals(parsedArtist) || !Title.equals(parsedTitle)) {
                Artist = parsedArtist;
                Title = parsedTitle;

                // Notify subclasses about the change.
                artistOrTitleChanged(Artist, Title);
            }

            // A newer loader may have been created during the fetch; stop before painting its
            // views with stale text.
            if (myId != idCount) {
                Cancel = true;
                return;
            }
        } catch (Throwable t) {
            // Title information could not be extracted.
            return;
        }
        // post runs setText on the UI thread; a null view throws here and painting is simply
        // skipped.
        try {
            ArtistTV.post(new Runnable() {
                public void run () {
                    ArtistTV.setText(parsedArtist);
                }
            });
        } catch (Throwable t) {  } // Try painting but don't worry about it.
        
        try {
            TitleTV.post(new Runnable() {
                public void run () {
                    TitleTV.setText(parsedTitle);
                }
            });
        } catch (Throwable t) {  } // Try painting but don't worry about it.
    }

    // Method to be implemented (like an event that gets fired when 
    // artist or title change.
    public void artistOrTitleChanged(String artist, String title) {
        Log.v("TitleLoader", "Special behavior must be implemented in subclasses.");
    }
}
