package unnamed;

/**
 * One recorded move of a ghost: the altitude lane (0-2) and the plane's position.
 */
public class GhostData 
{
	public int alt, x, y;
	
	public GhostData(int initAlt, int initX, int initY)
	{
		alt = initAlt;
		x = initX;
		y = initY;
	}
}
