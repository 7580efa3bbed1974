/*
 * Parses a fetched playlist page for the current title and artist, pushes them to two TextViews
 * and reports changes through artistOrTitleChanged.
 */
package com.lanlevio.de;

import android.text.Html;
import android.widget.TextView;

import libs.oblanex.ChainRunnables.CRLoadShoutcastTitleAndArtist;

public class CRPlaylist extends CRLoadShoutcastTitleAndArtist 
{

	public CRPlaylist(String playerUrl, TextView artistTV, TextView titleTV) {
		super(playerUrl, artistTV, titleTV);
	}

	@Override
	protected void parseAndApplyText() 
	{
		try
		{
			// The title is the text after the first <br> up to the next newline, the artist the
			// text after the second; +4 skips the tag itself and Html.fromHtml decodes entities.
			int FirstBr = html.indexOf("<br>",0)+4;
			int FirstNL = html.indexOf("\n", FirstBr);
			try	{ parsedTitle = Html.fromHtml(html.substring(FirstBr, FirstNL)).toString(); } 
			catch (Throwable e){}
			
			int SecondBr = html.indexOf("<br>",FirstNL)+4;
			int SecondNL = html.indexOf("\n", SecondBr);
			try	{ parsedArtist = Html.fromHtml(html.substring(SecondBr, SecondNL)).toString(); } 
			catch (Throwable e){}
			
			if (Artist.equals(parsedArtist)==false || Title.equals(parsedTitle)==false)
			{
				Artist = parsedArtist;
				Title = parsedTitle; 
				artistOrTitleChanged(Artist, Title);
			}
			
			// Only the newest instance (myId equal to idCount) updates the views, with setText
			// posted onto the UI thread; an older one marks itself cancelled.
			if (myId==idCount)
			{
				try {
					ArtistTV.post(new Runnable() { @Override public void run() { ArtistTV.setText(parsedArtist); } } );
				} catch (Exception e) {}
				try {					
					TitleTV.post(new Runnable() { @Override public void run() { TitleTV.setText(parsedTitle); } } );
				} catch (Exception e) {}
			}
			else Cancel = true;
		}
		catch (Throwable e) {}
	}
}
