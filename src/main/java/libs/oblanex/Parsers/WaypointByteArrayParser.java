package libs.oblanex.Parsers;

/**
 * Finds the bytes that lie between the last two waypoint patterns, after locating every earlier
 * waypoint in order.
 */
public class WaypointByteArrayParser {

	private byte[] dataToParse = null;
	private int dataLength = -1;

	public byte[][] waypoints = null;

	public int searchStartOffset = 0;

	public int foundOffsetStart = -1;
	public int foundOffsetEnd = -1;

	public int foundLength = -1;

	public boolean search(){
		boolean found = false;
		if (dataToParse != null){
			
			// Needs at least two waypoints. The last one only marks where the result ends.
			int foundWaypoint = waypoints.length - 2;
			
			if (searchStartOffset < 0 || searchStartOffset >= (dataLength - 1))
				return found;

			int wpCount = 0;
			
			// Each waypoint is searched after the end of the previous match. A failed lookup leaves
			// searchStartOffset at -1, and later calls then return false.
			searchStartOffset = getIndexOf(waypoints[wpCount], searchStartOffset);
			
			while (searchStartOffset >= 0 && searchStartOffset < (dataLength - 1) && wpCount < foundWaypoint){
				searchStartOffset += waypoints[wpCount].length;
				searchStartOffset = getIndexOf(waypoints[++wpCount], searchStartOffset);
			}

			if (wpCount == foundWaypoint)
				if (searchStartOffset > -1 && searchStartOffset < (dataLength - 1)){
					// Example: in "a<b>XY</b>" with waypoints "<b>" and "</b>", the start is
					// 1+3=4, the end is 6-1=5 and the length is 2. A missing end marker gives an
					// end of -2.
					foundOffsetStart = searchStartOffset + waypoints[wpCount].length;
					foundOffsetEnd = getIndexOf(waypoints[++wpCount], foundOffsetStart) - 1;
					foundLength = foundOffsetEnd - foundOffsetStart + 1;
					if (foundOffsetStart > -1 && foundOffsetEnd > -1)
						found = true;
				}
			
		}
		return found;
	}

	/**
	 * Returns the start index of the first match at or after index, or -1 if there is none. An
	 * empty pattern matches at index.
	 */
	private int getIndexOf(byte[] searchFor, int index){
		int i, ii, iii, ret = -1, searchInLength = dataLength;
		boolean found;
		
		for (i = index; i < searchInLength; i++){
			
			found = true;
			iii = i;

			for (ii = 0, iii = i; found; ++ii, ++iii){
				try {
					found = dataToParse[iii] == searchFor[ii] ? true : false;
				} catch (Throwable e) {
					// Running past the pattern counts as a match, running past the data does not,
					// and iii is rewound to the match start.
					found = ii >= searchFor.length;
					iii = iii - ii;
					break;
				}
			}
			
			if (found){
				ret = iii;
				break;
			}
		}
		
		return ret;
	}

	public byte[] getDataToParse() {
		return dataToParse;
	}

	public void setDataToParse(byte[] dataToParse) {
		this.dataToParse = dataToParse;
		try {
			this.dataLength = dataToParse.length;
		} catch (Exception e) {
			this.dataLength = -1;
		}
	}

}
