/**
 * Stand-in for a vendor's service factory: the JavaPOS loader calls it, as stubs/jpos.xml names it,
 * to create the stand-in LineDisplay service on every open.
 */
public class StandInLineDisplayServiceFactory implements jpos.loader.JposServiceInstanceFactory
{
	public jpos.loader.JposServiceInstance createInstance(String logicalName, jpos.config.JposEntry entry)
	{
		// A "capPowerReporting" prop in jpos.xml sets the power reporting the device reports.
		Object capPowerReporting = entry.getPropertyValue("capPowerReporting");
		return new StandInLineDisplayService(capPowerReporting == null ? jpos.JposConst.JPOS_PR_STANDARD : (Integer)capPowerReporting);
	}
}
