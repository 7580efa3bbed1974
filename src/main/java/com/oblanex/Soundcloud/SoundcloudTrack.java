/*
 * Holds one track's metadata as public fields, filled from a parsed "track" element and queried
 * for its creation time and age. ReadFromUserRootElement copies each named child's text into a
 * field, parses counts as int, tests flags against "true", and hands the "user" child to
 * SoundcloudUser. CreatedAt() turns the raw created-at text into a UTC Calendar and caches it in
 * createdAtBuffer. Each read clears that cache, so it always follows the latest read. TrackAge
 * builds on CreatedAt(), and the nested comparator orders tracks by the raw created-at text.
 */
package com.oblanex.Soundcloud;

import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.TimeZone;

import libs.oblanex.Parsers.ParserElement;

/**
 * Track meta 
 */
public class SoundcloudTrack {

	/**
	 * Child element names passed to childNamed, one per field below; the separator constants,
	 * EMPTY and TRUE mixed in among them are parsing literals, not element names.
	 */
	private static final String ARTWORK_URL = "artwork-url";
	private static final String ATTACHMENTS_URI = "attachments-uri";
	private static final String BPM = "bpm";
	private static final String COMMENTABLE = "commentable";
	private static final String COMMENT_COUNT = "comment-count";
	private static final String CREATED_AT = "created-at";
	private static final String DESCRIPTION = "description";
	private static final String DOWNLOADABLE = "downloadable";
	private static final String DOWNLOAD_COUNT = "download-count";
	private static final String DURATION = "duration";
	private static final String EMBEDDABLE = "embeddable";
	private static final String EMBEDDABLE_BY = "embeddable-by";
	private static final String FAVORITINGS_COUNT = "favoritings-count";
	private static final String GENRE = "genre";
	private static final String ID = "id";
	private static final String ISRC = "isrc";
	private static final String KEY_SIGNATURE = "key-signature";
	private static final String KIND = "kind";
	private static final String LABEL_NAME = "label-name";
	private static final String LICENSE = "license";
	private static final String ORIGINAL_CONTENT_SIZE = "original-content-size";
	private static final String ORIGINAL_FORMAT = "original-format";
	private static final String PERMALINK = "permalink";
	private static final String PERMALINK_URL = "permalink-url";
	private static final String PLAYBACK_COUNT = "playback-count";
	private static final String PURCHASE_TITLE = "purchase-title";
	private static final String PURCHASE_URL = "purchase-url";
	/**
	 * Separators for splitting the created-at text: DATE_TIME_SEPARATOR splits date from time,
	 * DATE_SEPARATOR and TIME_SEPARATOR split their parts, and TIME_ZONE_MARKER is cut off the
	 * end.
	 */
	private static final String TIME_SEPARATOR = ":";
	private static final String DATE_SEPARATOR = "-";
	private static final String RELEASE = "release";
	private static final String RELEASE_DAY = "release-day";
	private static final String RELEASE_MONTH = "release-month";
	private static final String RELEASE_YEAR = "release-year";
	private static final String SHARING = "sharing";
	private static final String STATE = "state";
	private static final String STREAMABLE = "streamable";
	private static final String STREAM_URL = "stream-url";
	private static final String EMPTY = "";
	private static final String DATE_TIME_SEPARATOR = "T";
	private static final String TAG_LIST = "tag-list";
	private static final String TITLE = "title";
	private static final String TRACK = "track";
	private static final String TRACK_TYPE = "track-type";
	private static final String TRUE = "true";
	private static final String URI = "uri";
	private static final String USER = "user";
	private static final String USER_ID = "user-id";
	private static final String VIDEO_URL = "video-url";
	private static final String WAVEFORM_URL = "waveform-url";
	private static final String TIME_ZONE_MARKER = "Z";

	/**
	 * Cache for CreatedAt(): null means not yet parsed, and ReadFromUserRootElement resets it so
	 * the next call reparses the new text.
	 */
	private Calendar createdAtBuffer = null;

	/**
	 * Compares the raw CreatedAt strings, not parsed calendars; for the fixed-width
	 * YYYY-MM-DDTHH:MM:SSZ form, character order equals time order because each field sits at the
	 * same position, larger units first.
	 */
	public static class SoundcloudTrackComparator implements Comparator<SoundcloudTrack> {
		/**
		 * When false the sort is oldest first; when true the result is negated, so the track with
		 * the later created-at text sorts first.
		 */
		public boolean NewestOnTop = false;
		@Override
		public int compare(SoundcloudTrack sortKey1,
				SoundcloudTrack sortKey2) {
			// For texts differing only in hour, "...T09..." against "...T10..." gives a negative
			// number; with NewestOnTop it becomes positive and the later track comes first.
			return NewestOnTop? sortKey1.CreatedAt.compareTo(sortKey2.CreatedAt)*(-1): sortKey1.CreatedAt.compareTo(sortKey2.CreatedAt); 
		}
	}

	public String OriginalFormat = EMPTY;

	public String License = EMPTY;

	public String Uri = EMPTY;

	/**
	 * Created here so the user element is read into this object in place; the reader never
	 * replaces it.
	 */
	public SoundcloudUser User = new SoundcloudUser();

	public String Permalink = EMPTY;

	public String PermalinkUrl = EMPTY;

	public String Kind = EMPTY;

	public String Id = EMPTY;

	/**
	 * Raw created-at text as read; the comparator compares it directly and CreatedAt() parses it.
	 */
	public String CreatedAt = EMPTY;

	public String UserId = EMPTY;

	/**
	 * Parsed with Integer.parseInt; text that is not a plain decimal int leaves the earlier value,
	 * 0 on a new object.
	 */
	public int Duration = 0;

	public boolean Commentable = false;

	public String State = EMPTY;

	public int OriginalContentSize = 0;

	public String Sharing = EMPTY;

	public String TagList = EMPTY;

	public boolean Streamable = false;

	public boolean Embeddable = false;

	public String EmbeddableBy = EMPTY;

	public boolean Downloadable = false;

	public String PurchaseUrl = EMPTY;

	public String PurchaseTitle = EMPTY;

	public String Genre = EMPTY;

	public String Title = EMPTY;

	public String Description = EMPTY;

	public String LabelName = EMPTY;

	public String Release = EMPTY;

	public String TrackType = EMPTY;

	public String KeySignature = EMPTY;

	public String Isrc = EMPTY;

	public String VideoUrl = EMPTY;

	public String Bpm = EMPTY;

	public String ReleaseYear = EMPTY;

	public String ReleaseMonth = EMPTY;

	public String ReleaseDay = EMPTY;

	public String ArtworkUrl = EMPTY;

	public String WaveformUrl = EMPTY;

	public String StreamUrl = EMPTY;

	public int PlaybackCount = 0;

	public int DownloadCount = 0;

	public int FavoritingsCount = 0;

	public int CommentCount = 0;

	public String AttachmentsUri = EMPTY;

	/**
	 * Should always be called on String.Equal(element.name,
	 * SoundcloudTrack.TRACK)
	 */
	public void ReadFromUserRootElement(ParserElement Root) {
		// Cleared first, even when Root turns out not to be a track, so CreatedAt() never returns
		// a calendar parsed from older text.
		createdAtBuffer = null;
		// If name() throws, reqRoot stays EMPTY, which never equals TRACK, so the whole read is
		// skipped and all fields keep their values.
		String reqRoot = EMPTY;
		try {
			reqRoot = Root.name();
		} catch (Throwable e) {

		}
		if (TRACK.equals(reqRoot)) {
			// Each field has its own try block, so one missing or malformed child skips only that
			// field; a skipped field is not reset and keeps its earlier value.
			try {
				ParserElement sub = Root.childNamed(ORIGINAL_FORMAT);
				OriginalFormat = sub.text();
				// A null from text() becomes EMPTY, so this reader does not leave a String field
				// null.
				if (OriginalFormat == null) {
					OriginalFormat = EMPTY;
				}
			} catch (Throwable e) {
			}
			try {
				ParserElement sub = Root.childNamed(LICENSE);
				License = sub.text();
				if (License == null) {
					License = EMPTY;
				}
			} catch (Throwable e) {
			}
			try {
				ParserElement sub = Root.childNamed(URI);
				Uri = sub.text();
				if (Uri == null) {
					Uri = EMPTY;
				}
			} catch (Throwable e) {
			}
			try {
				ParserElement sub = Root.childNamed(USER);
				// The only lookup with an explicit null test; SoundcloudUser checks the element's
				// name again before reading it.
				if (sub != null) {
					User.ReadFromUserRootElement(sub);
				}
			} catch (Throwable e) {
			}
			try {
				ParserElement sub = Root.childNamed(PERMALINK);
				Permalink = sub.text();
				if (Permalink == null) {
					Permalink = EMPTY;
				}
			} catch (Throwable e) {
			}
			try {
				ParserElement sub = Root.childNamed(PERMALINK_URL);
				PermalinkUrl = sub.text();
				if (PermalinkUrl == null) {
					PermalinkUrl = EMPTY;
				}
			} catch (Throwable e) {
			}
			try {
				ParserElement sub = Root.childNamed(KIND);
				Kind = sub.text();
				if (Kind == null) {
					Kind = EMPTY;
				}
			} catch (Throwable e) {
			}
			try {
				ParserElement sub = Root.childNamed(ID);
				Id = sub.text();
				if (Id == null) {
					Id = EMPTY;
				}
			} catch (Throwable e) {
			}
			try {
				ParserElement sub = Root.childNamed(CREATED_AT);
				CreatedAt = sub.text();
				if (CreatedAt == null) {
					CreatedAt = EMPTY;
				}
			} catch (Throwable e) {
			}
			try {
				ParserElement sub = Root.childNamed(USER_ID);
				UserId = sub.text();
				if (UserId == null) {
					UserId = EMPTY;
				}
			} catch (Throwable e) {
			}
			try {
				ParserElement sub = Root.childNamed(DURATION);
				Duration = Integer.parseInt(sub.text());
			} catch (Throwable e) {
			}
			try {
				// Only the exact lower-case text "true" gives true; "TRUE" or null text gives
				// false, while an exception from the lookup leaves the previous value.
				Commentable = TRUE.equals(Root.childNamed(COMMENTABLE).text());
			} catch (Throwable e) {
			}
			try {
				ParserElement sub = Root.childNamed(STATE);
				State = sub.text();
				if (State == null) {
					State = EMPTY;
				}
			} catch (Throwable e) {
			}
			try {
				// A value beyond int range, such as 3000000000, makes parseInt throw and is
				// skipped like non-numeric text.
				ParserElement sub = Root.childNamed(ORIGINAL_CONTENT_SIZE);
				OriginalContentSize = Integer.parseInt(sub.text());
			} catch (Throwable e) {
			}
			try {
				ParserElement sub = Root.childNamed(SHARING);
				Sharing = sub.text();
				if (Sharing == null) {
					Sharing = EMPTY;
				}
			} catch (Throwable e) {
			}
			try {
				ParserElement sub = Root.childNamed(TAG_LIST);
				TagList = sub.text();
				if (TagList == null) {
					TagList = EMPTY;
				}
			} catch (Throwable e) {
			}
			try {
				Streamable = TRUE.equals(Root.childNamed(STREAMABLE).text());
			} catch (Throwable e) {
			}
			try {
				Embeddable = TRUE.equals(Root.childNamed(EMBEDDABLE).text());
			} catch (Throwable e) {
			}
			try {
				ParserElement sub = Root.childNamed(EMBEDDABLE_BY);
				EmbeddableBy = sub.text();
				if (EmbeddableBy == null) {
					EmbeddableBy = EMPTY;
				}
			} catch (Throwable e) {
			}
			try {
				Downloadable = TRUE.equals(Root.childNamed(DOWNLOADABLE).text());
			} catch (Throwable e) {
			}
			try {
				ParserElement sub = Root.childNamed(PURCHASE_URL);
				PurchaseUrl = sub.text();
				if (PurchaseUrl == null) {
					PurchaseUrl = EMPTY;
				}
			} catch (Throwable e) {
			}
			try {
				ParserElement sub = Root.childNamed(PURCHASE_TITLE);
				PurchaseTitle = sub.text();
				if (PurchaseTitle == null) {
					PurchaseTitle = EMPTY;
				}
			} catch (Throwable e) {
			}
			try {
				ParserElement sub = Root.childNamed(GENRE);
				Genre = sub.text();
				if (Genre == null) {
					Genre = EMPTY;
				}
			} catch (Throwable e) {
			}
			try {
				ParserElement sub = Root.childNamed(TITLE);
				Title = sub.text();
				if (Title == null) {
					Title = EMPTY;
				}
			} catch (Throwable e) {
			}
			try {
				ParserElement sub = Root.childNamed(DESCRIPTION);
				Description = sub.text();
				if (Description == null) {
					Description = EMPTY;
				}
			} catch (Throwable e) {
			}
			try {
				ParserElement sub = Root.childNamed(LABEL_NAME);
				LabelName = sub.text();
				if (LabelName == null) {
					LabelName = EMPTY;
				}
			} catch (Throwable e) {
			}
			try {
				ParserElement sub = Root.childNamed(RELEASE);
				Release = sub.text();
				if (Release == null) {
					Release = EMPTY;
				}
			} catch (Throwable e) {
			}
			try {
				ParserElement sub = Root.childNamed(TRACK_TYPE);
				TrackType = sub.text();
				if (TrackType == null) {
					TrackType = EMPTY;
				}
			} catch (Throwable e) {
			}
			try {
				ParserElement sub = Root.childNamed(KEY_SIGNATURE);
				KeySignature = sub.text();
				if (KeySignature == null) {
					KeySignature = EMPTY;
				}
			} catch (Throwable e) {
			}
			try {
				ParserElement sub = Root.childNamed(ISRC);
				Isrc = sub.text();
				if (Isrc == null) {
					Isrc = EMPTY;
				}
			} catch (Throwable e) {
			}
			try {
				ParserElement sub = Root.childNamed(VIDEO_URL);
				VideoUrl = sub.text();
				if (VideoUrl == null) {
					VideoUrl = EMPTY;
				}
			} catch (Throwable e) {
			}
			try {
				ParserElement sub = Root.childNamed(BPM);
				Bpm = sub.text();
				if (Bpm == null) {
					Bpm = EMPTY;
				}
			} catch (Throwable e) {
			}
			try {
				ParserElement sub = Root.childNamed(RELEASE_YEAR);
				ReleaseYear = sub.text();
				if (ReleaseYear == null) {
					ReleaseYear = EMPTY;
				}
			} catch (Throwable e) {
			}
			try {
				ParserElement sub = Root.childNamed(RELEASE_MONTH);
				ReleaseMonth = sub.text();
				if (ReleaseMonth == null) {
					ReleaseMonth = EMPTY;
				}
			} catch (Throwable e) {
			}
			try {
				ParserElement sub = Root.childNamed(RELEASE_DAY);
				ReleaseDay = sub.text();
				if (ReleaseDay == null) {
					ReleaseDay = EMPTY;
				}
			} catch (Throwable e) {
			}
			try {
				ParserElement sub = Root.childNamed(ARTWORK_URL);
				ArtworkUrl = sub.text();
				if (ArtworkUrl == null) {
					ArtworkUrl = EMPTY;
				}
			} catch (Throwable e) {
			}
			try {
				ParserElement sub = Root.childNamed(WAVEFORM_URL);
				WaveformUrl = sub.text();
				if (WaveformUrl == null) {
					WaveformUrl = EMPTY;
				}
			} catch (Throwable e) {
			}
			try {
				ParserElement sub = Root.childNamed(STREAM_URL);
				StreamUrl = sub.text();
				if (StreamUrl == null) {
					StreamUrl = EMPTY;
				}
			} catch (Throwable e) {
			}
			try {
				ParserElement sub = Root.childNamed(PLAYBACK_COUNT);
				PlaybackCount = Integer.parseInt(sub.text());
			} catch (Throwable e) {
			}
			try {
				ParserElement sub = Root.childNamed(DOWNLOAD_COUNT);
				DownloadCount = Integer.parseInt(sub.text());
			} catch (Throwable e) {
			}
			try {
				ParserElement sub = Root.childNamed(FAVORITINGS_COUNT);
				FavoritingsCount = Integer.parseInt(sub.text());
			} catch (Throwable e) {
			}
			try {
				ParserElement sub = Root.childNamed(COMMENT_COUNT);
				CommentCount = Integer.parseInt(sub.text());
			} catch (Throwable e) {
			}
			try {
				ParserElement sub = Root.childNamed(ATTACHMENTS_URI);
				AttachmentsUri = sub.text();
				if (AttachmentsUri == null) {
					AttachmentsUri = EMPTY;
				}
			} catch (Throwable e) {
			}
		}
	}

	/**
	 * 
	 * Returns the creation date and time of this track object, parsed once
	 * and cached
	 */
	public Calendar CreatedAt() {
		Calendar returnValue = null;
		// The cached object itself is returned each time, so a caller changing it changes what
		// later calls and TrackAge see.
		if (createdAtBuffer != null) {
			returnValue = createdAtBuffer;
		} else {
			// Stored before parsing, so if parsing fails this calendar, still holding the current
			// instant, is cached from then on. Its UTC zone makes the parsed hours read as UTC,
			// matching the trailing Z.
			createdAtBuffer = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

			// CreatedAt: YYYY-MM-DDTHH:MM:SSZ
			int year = 0;
			int month = 0;
			int day = 0;

			int hour = 0;
			int minute = 0;
			int second = 0;
			try {
				// Text without a T, including the empty default, splits to one element, so
				// parts[1] throws and the outer catch skips set entirely.
				String[] parts = CreatedAt.split(DATE_TIME_SEPARATOR);
				String datePart = parts[0];
				// Everything from the first Z on is dropped, so "05:06:07Z" becomes "05:06:07";
				// text without a Z is kept whole.
				String timePart = parts[1].split(TIME_ZONE_MARKER)[0];
				parts = datePart.split(DATE_SEPARATOR);
				// Each component has its own catch, so a missing or non-numeric piece stays 0
				// while the others are still set; the lenient Calendar then rolls a 0 day back to
				// the last day of the previous month.
				try {
					year = Integer.parseInt(parts[0]);
				} catch (Throwable e) {

				}
				try {
					month = Integer.parseInt(parts[1]);
				} catch (Throwable e) {

				}
				try {
					day = Integer.parseInt(parts[2]);
				} catch (Throwable e) {

				}
				parts = timePart.split(TIME_SEPARATOR);
				try {
					hour = Integer.parseInt(parts[0]);
				} catch (Throwable e) {

				}
				try {
					minute = Integer.parseInt(parts[1]);
				} catch (Throwable e) {

				}
				try {
					second = Integer.parseInt(parts[2]);
				} catch (Throwable e) {

				}
				// The parsed month is one-based and Calendar months are zero-based, so one is
				// subtracted. Milliseconds are not set here and keep the value from getInstance().
				createdAtBuffer.set(year, month - 1, day, hour, minute, second);
			} catch (Throwable e) {
			}
			returnValue = createdAtBuffer;
		}
		return returnValue;
	}

	/**
	 * 
	 * Returns the total number of miliseconds the track has been on soundcloud
	 * for.
	 */
	public long TrackAge() {
		long TrackAge = 0;
		// Set from now's local fields in the default time zone, this calendar names the same
		// instant as now to the second, so getTimeInMillis is comparable with the UTC calendar
		// from CreatedAt().
		Calendar trackTime = Calendar.getInstance();
		Date now = new Date();
		// Date.getYear() counts from 1900 and getMonth() from zero, which matches the zero-based
		// month CreatedAt() sets, so the two calendars stay comparable.
		trackTime.set(now.getYear() + 1900, now.getMonth(), now.getDate(),
				now.getHours(), now.getMinutes(), now.getSeconds());
		try {
			long utcTime = trackTime.getTimeInMillis();
			// The absolute value keeps the age non-negative even if the created-at time lies after
			// now; a track created two hours ago gives about 7200000.
			TrackAge = Math.abs(utcTime - CreatedAt().getTimeInMillis());
		} catch (Throwable e) {

		}
		return TrackAge;
	}
}
