/*
 * Stand-in for the aacdecoder library's MP3 player: no decoder, no sound. It reads the stream and
 * its ICY metadata exactly like the AACPlayer stand-in it extends.
 */
package com.spoledge.aacdecoder;

public class MP3Player extends AACPlayer {
}
