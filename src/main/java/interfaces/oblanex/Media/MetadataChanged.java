/*
 * Callback interface through which implementers receive a changed metadata string.
 */
package interfaces.oblanex.Media;

public interface MetadataChanged
{
	public void AACPlayerChangedMetadata(String newMetadata);
}
