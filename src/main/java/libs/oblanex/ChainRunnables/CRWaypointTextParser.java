/*
 * Extracts the text that follows a sequence of marker strings and comes before a final end marker.
 * The input is given up front or taken, as a String or bytes, from the previous runnable's Result
 * or this one's. The extracted text becomes Result, and End holds the index where the end marker
 * starts.
 */
package libs.oblanex.ChainRunnables;

public class CRWaypointTextParser extends ChainRunnable {
	private String input;
	public int End = 0;
	private final String[] waypointsl;


	public CRWaypointTextParser(String[] Waypoints) {
		waypointsl = Waypoints;
		input = null;
	}

	public CRWaypointTextParser(String[] Waypoints, String InputString) {
		waypointsl = Waypoints;
		input = InputString;
	}

	@Override
	public void run() {

		try {
			if (input == null)
				try {
					input = (String) PreviousRunnable.Result;
				} catch (Throwable t) {
					try {
						input = new String((byte[]) PreviousRunnable.Result);
					} catch (Throwable t2) {
						try {
							input = (String) Result;
						} catch (Throwable t3) {
							try {
								input = new String((byte[]) Result);
							} catch (Throwable t4) { }
						}
					}
				}

			if (input != null) {
				int start = 0;
				int end = 0;
				int wp = 0;
				// This is the index of the last start marker, since the final array element is the
				// end marker. With markers {"<a>","<b>","</b>"} it is 1, and input
				// "x<a>y<b>42</b>" yields Result "42" and End 10.
				int foundWaypoint = waypointsl.length - 2;
				boolean goOn = true;

				// Both branches below set goOn to false, so this loop body runs at most once.
				while (goOn && start < input.length() - 1 && start >= 0) {
					wp = 0;
					// The markers must appear in order, each searched for after the end of the one
					// before.
					start = input.indexOf(waypointsl[wp], start);

					while (start >= 0
							&& start < input.length() - 1
							&& wp < foundWaypoint
					      )
					{
						start += waypointsl[wp].length();
						wp++;
						start =input.indexOf(waypointsl[wp], start);

					}

					// A missing marker, or one found on the last character of the input, ends the
					// search without setting Success.
					if (wp != foundWaypoint
							|| start <= -1
							|| start >= input.length() - 1)
						goOn = false;
					else {
						start = start + waypointsl[wp].length();
						end = input.indexOf(waypointsl[wp + 1], start);
						// The first match is the result. A missing end marker throws and stops parsing.
						Result = input.substring(start, end);
						End = end;
						Success = true;
						goOn = false;
					}
			}
		}
		} catch(Throwable t) { t.printStackTrace(); }

		super.run();

	} // run
}
