/*
 * Holds a name, a score string and a GhostData array; the empty constructor leaves all three null.
 */
package unnamed;

public class Ghost {
	public String name;
    public String score;
    public GhostData[] data;	
	
	public Ghost(String initName, String initScore, GhostData[] initData)
	{
		name = initName;
		score = initScore;
		data = initData;
	}
	
	public Ghost() {
	}

}
