package unnamed;

import com.nokia.mid.ui.DeviceControl;

/**
 * Nokia phones: keeps the display backlight on while the game runs.
 */
public class NokiaDeviceApi extends DeviceApi
{
	NokiaDeviceApi()
	{
	}

	public void tick()
	{
		// Light 0 is the display backlight; 100 is full brightness.
		DeviceControl.setLights(0, 100);
	}

	public void release()
	{
		// Level 0 turns it off again.
		DeviceControl.setLights(0, 0);
	}
}
