/*
 * Writes text to a file in a folder that does not exist yet, then reads it back through a
 * write-then-read chain started from a hand-built head runnable.
 */
package libs.oblanex.ChainRunnables;

import static org.junit.Assert.assertEquals;

import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileWriteReadTest {

	@Test
	public void writtenTextReadsBackFromANewFolder() {
		// The "neu" folder is new under the app's files directory, so the write has to create it
		// before the file.
		String path = new File(RuntimeEnvironment.getApplication().getFilesDir(), "neu/notiz.txt").getPath();
		ChainRunnable text = new ChainRunnable();
		text.Result = "Erste Zeile";
		// The head is a bare ChainRunnable given a result and a success flag by hand, as a
		// finished step would leave them.
		text.Success = true;
		CRWriteFile write = new CRWriteFile(path);
		CRReadFile read = new CRReadFile(path);
		text.addNextRunnable(write);
		write.addNextRunnable(read);
		text.run();
		assertEquals("Erste Zeile", new String((byte[]) read.Result));
	}
}
