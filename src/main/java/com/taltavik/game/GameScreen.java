/*
 * Hosts the game on a full-screen canvas. The constructor starts a thread that runs a fixed-rate
 * loop calling GameCanvas.update and repainting, while key, pointer and Back command events are
 * translated into GameCanvas calls with numeric codes. sizeChanged sets needsRotation when the
 * screen's shape disagrees with the orientation app property. While it is set, updates and input
 * are skipped and paint shows a rotate prompt instead. hideNotify and showNotify pause or resume
 * the engine and take the frame delay from hiddenFps or fps.
 */
package com.taltavik.game;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import unnamed.GameCanvas;

public final class GameScreen extends Canvas implements Runnable, CommandListener
{
 	private GameMIDlet midlet;											// Pointer to the midlet
	private Thread thread;												// Main thread
	private boolean running = true;										// Loop flag 
	private GameCanvas engine;											// The game canvas
	private int frameDelay;												// Delay for fixing framerate of the game
	/**
	 * frameDelay is recomputed only when run() starts and in the notify methods, but the
	 * frame-rate check reads fps on every frame.
	 */
	public int fps = 30;												// Frame rate
	public int hiddenFps = fps;											// Frame rate while hidden
	private boolean needsRotation = false;								// Screen orientation does not match the app's orientation
	
	/*
	 * Canvas Constructor, creates the game canvas and starts the main thread
	 */
	public GameScreen(GameMIDlet midlet)
	{
		// Created before the thread starts, because run() begins by calling engine.initialize().
		engine = new GameCanvas();
		this.midlet = midlet;
		thread = new Thread(this);
		thread.start();
		
		// Full-screen mode is set first so that sizeChanged compares full-screen dimensions.
		setFullScreenMode(true);
        // Called directly to apply the orientation check at startup; it reads midlet, which is
        // assigned above.
        sizeChanged(getWidth(),getHeight());
		
		// The Back command is added only on touch devices, and commandAction receives it.
		if(hasPointerEvents()) 
		{
			addCommand(new Command("Back", Command.BACK, 1));
			setCommandListener(this);
		}
		
	}
		
		
	public final void run()
	{
		engine.initialize();
		
		frameDelay = 1000 / fps;
		long sleepTime;
		long millis;
		while (running) 
		{
			millis = System.currentTimeMillis();
			
			// A reload requested through the midlet is handled on the loop thread, and clearing
			// the flag makes each request restart the engine once.
			if(midlet.reloadPending)
			{
				engine.restartInSlowMode();
				midlet.reloadPending= false;
			}

			// Game state is frozen while the rotate prompt is up, but repainting continues so the
			// prompt is drawn.
			if (!needsRotation) {
				GameCanvas.update();
			}
			repaint();
			serviceRepaints();
			
			millis = System.currentTimeMillis() - millis;
			// Skipped for a frame shorter than 1 ms, which would divide by zero; otherwise the
			// argument is the frame budget as a percentage of the time taken: at 30 fps a 66 ms
			// frame gives 33*100/66 = 50.
			if (millis != 0)
			{
				engine.checkFrameRate((int)(((1000 / fps) * 100) / millis));
			}
			// Sleeps for the rest of the budget, for example 33 - 20 = 13 ms; an overrun still
			// sleeps 1 ms.
			sleepTime = frameDelay - millis;
			if (sleepTime <= 0) 
			{
				sleepTime = 1;
			}

			try {
				Thread.sleep(sleepTime);
			} catch (Exception ex) {}
		}
	}

	/*
	 * Render Component, renders the game canvas, or a rotation
	 * message when the screen orientation is wrong
	 */
	public final void paint(Graphics graphics)
	{
		if(!needsRotation)
		{
			engine.paint(graphics);
		}
		else
		{
			// Draw Message only
			graphics.setColor(0,0,0);
			graphics.fillRect(0,0,getWidth(),getHeight());
			graphics.setColor(255, 255, 255);

		
			// The text box starts at 10% of the width and is 80% wide, since (w << 3) / 10 of 240
			// is 192; y centres the wrapped block by subtracting half its height from mid-screen.
			int x = getWidth() / 10;
			int y = getHeight() / 2 - GameImage.getWrappedTextHeight("Please rotate your device.", (getWidth() << 3) / 10) / 2;
			
			int width = (getWidth() << 3) / 10;
			String text = "Please rotate your device";
			
			graphics.setColor(255, 255, 255);
			Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
			graphics.setFont(font);
			Vector strings = GameImage.wrapText(text, font, width);
			for(int i = 0; i < strings.size(); i++) {
				
				// Each wrapped line is placed one font height below the previous one.
				int yy = y + i * font.getHeight();
				graphics.drawString((String) strings.elementAt(i), x, yy, 0);
			}
		}
	}


	/*
	 * Key Pressed Component, receives key press events, and has to
	 * check for the key, then call the respective method of other components
	 */
	public final void keyPressed(int keyCode)
	{
		// Input is ignored while the rotate prompt is showing.
		if(needsRotation)
			return;
		// Game actions are checked first, so a key the device maps to UP, DOWN, LEFT or RIGHT
		// sends 114 to 117 even if it is also a digit key.
		int code= getGameAction(keyCode);
		if (code == UP)
		{
			GameCanvas.keyDown(114);
		}
		else if (code == DOWN)
		{
			GameCanvas.keyDown(115);
		}
		else if (code == LEFT)
		{
			GameCanvas.keyDown(116);
		}
		else if (code == RIGHT)
		{
			GameCanvas.keyDown(117);
		}
		else
		{
			if((keyCode == 53) || (keyCode == -5))//center button
			{
				GameCanvas.keyDown(101);
			}
			else if(keyCode == -6)
			{
				GameCanvas.keyDown(101);
			}
			else if(keyCode == -7)
			{
				GameCanvas.keyDown(102);
			}
			else if(keyCode == -10)
			{
				GameCanvas.keyDown(101);
			}
			else
			{
				// 48 to 57 are the standard number-key codes KEY_NUM0 to KEY_NUM9; most cases pair
				// one of them with a second key code that sends the same engine code, and unlisted
				// codes are dropped.
				switch (keyCode)
				{
				case 49:
					GameCanvas.keyDown(102);
					return;
				case 114:
					GameCanvas.keyDown(104);
					return;
				case 50:
				case 116:
					GameCanvas.keyDown(105);
					return;
				case 51:
				case 121:
					GameCanvas.keyDown(106);
					return;
				case 52:
				case 102:
					GameCanvas.keyDown(107);
					return;
				case 53:
				case 103:
					GameCanvas.keyDown(108);
					return;
				case 54:
				case 104:
					GameCanvas.keyDown(109);
					return;
				case 55:
				case 118:
					GameCanvas.keyDown(110);
					return;
				case 56:
				case 98:
					GameCanvas.keyDown(111);
					return;
				case 57:
				case 110:
					GameCanvas.keyDown(112);
					return;
				case 48:
				case 109:
					GameCanvas.keyDown(113);
					return;

				}
			}
		}
	}
	
	/*
	 * Key Released Component, receives key release events, and has to
	 * check for the key, then call the respective method of other components
	 */
	public final void keyReleased(int keyCode)
	{
		// Mirrors keyPressed case for case, so every code sent to keyDown gets a matching keyUp on
		// release.
		if(needsRotation)
			return;
		int code= getGameAction(keyCode);
		if (code == UP)
		{
			GameCanvas.keyUp(114);
		}
		else if (code == DOWN)
		{
			GameCanvas.keyUp(115);
		}
		else if (code == LEFT)
		{
			GameCanvas.keyUp(116);
		}
		else if (code == RIGHT)
		{
			GameCanvas.keyUp(117);
		}
		else
		{
			if((keyCode == 53) || (keyCode == -5))//center button
			{
				GameCanvas.keyUp(101);
			}
			else if(keyCode == -6)
			{
				GameCanvas.keyUp(101);
			}
			else if(keyCode == -7)
			{
				GameCanvas.keyUp(102);
			}
			else if(keyCode == -10)
			{
				GameCanvas.keyUp(101);
			}
			else
			{
				switch (keyCode)
				{
				case 49:
					GameCanvas.keyUp(102);
					return;
				case 114:
					GameCanvas.keyUp(104);
					return;
				case 50:
				case 116:
					GameCanvas.keyUp(105);
					return;
				case 51:
				case 121:
					GameCanvas.keyUp(106);
					return;
				case 52:
				case 102:
					GameCanvas.keyUp(107);
					return;
				case 53:
				case 103:
					GameCanvas.keyUp(108);
					return;
				case 54:
				case 104:
					GameCanvas.keyUp(109);
					return;
				case 55:
				case 118:
					GameCanvas.keyUp(110);
					return;
				case 56:
				case 98:
					GameCanvas.keyUp(111);
					return;
				case 57:
				case 110:
					GameCanvas.keyUp(112);
					return;
				case 48:
				case 109:
					GameCanvas.keyUp(113);
					return;

				}
			}
		}
	
		
	}
	

	/*
	 * Key Repeated Component, receives key repeat events, and has to
	 * check for the key, then call the respective method of other components
	 */
	public final void keyRepeated(int keyCode)
	{
		if(needsRotation)
			return;
		// Every key that keyPressed recognises triggers the same argument-free repeatKey call;
		// other codes do nothing.
		int code= getGameAction(keyCode);
		if (code == UP)
		{
			GameCanvas.repeatKey();
		}
		else if (code == DOWN)
		{
			GameCanvas.repeatKey();
		}
		else if (code == LEFT)
		{
			GameCanvas.repeatKey();
		}
		else if (code == RIGHT)
		{
			GameCanvas.repeatKey();
		}
		else
		{
			if((keyCode == 53) || (keyCode == -5))//center button
			{
				GameCanvas.repeatKey();
			}
			else if(keyCode == -6)
			{
				GameCanvas.repeatKey();
			}
			else if(keyCode == -7)
			{
				GameCanvas.repeatKey();
			}
			else if(keyCode == -10)
			{
				GameCanvas.repeatKey();
			}
			else
			{
				switch (keyCode)
				{
				case 49:
				case 114:
					GameCanvas.repeatKey();
					return;
				case 50:
				case 116:
					GameCanvas.repeatKey();
					return;
				case 51:
				case 121:
					GameCanvas.repeatKey();
					return;
				case 52:
				case 102:
					GameCanvas.repeatKey();
					return;
				case 53:
				case 103:
					GameCanvas.repeatKey();
					return;
				case 54:
				case 104:
					GameCanvas.repeatKey();
					return;
				case 55:
				case 118:
					GameCanvas.repeatKey();
					return;
				case 56:
				case 98:
					GameCanvas.repeatKey();
					return;
				case 57:
				case 110:
					GameCanvas.repeatKey();
					return;
				case 48:
				case 109:
					GameCanvas.repeatKey();
					return;

				}
			}
		}
	}

	//*** BEGIN Touch screen compability code

	public final void pointerPressed(int x, int y)
	{
		if(needsRotation)
			return;
		// Only a press passes coordinates; release and drag are forwarded without them.
		GameCanvas.pointerPressed(x, y);
	}

	public final void pointerReleased(int x, int y)
	{
		if(needsRotation)
			return;
		GameCanvas.pointerReleased();
	}

	public final void pointerDragged(int x, int y)
	{
		if(needsRotation)
			return;
		GameCanvas.pointerDragged();
	}

	//*** END Touch screen compability code

	public final void hideNotify()
	{
		// Also called from sizeChanged to freeze the game while the prompt shows; hiddenFps starts
		// equal to fps, so the delay changes only if hiddenFps is changed.
		GameCanvas.pause();
		frameDelay = 1000 / hiddenFps;
	}

	public final void showNotify()
	{
		GameCanvas.resume();
		frameDelay = 1000 / fps;
	}
	
	protected final void sizeChanged(int w, int h)
	{   
		// Do required rotation handling
		String orientation = midlet.getAppProperty("Nokia-MIDlet-App-Orientation");
		// Without the property no check is done and needsRotation keeps its current value.
		if(orientation == null)
			return;

		// Only strict inequalities trigger the prompt, so a square screen passes for either
		// orientation; property values other than these two are ignored.
		if(orientation.equals("portrait"))
		{
			if(w > h)
			{
				needsRotation = true;
				hideNotify();
			}
			else
			{
				needsRotation = false;
				showNotify();
			}
		}
		else if(orientation.equals("landscape"))
		{	
			if(w < h)
			{
				needsRotation = true;
				hideNotify();
			}
			else
			{
				needsRotation = false;
				showNotify();
			}
		}
	}
	
	// back button handling
	public final void commandAction(Command c, Displayable s) {
		// Only BACK-type commands are handled, and the constructor adds just that one.
		if(c.getCommandType() == Command.BACK) {
			GameCanvas.onBackKey();
		}
	}
	
}
