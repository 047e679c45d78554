/*
 * A singleton canvas that fetches and shows a full-screen ad. fetchItems builds an AppLoader for
 * an app ID, starts it loading, and blocks the caller on a shared lock until notifyLoaded runs. It
 * then returns the items vector for loader status 0 or 3, and null otherwise. paint draws the
 * loader's current ad image centred, and pointer, key and command input either open the click URL
 * or dismiss the canvas. While running is true, run steps through the loader's decoded frames,
 * swapping each one in as the ad image.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class MainCanvas extends Canvas implements Runnable, CommandListener{
	/**
	 * Created eagerly, and the constructor stores the static screenWidth and screenHeight, so both
	 * hold the canvas size taken when the class loads.
	 */
	private static MainCanvas instance=new MainCanvas();
	private static int screenWidth,screenHeight;
	protected static MIDlet midlet;
	private AppLoader loader;
	private static Object lock = new Object();
	/**
	 * Guarded by lock. It is cleared at the start of each fetch and set by notifyLoaded.
	 */
	private static boolean loaded;
	private int pointerX, pointerY;
	private Image image;
	protected Vector items;
	private int imageWidth, imageHeight, offsetX, offsetY;
	static boolean ready = false;
	static boolean running = false;
	/**
	 * Starts at 0. RIGHT sets it to 1 and LEFT to 2, and FIRE opens the URL only when it is 1.
	 */
	private int keyState;
	
	private MainCanvas()
	{
		screenWidth = getWidth(); 
		screenHeight = getHeight();
	}//End of constructor
	
	private static Vector fetchItemsInternal(MIDlet c,String appID)
	{try
	{
		midlet=c;
		getInstance().items = null;
		getInstance().items=new Vector(2);
		ready = false;
		loaded = false;
		getInstance().loader = new AppLoader(midlet,appID,screenWidth, screenHeight);
		// Status 4 is checked before loading starts, so an invalid ID returns null without any
		// waiting.
		if(getInstance().loader.getStatus() == 4)
		{
			System.out.println("YOUR APP ID IS INVALID!! please verify you're using the correct app ID");
			return null;
		}
		getInstance().loader.startLoading();
		// Wait until the loader thread reports that loading is finished
		synchronized(lock) {
			try {
				// The condition is always false, so this waits with no timeout until notifyLoaded()
				// has been called, also when it ran before this block was entered.
				if (-1 > 0) {
					lock.wait(-1);
				} else {
					while (!loaded) lock.wait();
				}
			} catch (Exception e) {
			}
		}
		if(getInstance().loader.getStatus() == 0 || getInstance().loader.getStatus() == 3)
		{
			return getInstance().items;
		}
		else
		{
			return null;
		}	
	}
	catch(Exception e)
	{
		// An exception anywhere in setup or waiting also gives null.
		return  null;
	}
	}
	
	public static Vector fetchItems(MIDlet m, String appID)
	{
		return fetchItemsInternal(m, appID);
	}

	static MainCanvas getInstance(){
		if(instance != null){
			return instance;
		}
		else{
			instance= new MainCanvas();
			return instance;
		}
	}

	public final void commandAction(Command command, Displayable displayable) 
	{
		if(command.getCommandType() == Command.OK)
		{
			openUrl();
		}
		else if(command.getCommandType() == Command.EXIT)
		{
			dismiss();
		}
	}
	
	private void openUrl()
	{
		running = false;
		String url = loader.getClickUrl();
		try
		{
			AppLoader.prepare();
			// Under MIDP, true means the MIDlet must exit before the request is served, so it is
			// destroyed at once. A ConnectionNotFoundException is ignored.
			if(midlet.platformRequest(url))
				midlet.notifyDestroyed();	
		}
		catch(ConnectionNotFoundException cnfe)
		{
			
		}
	}
	
	private static void dismiss()
	{
		running = false;
		AppLoader.prepare();
		Display.getDisplay(midlet).setCurrent(null);
	}
	
	protected static void notifyLoaded()
	{
		synchronized(lock)
		{
			try
			{
				// The flag is set before notify, so a fetch that reaches its wait loop later sees
				// it and does not block. notify wakes only one waiter.
				loaded = true;
				lock.notify();
			}
			catch(Exception e)
			{
				
			}
		}
	}
	
	public final void pointerDragged(int x, int y)
	{
		pointerX = x; pointerY = y;
		repaint();
	}
	
	public final void paint(Graphics g)
	{
		// The caller's clip is saved because paint widens the clip to the whole screen; it is
		// restored at the end.
		int[] clip = {g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight()};
		//Fill the whole screen with near-white
		g.setColor(0xf5f5f5);
		g.setClip(0,0,getWidth(),getHeight());
		g.fillRect(0,0,getWidth(),getHeight());
		
		if(null!=getInstance().loader)
		{
			// Reads the loader's current image on every paint, so frames that run() swaps in are
			// drawn on the next repaint.
			if(null!=(getInstance().image = getInstance().loader.getAdImage()))
			{	
				Image img = null;
				imageWidth = getInstance().image.getWidth();
				imageHeight = getInstance().image.getHeight();
				// Images taller than 100 px are stretched to the full screen, and smaller ones are
				// drawn at their own size.
				if(imageHeight > 100)
				{
					// Stretch the image to the screen size, first horizontally, then vertically
					img = getInstance().image;
					int imageWidthL = img.getWidth(); int imageHeightL = img.getHeight();
					Image img2;
					Graphics gm = (img2 = Image.createImage(screenWidth,imageHeightL)).getGraphics();
					// 16.16 fixed point. With a 120 px wide image on a 240 px screen, the step is
					// 32768 and x starts at 16384. Columns 0 and 1 take source column 0 and column
					// 2 takes source column 1, so each source column is drawn twice.
					int scaling_inL = (imageWidthL<<16)/screenWidth, scaling_x = scaling_inL/2;
					for(int i = 0; i < screenWidth; i++, scaling_x += scaling_inL)
					{
						gm.setClip(i, 0, 1,imageHeightL);
						// The one-column clip together with offset i - srcCol puts only source
						// column srcCol at screen column i.
						gm.drawImage(img,i-(scaling_x>>16),0,Graphics.LEFT|Graphics.TOP);
					}
					Image img3;
					Graphics gn = (img3 = Image.createImage(screenWidth,screenHeight)).getGraphics();
					// The same sampling runs again over rows, using the ratio of image height to
					// screen height.
					scaling_inL = (imageHeightL<<16)/screenHeight;
					scaling_x = (scaling_inL)/2;
					for(int i = 0; i < screenHeight; i++,scaling_x += scaling_inL)
					{
						gn.setClip(0,i,screenWidth,1);
						gn.drawImage(img2,0,i-(scaling_x>>16),Graphics.LEFT|Graphics.TOP);
					}
					img = img3;
					imageWidth = img.getWidth();
					imageHeight = img.getHeight();
				}
				else
				{
					img = getInstance().image;
				}
				// The offsets are stored only for the hit test in pointerPressed. A 200 px wide
				// image on a 240 px screen gives offsetX = 20. They stay 0 until the first paint.
				offsetX = (screenWidth - imageWidth)/2;
				offsetY = (screenHeight - imageHeight)/2;
				g.drawImage(img, getWidth() >> 1, (getHeight()) >> 1, Graphics.HCENTER | Graphics.VCENTER);
			}
		}
		g.setClip(clip[0],clip[1],clip[2],clip[3]);
	}//End of paint
	
	protected final void pointerPressed(int x, int y)
	{
		pointerX = x; pointerY = y;
		// Both edges of the image rectangle count as hits.
		if((pointerX >= offsetX) && (pointerX <= offsetX + imageWidth) && (pointerY >= offsetY) && (pointerY <= offsetY + imageHeight))
		{
			openUrl();
		}
		repaint();
	}
	
	protected final void pointerReleased(int x, int y)
	{
		pointerX = x; pointerY = y;
		repaint();
	}
	
	
	
	protected final void keyReleased(int keyCode)
	{
	}
	
	protected final void keyPressed(int keyCode)
	{
		// Other game actions only trigger a repaint.
		switch(getGameAction(keyCode))
		{
			case Canvas.LEFT :
				keyState = 2;
				break;
						
			case Canvas.RIGHT :
				keyState = 1;
				break;
				
			case Canvas.FIRE :
				if(keyState == 1)
				{
					openUrl();
				}
				else
					dismiss();
				break;
		}
		repaint();
	}
	
	public final void run()
	{
		try
		{
		// Returns at once unless ready is true, a loader exists and it has an ad image.
		if(!ready) {return;}
		if(null==loader)
		{
			return;
		}
		if(null==getInstance().loader.getAdImage())
		{
			return;
		}
		
		// running is checked only after a full pass over the frames, so openUrl or dismiss stop
		// the animation at the end of the current pass.
		while(running)
		{
			Timeline timeline = loader.gifDecoder;
			
			int frameCount = timeline.frameCount;
			for(int i=0;i<frameCount;i++)
			{
				Keyframe frame = loader.gifDecoder.getKeyframe(i);
				loader.setAdImage(frame.image);
				// Look up how long the current frame stays on screen
				Timeline current = loader.gifDecoder;
				current.delay = -1;
				if(i >= 0 && i < current.frameCount)
				{
					current.delay = ((Keyframe) current.keyframes.elementAt(i)).delay;
				}
				int iterationDelay = current.delay;
				// serviceRepaints forces this frame to be painted before the thread sleeps for the
				// frame's delay in milliseconds.
				repaint();
				serviceRepaints();
				try {
					Thread.sleep(iterationDelay);
				} catch (Exception e) {}
			}
		}
		}
		catch(Exception e)
		{
			return;
		}
	}
}
