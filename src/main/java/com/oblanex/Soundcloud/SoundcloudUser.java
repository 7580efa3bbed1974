/*
 * Holds one user profile as public fields and fills them from a parsed "user" element, which
 * SoundcloudTrack hands over for a track's owner. ReadFromUserRootElement reads each named child
 * into its field in a separate try block. It keeps text as String, parses counts with
 * Integer.parseInt and tests Online against "true"; a failing child leaves only its own field
 * unchanged.
 */
package com.oblanex.Soundcloud;

import java.util.ArrayList;

import libs.oblanex.Parsers.ParserElement;

/**
 * Stores the data about a user profile.
 */
public class SoundcloudUser {

	/**
	 * Child element names passed to childNamed; WEBSITE fills WebsiteUrl and
	 * PUBLIC_FAVORITES_COUNT fills PublicFavouritesCount.
	 */
	private static final String AVATAR_URL = "avatar-url";
	private static final String CITY = "city";
	private static final String COUNTRY = "country";
	private static final String DESCRIPTION = "description";
	private static final String FOLLOWERS_COUNT = "followers-count";
	private static final String FOLLOWINGS_COUNT = "followings-count";
	private static final String FULL_NAME = "full-name";
	private static final String ID = "id";
	private static final String KIND = "kind";
	private static final String ONLINE = "online";
	private static final String PERMALINK = "permalink";
	private static final String PERMALINK_URL = "permalink-url";
	private static final String PLAYLIST_COUNT = "playlist-count";
	private static final String PUBLIC_FAVORITES_COUNT = "public-favorites-count";
	private static final String EMPTY = "";
	private static final String TRACK_COUNT = "track-count";
	private static final String TRUE = "true";
	private static final String URI = "uri";
	private static final String USER = "user";
	private static final String USERNAME = "username";
	private static final String WEBSITE = "website";
	private static final String WEBSITE_TITLE = "website-title";

	/**
	 * User link
	 */
	public String WebsiteUrl = EMPTY;
	/**
	 * Link title
	 */
	public String WebsiteTitle = EMPTY;
	/**
	 * Identifier for the user
	 */
	public String Id = EMPTY;

	public String Kind = EMPTY;

	public String Permalink = EMPTY;

	public String Username = EMPTY;

	public String Uri = EMPTY;

	public String PermalinkUrl = EMPTY;

	public String AvatarUrl = EMPTY;

	public String Country = EMPTY;

	public String FullName = EMPTY;

	public String Description = EMPTY;

	public String City = EMPTY;

	public int TrackCount = 0;

	public int PlaylistCount = 0;

	/**
	 * True only for the exact child text "true".
	 */
	public boolean Online = false;
	/**
	 * Counts parsed with Integer.parseInt; non-numeric or out-of-int-range text leaves the
	 * previous value, 0 on a new object.
	 */
	public int PublicFavouritesCount = 0;
	public int FollowersCount = 0;
	public int FollowingsCount = 0;

	/**
	 * Starts empty and is not filled by ReadFromUserRootElement.
	 */
	public ArrayList<SoundcloudSubscription> Subscriptions = new ArrayList<SoundcloudSubscription>();
	/**
	 * Should always be called on String.Equal(element.name,
	 * SoundcloudUser.USER)
	 */
	public void ReadFromUserRootElement(ParserElement UserRoot) {
		// Stays empty if name() throws, so the USER check fails and no field is read.
		String reqRoot = "";
		try {
			reqRoot = UserRoot.name();
		} catch (Throwable e) {

		}
		// Only an element named exactly "user" is read; any other, such as a track element, leaves
		// every field as it was.
		if (USER.equals(reqRoot)) {
			// Fields are not reset first, so reusing one object for a second user keeps the first
			// user's value wherever an element is missing or fails to parse.
			try {
				ParserElement sub = UserRoot.childNamed(ID);
				Id = sub.text();
				// Null text is stored as EMPTY, so the String fields read here stay non-null.
				if (Id == null) {
					Id = EMPTY;
				}
			} catch (Throwable e) {

			}
			try {
				ParserElement sub = UserRoot.childNamed(KIND);
				Kind = sub.text();
				if (Kind == null) {
					Kind = EMPTY;
				}
			} catch (Throwable e) {

			}
			try {
				ParserElement sub = UserRoot.childNamed(PERMALINK);
				Permalink = sub.text();
				if (Permalink == null) {
					Permalink = EMPTY;
				}
			} catch (Throwable e) {

			}
			try {
				ParserElement sub = UserRoot.childNamed(USERNAME);
				Username = sub.text();
				if (Username == null) {
					Username = EMPTY;
				}
			} catch (Throwable e) {

			}
			try {
				ParserElement sub = UserRoot.childNamed(URI);
				Uri = sub.text();
				if (Uri == null) {
					Uri = EMPTY;
				}
			} catch (Throwable e) {

			}
			try {
				ParserElement sub = UserRoot.childNamed(PERMALINK_URL);
				PermalinkUrl = sub.text();
				if (PermalinkUrl == null) {
					PermalinkUrl = EMPTY;
				}
			} catch (Throwable e) {

			}
			try {
				ParserElement sub = UserRoot.childNamed(AVATAR_URL);
				AvatarUrl = sub.text();
				if (AvatarUrl == null) {
					AvatarUrl = EMPTY;
				}
			} catch (Throwable e) {

			}
			try {
				ParserElement sub = UserRoot.childNamed(COUNTRY);
				Country = sub.text();
				if (Country == null) {
					Country = EMPTY;
				}
			} catch (Throwable e) {

			}
			try {
				ParserElement sub = UserRoot.childNamed(FULL_NAME);
				FullName = sub.text();
				if (FullName == null) {
					FullName = EMPTY;
				}
			} catch (Throwable e) {

			}
			try {
				ParserElement sub = UserRoot.childNamed(DESCRIPTION);
				Description = sub.text();
				if (Description == null) {
					Description = EMPTY;
				}
			} catch (Throwable e) {

			}
			try {
				ParserElement sub = UserRoot.childNamed(CITY);
				City = sub.text();
				if (City == null) {
					City = EMPTY;
				}
			} catch (Throwable e) {

			}
			try {
				ParserElement sub = UserRoot.childNamed(WEBSITE);
				WebsiteUrl = sub.text();
				if (WebsiteUrl == null) {
					WebsiteUrl = EMPTY;
				}
			} catch (Throwable e) {

			}
			try {
				ParserElement sub = UserRoot.childNamed(WEBSITE_TITLE);
				WebsiteTitle = sub.text();
				if (WebsiteTitle == null) {
					WebsiteTitle = EMPTY;
				}
			} catch (Throwable e) {

			}
			try {
				// Case-sensitive: "True" or null text gives false, while an exception from the
				// lookup keeps the old value.
				Online = TRUE.equals(UserRoot.childNamed(ONLINE).text());
			} catch (Throwable e) {

			}
			try {
				ParserElement sub = UserRoot.childNamed(TRACK_COUNT);
				// "42" gives 42, while "" or "4.2" throws NumberFormatException and TrackCount is
				// left as it was.
				TrackCount = Integer.parseInt(sub.text());
			} catch (Throwable e) {

			}
			try {
				ParserElement sub = UserRoot.childNamed(PLAYLIST_COUNT);
				PlaylistCount = Integer.parseInt(sub.text());
			} catch (Throwable e) {

			}
			try {
				ParserElement sub = UserRoot.childNamed(PUBLIC_FAVORITES_COUNT);
				PublicFavouritesCount = Integer.parseInt(sub.text());
			} catch (Throwable e) {

			}
			try {
				ParserElement sub = UserRoot.childNamed(FOLLOWERS_COUNT);
				FollowersCount = Integer.parseInt(sub.text());
			} catch (Throwable e) {

			}
			try {
				ParserElement sub = UserRoot.childNamed(FOLLOWINGS_COUNT);
				FollowingsCount = Integer.parseInt(sub.text());
			} catch (Throwable e) {

			}
		}
	}
}
