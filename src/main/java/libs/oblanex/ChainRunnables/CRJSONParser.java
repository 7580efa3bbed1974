package libs.oblanex.ChainRunnables;

public class CRJSONParser extends ChainRunnable {
	private String jsonString = null;
	public boolean isJSONArray = false;
	public boolean isJSONObject = false;
	
	public CRJSONParser() { }
	public CRJSONParser(String JSONString) { jsonString = JSONString; }
	public CRJSONParser(byte[] JSONBytes) {
		try {
			jsonString = new String(JSONBytes);
		} catch(Throwable T) { }
	}
	
	@Override
	public void run() {
		// Takes the JSON text from the constructor, the own result or the previous runnable
		// and parses it as a JSON Array and as a JSON Object.
		this.Success = false;
		do {
			try {
				// jsonString is kept across runs, so a later run reuses the first text found.
				if(jsonString == null) jsonString = (String)this.Result;
			} catch(Throwable T) { }
			try {
				if(jsonString == null) jsonString = new String((byte[])this.Result);
			} catch(Throwable T) { }
			try {
				if(jsonString == null) jsonString = (String)this.PreviousRunnable.Result();
			} catch(Throwable T) { }
			try {
				if(jsonString == null) jsonString = new String((byte[])this.PreviousRunnable.Result());
			} catch(Throwable T) { }
			if(jsonString == null) break;
			// Both parses are tried; text that is neither leaves Success false and Result
			// unchanged.
			try {
				org.json.JSONArray ja = new org.json.JSONArray(jsonString);
				// These flags are never reset by run().
				isJSONArray = true;
				this.Result = ja;
				this.Success = true;
			} catch(Throwable T) { }
			try {
				org.json.JSONObject jo = new org.json.JSONObject(jsonString);
				isJSONObject = true;
				this.Result = jo;
				this.Success = true;
			} catch(Throwable T) { }
		} while(false); // Break out from here.
		super.run();
	}
	
}
