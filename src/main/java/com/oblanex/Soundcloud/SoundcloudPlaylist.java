/*
 * Fills a playlist object from a parsed element tree by copying named child elements into public
 * fields. ReadFromUserRootElement acts only when the root element is named "playlist". Each field
 * is read in its own try block, so a missing child or a bad value leaves just that field
 * unchanged. The "user" child is handed to SoundcloudUser's reader. Each element reached from the
 * first "track" child becomes a SoundcloudTrack, filled by that class's reader, and is collected
 * in Tracks.
 */
package com.oblanex.Soundcloud;

import java.util.ArrayList;

import libs.oblanex.Parsers.ParserElement;

public class SoundcloudPlaylist
{
	/**
	 * Used as the default for every text field, and as the replacement whenever an element's text
	 * comes back null.
	 */
	private static final String STRING = "";
	/**
	 * The only text that counts as true for the boolean fields; any other text, including
	 * different capitalisation, yields false.
	 */
	private static final String TRUE = "true";
	
	private static final String KIND = "kind";
	private static final String ID = "id";
    private static final String CREATED_AT = "created-at";
    private static final String TITLE = "title";
	private static final String LABEL_NAME= "label-name";
	private static final String LABEL_ID = "label-id";
    private static final String RELEASE = "release";
	private static final String RELEASE_DAY = "release-day";
	private static final String RELEASE_MONTH = "release-month";
	private static final String RELEASE_YEAR = "release-year";
    private static final String URI = "uri";
	private static final String PERMALINK = "permalink";
	private static final String PERMALINK_URL = "permalink-url";
	private static final String PLAYLIST = "playlist";
	private static final String PLAYLIST_TYPE = "playlist-type";
	private static final String PURCHASE_TITLE = "purchase-title";
    private static final String PURCHASE_URL = "purchase-url";
    private static final String SHARING = "sharing";
    private static final String DOWNLOADABLE = "downloadable";
    private static final String TRACK_COUNT = "track-count";
    private static final String TRACKS = "tracks";
    private static final String TRACK = "track";
    private static final String EAN = "ean";
	private static final String STREAMABLE = "streamable";
    private static final String LICENSE = "license";
    private static final String ARTWORK_URL = "artwork-url";
    private static final String TAG_LIST = "tag-list";
    private static final String EMBEDDABLE_BY = "embeddable-by";
    private static final String TYPE = "type";
    private static final String USER = "user";
    private static final String USER_ID = "user-id";
	private static final String DESCRIPTION = "description";
	private static final String GENRE = "genre";
	
    private static final String DURATION = "duration";
	
    /**
     * Public and mutable; these fields keep their previous values wherever the reader skips or
     * fails on an element, so reusing an instance can mix data from two reads.
     */
    public String Kind = STRING;
    public String Id = STRING;
    public String CreatedAt = STRING;
    public String UserId = STRING;
    /**
     * Stays 0 unless the "duration" text parses as an int.
     */
    public int Duration = 0;
    public String Sharing = STRING;
    public String TagList = STRING;
    public String Permalink = STRING;
    /**
     * Taken from the "track-count" element, not from Tracks, so it can differ from Tracks.size()
     * when the track list is partial or missing.
     */
    public int TrackCount = 0;
    public boolean Streamable = false;
    public boolean Downloadable = false;
    public String EmbeddableBy = STRING;
    
    public String PurchaseUrl = STRING;
    public String LabelId = STRING;
    public String Type = STRING;
    public String PlaylistType = STRING;
    public String Ean = STRING;
    public String Description = STRING;
    public String Genre = STRING;
    public String Release = STRING;
    public String PurchaseTitle = STRING;
    public String LabelName = STRING;
    public String Title = STRING;
    public String ReleaseYear = STRING;
    public String ReleaseMonth = STRING;
    public String ReleaseDay = STRING;
    public String License = STRING;
    public String Uri = STRING;
    public String PermalinkUrl = STRING;
    public String ArtworkUrl = STRING;
    
    /**
     * Created up front so the delegated read has an object to fill even before any parse has run.
     */
    public SoundcloudUser User = new SoundcloudUser();    
    
    public ArrayList<SoundcloudTrack> Tracks = new ArrayList<SoundcloudTrack>();
	
	public SoundcloudPlaylist()
	{		
	}

	/**
	 * Guards each step with its own catch of Throwable, so one failure never stops the remaining
	 * fields from being read. The method itself returns normally on any shape of input.
	 */
	public void ReadFromUserRootElement(ParserElement Root)
	{
		// Stays empty if name() throws, which then fails the playlist check and skips the whole
		// read.
		String reqRoot = STRING;
		
		try
		{
			reqRoot = Root.name();
		}
		catch (Throwable t) {}
	
		// Comparing from the constant side keeps a null root name from throwing; in that case
		// nothing is read.
		if (PLAYLIST.equals(reqRoot)) {
			try
			{			
                // If the lookup or text() throws, the catch below discards the error and Kind
                // keeps its prior value.
                ParserElement sub = Root.childNamed(KIND);
				Kind = sub.text();
				// Normalises a null text to empty so callers can use the field without a null
				// check.
				if (Kind == null) Kind = STRING;
			}
			catch (Throwable t) {}
			try
			{			
                ParserElement sub = Root.childNamed(ID);
				Id = sub.text();
				if (Id == null) Id = STRING;
			}
			catch (Throwable t) {}
			try
			{			
                ParserElement sub = Root.childNamed(CREATED_AT);
				CreatedAt = sub.text();
				if (CreatedAt == null) CreatedAt = STRING;
			}
			catch (Throwable t) {}
			try
			{			
                ParserElement sub = Root.childNamed(USER_ID);
				UserId = sub.text();
				if (UserId == null) UserId = STRING;
			}
			catch (Throwable t) {}
			try
			{			
                ParserElement sub = Root.childNamed(DURATION);
				// Non-numeric or empty text makes parseInt throw; the exception is swallowed and
				// Duration keeps its previous value.
				Duration = Integer.parseInt(sub.text());
			}
			catch (Throwable t) {}
			try
			{			
                ParserElement sub = Root.childNamed(SHARING);
				Sharing = sub.text();
				if (Sharing == null) Sharing = STRING;
			}
			catch (Throwable t) {}
			try
			{			
                ParserElement sub = Root.childNamed(TAG_LIST);
				TagList = sub.text();
				if (TagList == null) TagList = STRING;
			}
			catch (Throwable t) {}
			try
			{			
                ParserElement sub = Root.childNamed(PERMALINK);
				Permalink = sub.text();
				if (Permalink == null) Permalink = STRING;
			}
			catch (Throwable t) {}
			try
			{			
                ParserElement sub = Root.childNamed(TRACK_COUNT);
				// Same pattern as Duration: only text that is a valid int changes TrackCount.
				TrackCount = Integer.parseInt(sub.text());
			}
			catch (Throwable t) {}
			try
			{			
                ParserElement sub = Root.childNamed(STREAMABLE);
				// Null text gives false, because equals on the constant side handles null.
				Streamable = TRUE.equals(sub.text());
			}
			catch (Throwable t) {}
			try
			{			
                ParserElement sub = Root.childNamed(DOWNLOADABLE);
				// Text must match "true" exactly; for example, "True" or "1" leaves Downloadable
				// false.
				Downloadable = TRUE.equals(sub.text());
			}
			catch (Throwable t) {}
			try
			{			
                ParserElement sub = Root.childNamed(EMBEDDABLE_BY);
				EmbeddableBy = sub.text();
				if (EmbeddableBy == null) EmbeddableBy = STRING;
			}
			catch (Throwable t) {}
			try
			{			
                ParserElement sub = Root.childNamed(PURCHASE_URL);
				PurchaseUrl = sub.text();
				if (PurchaseUrl == null) PurchaseUrl = STRING;
			}
			catch (Throwable t) {}
			try
			{
                ParserElement sub = Root.childNamed(LABEL_ID);
				LabelId = sub.text();
				if (LabelId == null) LabelId = STRING;
			}
			catch (Throwable t) {}
			try
			{			
                ParserElement sub = Root.childNamed(TYPE);
				Type = sub.text();
				if (Type == null) Type = STRING;
			}
			catch (Throwable t) {}
			try
			{			
                ParserElement sub = Root.childNamed(PLAYLIST_TYPE);
				PlaylistType = sub.text();
				if (PlaylistType == null) PlaylistType = STRING;
			}
			catch (Throwable t) {}
			try
			{			
                ParserElement sub = Root.childNamed(EAN);
				Ean = sub.text();
				if (Ean == null) Ean = STRING;
			}
			catch (Throwable t) {}
			try
			{
                ParserElement sub = Root.childNamed(DESCRIPTION);
				Description = sub.text();
				if (Description == null) Description = STRING;
			}
			catch (Throwable t) {}
			try
			{
                ParserElement sub = Root.childNamed(GENRE);
				Genre = sub.text();
				if (Genre == null) Genre = STRING;
			}
			catch (Throwable t) {}
			try
			{
                ParserElement sub = Root.childNamed(RELEASE);
                Release = sub.text();
				if (Release == null) Release = STRING;
			}
			catch (Throwable t) {}
			try
			{
                ParserElement sub = Root.childNamed(PURCHASE_TITLE);
				PurchaseTitle = sub.text();
				if (PurchaseTitle == null) PurchaseTitle = STRING;
			}
			catch (Throwable t) {}
			try
			{
                ParserElement sub = Root.childNamed(LABEL_NAME);
				LabelName = sub.text();
				if (LabelName == null) LabelName = STRING;
			}
			catch (Throwable t) {}
			try
			{
                ParserElement sub = Root.childNamed(TITLE);
				Title = sub.text();
				if (Title == null) Title = STRING;
			}
			catch (Throwable t) {}
			try
			{
                ParserElement sub = Root.childNamed(RELEASE_YEAR);
				ReleaseYear = sub.text();
				if (ReleaseYear == null) ReleaseYear = STRING;
			}
			catch (Throwable t) {}
			try
			{
                ParserElement sub = Root.childNamed(RELEASE_MONTH);
				ReleaseMonth = sub.text();
				if (ReleaseMonth == null) ReleaseMonth = STRING;
			}
			catch (Throwable t) {}
			try
			{
                ParserElement sub = Root.childNamed(RELEASE_DAY);
				ReleaseDay = sub.text();
				if (ReleaseDay == null) ReleaseDay = STRING;
			}
			catch (Throwable t) {}
			try
			{
                ParserElement sub = Root.childNamed(LICENSE);
				License = sub.text();
				if (License == null) License = STRING;
			}
			catch (Throwable t) {}
			try
			{
                ParserElement sub = Root.childNamed(URI);
				Uri = sub.text();
				if (Uri == null) Uri = STRING;
			}
			catch (Throwable t) {}
			try
			{
                ParserElement sub = Root.childNamed(PERMALINK_URL);
				PermalinkUrl = sub.text();
				if (PermalinkUrl == null) PermalinkUrl = STRING;
			}
			catch (Throwable t) {}
			try
			{
                ParserElement sub = Root.childNamed(ARTWORK_URL);
                ArtworkUrl = sub.text();
				if (ArtworkUrl == null) ArtworkUrl = STRING;
			}
			catch (Throwable t) {}
			try
			{
                ParserElement sub = Root.childNamed(USER);
				// Passes the "user" child to SoundcloudUser's own reader, which fills the object
				// already held in User.
				User.ReadFromUserRootElement(sub);
			}
			catch (Throwable t) {}
			try
			{
				// The list is replaced before the lookup, so a playlist with no "tracks" child
				// still ends with an empty list rather than the tracks from an earlier read.
				Tracks = new ArrayList<SoundcloudTrack>();
				
                // Starts from the first "track" inside "tracks"; if either lookup throws, the
                // catch leaves Tracks empty.
                ParserElement sub = Root.childNamed(TRACKS).childNamed(TRACK);
				// Walks forward through siblings until sibling() yields null; each element visited
				// is read as a track.
				while (sub != null)
                {
				    SoundcloudTrack t = new SoundcloudTrack();
				    try
				    {
				        // A failure inside one track's read is swallowed here, so the loop
				        // continues with the next sibling.
				        t.ReadFromUserRootElement(sub);
				    }
                    catch (Throwable th) {}
				    // Adds the track even when its read failed, so partly filled tracks still
				    // count toward Tracks.size().
				    Tracks.add(t);
                    // Advancing after the add keeps the order of Tracks the same as the element
                    // order.
                    sub = sub.sibling();
				}
			}
			catch (Throwable t) {}
        }
	}
		
}
