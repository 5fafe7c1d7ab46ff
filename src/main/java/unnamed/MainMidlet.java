/*
 * Forwards the MIDlet lifecycle events to one game canvas. The constructor stores that canvas in a
 * static field and shows it on the display.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public abstract class MainMidlet extends MIDlet 
{
	private static GameCanvas screen;
	
    public static MainMidlet instance;
    
	public void destroyApp(boolean unconditional) 
	{
		screen.running = false;
		screen.stopGame();
		screen.releaseResources();
    }

	protected void pauseApp() 
	{
		screen.pauseGame();
    }

    protected void startApp() 
    {
    	screen.startGame();
    }
    
    /**
     * Subclasses supply the canvas. The lifecycle methods depend on it having been stored here
     * first.
     */
    public MainMidlet(GameCanvas screen)
    {
    	instance = this;
    	MainMidlet.screen = screen;
    	Display.getDisplay(this).setCurrent(screen);
    }
}
