/*
 * Records the player's moves as text and replays a recorded ghost from text in the same layout.
 * addMove appends entries to moveLog, printMoves returns it and resetGhost clears it. initGhost
 * parses "plane;type,x,y;type,x,y;..." into GhostData records, stores the plane in the sel session
 * and sets world, level and ghostWidth. getGhostMove then hands out the records in order, and
 * isDone tells when replay should stop. One shared instance is kept in the static field, set by
 * getInstance or by any constructor call.
 */
package unnamed;

import com.priberex.SessionManager;
import com.priberex.utils.StringUtil;

public class MoveRecorder 
{
	public  int currentIndex = 0;
	public  int numGhosts = 0;
	public   String moveLog = "";
	public  int dataIndex = 0;
	
	public static MoveRecorder instance;	
	
	public static MoveRecorder getInstance()
	{
		if(instance==null)
		{
			instance = new MoveRecorder();			
			
		}
		return instance;
	}
	
	public MoveRecorder()
	{
		// Any construction replaces the shared instance.
		instance = this;
	}
	
	//Ghost positions and recorded moves
	 public int[] ghostXs;
	 public int[] ghostYs;
	 public GhostData[] ghostData;
	 public Ghost ghost;
	 
	 public void initGhost(String data)
	 {
		 currentIndex = 0;
		 // Read ghost data and process it
		 String plane = data.substring(0, data.indexOf(";"));
		 String rest = data.substring(data.indexOf(";")+1, data.length());
		 
		 System.out.println("plane = " + plane);
		 
		 SessionManager.getInstance().setIntSession("sel", Integer.parseInt(plane));
		 SessionManager.getInstance().setIntSession("world",1 );
		 SessionManager.getInstance().setIntSession("level", 1);
		 SessionManager.getInstance().setIntSession("ghostWidth",540 );

		 String[] moves = StringUtil.split(rest,";");
		 System.out.println("Vi har " + moves.length + "traces ");
		 
		 this.ghostXs = new int[moves.length];
		 this.ghostYs = new int[moves.length];
		 this.ghostData = new GhostData[moves.length];
		 
		 String[] splitData;
		 
		 ghost = new Ghost("","",ghostData);
		 System.out.println("Name = " + ghost.name + " and score = " + ghost.score);
		 
		 // The last piece of the split is never parsed, and its slot in the data array stays null.
		 for(int j = 0; j<moves.length-1; j++)
		 {
			 splitData = StringUtil.split(moves[j],",");
			 ghost.data[j] = new GhostData( Integer.parseInt(splitData[0]),  Integer.parseInt(splitData[1]),  Integer.parseInt(splitData[2]));
		 }
		 
		 dataIndex = 0;
		 
		 
	 }
	 
	  public void resetGhost()
	  {
	      moveLog = "";        
	  }
	  
	  
	  public int getGhostX()
	  {
	      return ghostXs[currentIndex];
	  }
	  
	  
	  public int getGhostY()
	  {
	      return ghostYs[currentIndex];
	  }
	  
	  /**
	   * Get the next ghost move
	   */
	  public GhostData getGhostMove()
	  { 
		  // Returns the record at dataIndex, then advances the index; a call past the end of the
		  // array throws.
		  return ghost.data[dataIndex++];
		  
	  }
	  
	  
	  public String getGhostName()
	  {
	      return this.ghost.name;
	  }
	  
	  public boolean getGhostDir()
	  {
	      return true; 
	  }
	  
	  public void setGhostDir(boolean left)
	  {
	  }
	  
	  
	  
	  /**
	   * Each call appends one entry; for example, addMove(1, 10, 20) adds "1,10,20;", the layout
	   * initGhost parses after its plane prefix.
	   */
	  public  void addMove(int type, int x, int y)
	  {
	      moveLog += type; 
	      moveLog += ",";
	      moveLog += x;
	      moveLog += ",";
	      moveLog += y;
	      
	      moveLog += ";";  
	  }
	  
	  public String printMoves()
	  {
	      System.out.println("str = " + moveLog);
	      return moveLog;
	  
	  }
	  
	  
	  public boolean isDone()
	  {  
		  System.out.println("ghost=" + dataIndex + " and data = " + ghost.data.length);
	      // Replay counts as done once dataIndex reaches length - 3; with 10 slots, that is after
	      // 7 moves are taken.
	      if(dataIndex < ghost.data.length-3) return false;
	      System.out.println("Now done!!");
	      return true;
	  }

}
