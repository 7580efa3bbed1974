package libs.oblanex.ChainRunnables;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * A ChainRunnable to read data from a file.
 * 
 */
public class CRReadFile extends ChainRunnable {
	
	// Constants and delcarations.

	private String _filePath = null;

	// Constructors. Just set data.

	public CRReadFile(String filePath) {
		_filePath = filePath;
	}

	@Override
	public void run() {

		// Cleared first so a failed open or read leaves Result null.
		Result = null;
		
		InputStream in = null;
		try {

			in = new FileInputStream(_filePath);

			byte[] bytes = new byte[8192];
            int n;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
            while ((n = in.read(bytes)) > -1) {
                baos.write(bytes, 0, n);
            }
            Result = baos.toByteArray();
            try
            {
            	baos.close();
            } catch (Throwable t) { }// Just continue
            
           	// toByteArray never returns null, so this is true once reading completes; an empty
           	// file gives an empty array.
           	Success = Result != null;
			
		} catch (Throwable t) { } // just continue

		try {
			in.close();
		} catch (Throwable e) { }// just continue

		super.run();
	}

}
