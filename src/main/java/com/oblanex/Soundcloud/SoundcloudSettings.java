/*
 * Holds the API client credentials and builds request URLs from them. Each new instance also
 * publishes itself through a static field.
 */
package com.oblanex.Soundcloud;

public class SoundcloudSettings
{
	private static final String HTTP_API_SOUNDCLOUD_COM = "http://api.soundcloud.com";

	public static final String SoundcloudBaseUrl = HTTP_API_SOUNDCLOUD_COM;

	private static final String CLIENT_ID = "?client_id=";

	private static final String USERS = "/users/";
	private static final String PLAYLISTS_CLIENT_ID = "/playlists?client_id=";

	private static final String STRING = "";

	public static SoundcloudSettings sharedSettings = null;

	public String ClientId = STRING;
	public String ClientSecret = STRING;

	public SoundcloudSettings()
	{

		// Each constructor call overwrites sharedSettings, so the most recently created instance
		// is the shared one.
		sharedSettings = this;

	}

	public String clientIdString()
	{
		return CLIENT_ID + ClientId;
	}

	/**
	 * Username is concatenated as is; for example, "abc" with ClientId "xyz" appends
	 * "/users/abc?client_id=xyz" to the base URL.
	 */
	public String UserUrl(String Username)
	{
		return
			SoundcloudBaseUrl
			+ USERS
			+ Username
			+ CLIENT_ID + ClientId;
	}
	
	public String PlaylistsUrl(String UserId)
	{
		return
			SoundcloudBaseUrl
			+ USERS
			+ UserId
			+ PLAYLISTS_CLIENT_ID + ClientId;
	}
}
