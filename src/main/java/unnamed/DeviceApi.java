package unnamed;

public abstract class DeviceApi
{
	public abstract void tick();
	public abstract void release();
	
	/**
	 * The probe class must load before NokiaDeviceApi is created; any failure ends up as
	 * ClassNotFoundException.
	 */
	public static DeviceApi create() throws ClassNotFoundException
	{
		try {
			Class.forName("com.nokia.mid.ui.DeviceControl");
			
			return (DeviceApi) Class.forName("unnamed.NokiaDeviceApi").newInstance();
		} catch (Exception e) {
		}
		throw new ClassNotFoundException("No API");
	}
}
