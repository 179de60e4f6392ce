package com.priberex;

import com.priberex.states.GenericState;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The screen every state draws on: it runs the current state at a steady frame rate and hands it
 * the keys.
 */
public class Engine extends Canvas implements Runnable 
{
	public final String MENU = "MainMenu", GAME = "Game", SHOP = "Shop", SENDSCORE = "SendScore",
			INSTRUCTIONS = "Instructions", SendSMS = "SendSMS", CHALLENGES = "Challenges";
	
	public Midlet midlet;
	public GenericState gs;
	public String gameState;
	// paused while a state covers another; loadGameVariables once it is uncovered
	public boolean paused, loadGameVariables;
	public int wrapWidth;
	
	private GenericState coveredState;
	private String coveredName;
	private boolean initDone;
	private boolean running = true;
	
	public Engine(Midlet initMidlet)
	{
		midlet = initMidlet;
		setFullScreenMode(true);
		wrapWidth = getWidth();
		newState("Init").init(null);
		changeState("Splash");
		new Thread(this).start();
	}
	
	public void run()
	{
		while(running)
		{
			synchronized(this)
			{
				if(initDone)
				{
					gs.handle();
				}
			}
			repaint();
			serviceRepaints();
			try
			{
				Thread.sleep(40);
			}
			catch(InterruptedException e)
			{
			}
		}
	}
	
	public void stop()
	{
		running = false;
	}
	
	protected synchronized void paint(Graphics g)
	{
		if(!initDone)
		{
			if(paused)
			{
				// the covered state draws once more, keeping what it must while paused
				coveredState.render(g);
			}
			gs.init(g);
			initDone = true;
		}
		gs.render(g);
	}
	
	protected synchronized void keyPressed(int keyCode)
	{
		if(initDone)
		{
			gs.handleKeys(keyCode);
		}
	}
	
	protected synchronized void keyReleased(int keyCode)
	{
		if(initDone)
		{
			gs.handleKeyReleased(keyCode);
		}
	}
	
	public synchronized void changeState(String name)
	{
		// a state still running its frame after it asked for a change: the first change stands
		if(gs!=null && !initDone) return;
		if(gs!=null)
		{
			gs.reset();
		}
		gs = newState(name);
		gameState = name;
		initDone = false;
	}
	
	/**
	 * Shows the named state over the current one, which stays as it is until removeState.
	 */
	public synchronized void addState(String name)
	{
		coveredState = gs;
		coveredName = gameState;
		paused = true;
		gs = newState(name);
		gameState = name;
		initDone = false;
	}
	
	public synchronized void removeState()
	{
		gs.reset();
		gs = coveredState;
		gameState = coveredName;
		coveredState = null;
		paused = false;
		loadGameVariables = true;
	}
	
	private GenericState newState(String name)
	{
		try
		{
			GenericState state = (GenericState)Class.forName("unnamed." + name).newInstance();
			state.ext = this;
			return state;
		}
		catch(Exception e)
		{
			throw new RuntimeException(e.toString());
		}
	}
	
	public boolean isFire(int keyCode)
	{
		return keyCode == KEY_NUM5 || getGameAction(keyCode) == FIRE;
	}
	
	public boolean isUp(int keyCode)
	{
		return keyCode == KEY_NUM2 || getGameAction(keyCode) == UP;
	}
	
	public boolean isDown(int keyCode)
	{
		return keyCode == KEY_NUM8 || getGameAction(keyCode) == DOWN;
	}
	
	public boolean isLeft(int keyCode)
	{
		return keyCode == KEY_NUM4 || getGameAction(keyCode) == LEFT;
	}
	
	public boolean isRight(int keyCode)
	{
		return keyCode == KEY_NUM6 || getGameAction(keyCode) == RIGHT;
	}
	
	/**
	 * The right soft key.
	 */
	public boolean isOK(int keyCode)
	{
		return keyCode == -7;
	}
	
	/**
	 * The left soft key.
	 */
	public boolean isQuit(int keyCode)
	{
		return keyCode == -6;
	}
	
	public String getAction(int keyCode)
	{
		if(isUp(keyCode)) return "UP";
		if(isDown(keyCode)) return "DOWN";
		if(isLeft(keyCode)) return "LEFT";
		if(isRight(keyCode)) return "RIGHT";
		if(isFire(keyCode)) return "FIRE";
		return "";
	}
}
