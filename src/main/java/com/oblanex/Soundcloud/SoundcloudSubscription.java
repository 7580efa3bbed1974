/*
 * Declares a class with no fields or methods of its own.
 */
package com.oblanex.Soundcloud;

public class SoundcloudSubscription
{
}
