/**
 * Stand-in LineDisplay device service, not a driver: a display of 2 rows by 20 columns held in
 * memory, reporting service version 1.6. After each text change, and on refreshWindow, the
 * current window's text is printed to standard output, so the user sees the display. Members that
 * the window does not call throw JPOS_E_ILLEGAL.
 */
public class StandInLineDisplayService implements jpos.services.LineDisplayService16
{
	private static final int DEVICE_ROWS = 2;
	private static final int DEVICE_COLUMNS = 20;
	private static final int DEVICE_WINDOWS = 2;
	private static final String CHARACTER_SET_LIST = "998,437,850";
	private static final int CAP_CURSOR_TYPE = jpos.LineDisplayConst.DISP_CCT_BLOCK
			| jpos.LineDisplayConst.DISP_CCT_UNDERLINE | jpos.LineDisplayConst.DISP_CCT_REVERSE
			| jpos.LineDisplayConst.DISP_CCT_BLINK;
	private static final String[] HEALTH_CHECK_KINDS = { "Internal", "External", "Interactive" };

	/**
	 * The text of one window and its own cursor. Window 0 is the whole display.
	 */
	private static class Window {
		char[][] text;
		int cursorRow;
		int cursorColumn;

		Window(int rows, int columns) {
			text = new char[rows][columns];
			for (char[] row : text) {
				java.util.Arrays.fill(row, ' ');
			}
		}
	}

	private jpos.services.EventCallbacks callbacks;
	private int state = jpos.JposConst.JPOS_S_CLOSED;
	private boolean claimed;
	private boolean deviceEnabled;
	private String checkHealthText = "";
	private int powerNotify = jpos.JposConst.JPOS_PN_DISABLED;
	private int powerState = jpos.JposConst.JPOS_PS_UNKNOWN;
	private int blinkRate = 500;
	private int characterSet = 998;
	private int cursorType = jpos.LineDisplayConst.DISP_CT_NONE;
	private boolean cursorUpdate = true;
	private int deviceBrightness = 100;
	private int interCharacterWait;
	private int marqueeFormat = jpos.LineDisplayConst.DISP_MF_WALK;
	private int marqueeRepeatWait;
	private int marqueeType = jpos.LineDisplayConst.DISP_MT_NONE;
	private int marqueeUnitWait;
	private final Window[] windows = new Window[DEVICE_WINDOWS + 1];
	private int currentWindow;
	private final int capPowerReporting;

	StandInLineDisplayService(int capPowerReporting) {
		this.capPowerReporting = capPowerReporting;
	}

	private static jpos.JposException illegal(String message) {
		return new jpos.JposException(jpos.JposConst.JPOS_E_ILLEGAL, message);
	}

	private static jpos.JposException unsupported() {
		return illegal("Not supported by the stand-in LineDisplay");
	}

	private void checkClaimed() throws jpos.JposException {
		if (!claimed) {
			throw new jpos.JposException(jpos.JposConst.JPOS_E_NOTCLAIMED, "Device not claimed");
		}
	}

	/**
	 * Output and window methods need the device claimed and enabled.
	 */
	private void checkEnabled() throws jpos.JposException {
		checkClaimed();
		if (!deviceEnabled) {
			throw new jpos.JposException(jpos.JposConst.JPOS_E_DISABLED, "Device not enabled");
		}
	}

	private Window window() {
		return windows[currentWindow];
	}

	private static void checkRange(int value, int limit, String name) throws jpos.JposException {
		if (value < 0 || value >= limit) {
			throw illegal(name + " " + value + " is outside 0 to " + (limit - 1));
		}
	}

	private void printWindow(String cause) {
		StringBuilder display = new StringBuilder("LineDisplay window " + currentWindow + " after " + cause + ":");
		for (char[] row : window().text) {
			display.append("\n|").append(row).append('|');
		}
		System.out.println(display);
	}

	/**
	 * Writes at the cursor. Text that runs past a row's end goes on at the start of the next, and
	 * past the last row at the top. The cursor follows only while CursorUpdate is true.
	 */
	private void write(String data, int attribute, String cause) {
		// The attribute only goes into the printed heading; nothing blinks or reverses here, as it
		// would on a real display.
		Window w = window();
		int row = w.cursorRow;
		int column = w.cursorColumn;
		for (char c : data.toCharArray()) {
			w.text[row][column] = c;
			if (++column == w.text[row].length) {
				column = 0;
				row = (row + 1) % w.text.length;
			}
		}
		if (cursorUpdate) {
			w.cursorRow = row;
			w.cursorColumn = column;
		}
		printWindow(cause + " with attribute " + attribute);
	}

	// BaseService

	public String getCheckHealthText() {
		return checkHealthText;
	}

	public boolean getClaimed() {
		return claimed;
	}

	public boolean getDeviceEnabled() {
		return deviceEnabled;
	}

	/**
	 * With PowerNotify enabled, enabling reports the device online through a StatusUpdateEvent.
	 */
	public void setDeviceEnabled(boolean deviceEnabled) throws jpos.JposException {
		checkClaimed();
		this.deviceEnabled = deviceEnabled;
		boolean online = deviceEnabled && powerNotify == jpos.JposConst.JPOS_PN_ENABLED;
		powerState = online ? jpos.JposConst.JPOS_PS_ONLINE : jpos.JposConst.JPOS_PS_UNKNOWN;
		if (online) {
			callbacks.fireStatusUpdateEvent(new jpos.events.StatusUpdateEvent(callbacks.getEventSource(),
					jpos.JposConst.JPOS_SUE_POWER_ONLINE));
		}
	}

	public String getDeviceServiceDescription() {
		return "Stand-in LineDisplay service";
	}

	public int getDeviceServiceVersion() {
		return 1006000;
	}

	public boolean getFreezeEvents() throws jpos.JposException {
		throw unsupported();
	}

	public void setFreezeEvents(boolean freezeEvents) throws jpos.JposException {
		throw unsupported();
	}

	public String getPhysicalDeviceDescription() throws jpos.JposException {
		throw unsupported();
	}

	public String getPhysicalDeviceName() throws jpos.JposException {
		throw unsupported();
	}

	public int getState() {
		return state;
	}

	/**
	 * The timeout is ignored and the claim always succeeds, even before open. A UnifiedPOS service
	 * requires the device to be open and waits up to the timeout for another holder to release it.
	 */
	public void claim(int timeout) {
		claimed = true;
	}

	public void close() {
		deviceEnabled = false;
		claimed = false;
		state = jpos.JposConst.JPOS_S_CLOSED;
	}

	public void checkHealth(int level) throws jpos.JposException {
		checkEnabled();
		checkHealthText = HEALTH_CHECK_KINDS[level - 1] + " HCheck: Successful";
	}

	public void directIO(int command, int[] data, Object object) throws jpos.JposException {
		throw unsupported();
	}

	public void open(String logicalName, jpos.services.EventCallbacks callbacks) {
		this.callbacks = callbacks;
		windows[0] = new Window(DEVICE_ROWS, DEVICE_COLUMNS);
		state = jpos.JposConst.JPOS_S_IDLE;
	}

	public void release() throws jpos.JposException {
		checkClaimed();
		deviceEnabled = false;
		claimed = false;
	}

	/**
	 * Does nothing here; there are no device resources to free.
	 */
	public void deleteInstance() {
	}

	// LineDisplayService12

	public int getCapBlink() {
		return jpos.LineDisplayConst.DISP_CB_BLINKALL;
	}

	public boolean getCapBrightness() {
		return true;
	}

	public int getCapCharacterSet() throws jpos.JposException {
		throw unsupported();
	}

	public boolean getCapDescriptors() throws jpos.JposException {
		throw unsupported();
	}

	public boolean getCapHMarquee() {
		return true;
	}

	public boolean getCapICharWait() {
		return true;
	}

	public boolean getCapVMarquee() {
		return true;
	}

	public int getCharacterSet() {
		return characterSet;
	}

	public void setCharacterSet(int characterSet) throws jpos.JposException {
		if (!java.util.Arrays.asList(CHARACTER_SET_LIST.split(",")).contains(String.valueOf(characterSet))) {
			throw illegal("Character set " + characterSet + " is not in " + CHARACTER_SET_LIST);
		}
		this.characterSet = characterSet;
	}

	public String getCharacterSetList() {
		return CHARACTER_SET_LIST;
	}

	public int getColumns() {
		return window().text[0].length;
	}

	public int getCurrentWindow() {
		return currentWindow;
	}

	public void setCurrentWindow(int currentWindow) throws jpos.JposException {
		if (currentWindow < 0 || currentWindow >= windows.length || windows[currentWindow] == null) {
			throw illegal("Window " + currentWindow + " does not exist");
		}
		this.currentWindow = currentWindow;
	}

	public int getCursorColumn() {
		return window().cursorColumn;
	}

	public void setCursorColumn(int cursorColumn) throws jpos.JposException {
		checkRange(cursorColumn, getColumns(), "Column");
		window().cursorColumn = cursorColumn;
	}

	public int getCursorRow() {
		return window().cursorRow;
	}

	public void setCursorRow(int cursorRow) throws jpos.JposException {
		checkRange(cursorRow, getRows(), "Row");
		window().cursorRow = cursorRow;
	}

	public boolean getCursorUpdate() {
		return cursorUpdate;
	}

	public void setCursorUpdate(boolean cursorUpdate) {
		this.cursorUpdate = cursorUpdate;
	}

	public int getDeviceBrightness() {
		return deviceBrightness;
	}

	/**
	 * Any value is stored as given. UnifiedPOS expects 0 to 100, with services rounding to the
	 * levels the device supports.
	 */
	public void setDeviceBrightness(int deviceBrightness) {
		this.deviceBrightness = deviceBrightness;
	}

	public int getDeviceColumns() throws jpos.JposException {
		throw unsupported();
	}

	public int getDeviceDescriptors() throws jpos.JposException {
		throw unsupported();
	}

	public int getDeviceRows() throws jpos.JposException {
		throw unsupported();
	}

	public int getDeviceWindows() {
		return DEVICE_WINDOWS;
	}

	public int getInterCharacterWait() {
		return interCharacterWait;
	}

	/**
	 * Only stored. write places all characters at once, whereas a real display with a nonzero wait
	 * shows them one at a time with that delay.
	 */
	public void setInterCharacterWait(int interCharacterWait) {
		this.interCharacterWait = interCharacterWait;
	}

	public int getMarqueeFormat() {
		return marqueeFormat;
	}

	public void setMarqueeFormat(int marqueeFormat) {
		this.marqueeFormat = marqueeFormat;
	}

	public int getMarqueeRepeatWait() {
		return marqueeRepeatWait;
	}

	public void setMarqueeRepeatWait(int marqueeRepeatWait) {
		this.marqueeRepeatWait = marqueeRepeatWait;
	}

	public int getMarqueeType() {
		return marqueeType;
	}

	/**
	 * Only stored, so no marquee ever scrolls. On a real display, a type other than DISP_MT_NONE
	 * starts the marquee in the current window.
	 */
	public void setMarqueeType(int marqueeType) {
		this.marqueeType = marqueeType;
	}

	public int getMarqueeUnitWait() {
		return marqueeUnitWait;
	}

	public void setMarqueeUnitWait(int marqueeUnitWait) {
		this.marqueeUnitWait = marqueeUnitWait;
	}

	public int getRows() {
		return window().text.length;
	}

	public void clearDescriptors() throws jpos.JposException {
		throw unsupported();
	}

	public void clearText() throws jpos.JposException {
		checkEnabled();
		windows[currentWindow] = new Window(getRows(), getColumns());
		printWindow("clearText");
	}

	/**
	 * The viewport must lie on the display and the window must be at least as large as the
	 * viewport. The new window takes the lowest free number and becomes current.
	 */
	public void createWindow(int viewportRow, int viewportColumn, int viewportHeight, int viewportWidth,
			int windowHeight, int windowWidth) throws jpos.JposException {
		checkEnabled();
		if (viewportRow < 0 || viewportColumn < 0 || viewportHeight < 1 || viewportWidth < 1
				|| viewportRow + viewportHeight > DEVICE_ROWS || viewportColumn + viewportWidth > DEVICE_COLUMNS
				|| windowHeight < viewportHeight || windowWidth < viewportWidth) {
			throw illegal("The window does not fit the " + DEVICE_ROWS + " x " + DEVICE_COLUMNS + " display");
		}
		int number = java.util.Arrays.asList(windows).indexOf(null);
		if (number < 0) {
			throw illegal("All " + DEVICE_WINDOWS + " windows exist already");
		}
		windows[number] = new Window(windowHeight, windowWidth);
		currentWindow = number;
	}

	public void destroyWindow() throws jpos.JposException {
		checkEnabled();
		if (currentWindow == 0) {
			throw illegal("Window 0 cannot be destroyed");
		}
		windows[currentWindow] = null;
		currentWindow = 0;
	}

	public void displayText(String data, int attribute) throws jpos.JposException {
		checkEnabled();
		write(data, attribute, "displayText");
	}

	public void displayTextAt(int row, int column, String data, int attribute) throws jpos.JposException {
		checkEnabled();
		checkRange(row, getRows(), "Row");
		checkRange(column, getColumns(), "Column");
		window().cursorRow = row;
		window().cursorColumn = column;
		write(data, attribute, "displayTextAt");
	}

	public void refreshWindow(int window) throws jpos.JposException {
		checkEnabled();
		setCurrentWindow(window);
		printWindow("refreshWindow");
	}

	/**
	 * Shifts the window's text by units in the direction; blanks come in behind it.
	 */
	public void scrollText(int direction, int units) throws jpos.JposException {
		checkEnabled();
		Window w = window();
		int rowShift = direction == jpos.LineDisplayConst.DISP_ST_UP ? -units
				: direction == jpos.LineDisplayConst.DISP_ST_DOWN ? units : 0;
		int columnShift = direction == jpos.LineDisplayConst.DISP_ST_LEFT ? -units
				: direction == jpos.LineDisplayConst.DISP_ST_RIGHT ? units : 0;
		char[][] shifted = new Window(getRows(), getColumns()).text;
		for (int row = 0; row < shifted.length; ++row) {
			for (int column = 0; column < shifted[row].length; ++column) {
				int fromRow = row - rowShift;
				int fromColumn = column - columnShift;
				if (fromRow >= 0 && fromRow < shifted.length && fromColumn >= 0 && fromColumn < shifted[row].length) {
					shifted[row][column] = w.text[fromRow][fromColumn];
				}
			}
		}
		w.text = shifted;
		printWindow("scrollText");
	}

	public void setDescriptor(int descriptor, int attribute) throws jpos.JposException {
		throw unsupported();
	}

	// LineDisplayService13

	public int getCapPowerReporting() {
		return capPowerReporting;
	}

	public int getPowerNotify() {
		return powerNotify;
	}

	public void setPowerNotify(int powerNotify) throws jpos.JposException {
		if (capPowerReporting == jpos.JposConst.JPOS_PR_NONE) {
			throw illegal("The device cannot report its power state");
		}
		this.powerNotify = powerNotify;
	}

	public int getPowerState() {
		return powerState;
	}

	// LineDisplayService16

	public boolean getCapBlinkRate() {
		return true;
	}

	public int getCapCursorType() {
		return CAP_CURSOR_TYPE;
	}

	public boolean getCapCustomGlyph() throws jpos.JposException {
		throw unsupported();
	}

	public int getCapReadBack() throws jpos.JposException {
		throw unsupported();
	}

	public int getCapReverse() throws jpos.JposException {
		throw unsupported();
	}

	public int getBlinkRate() {
		return blinkRate;
	}

	public void setBlinkRate(int blinkRate) {
		this.blinkRate = blinkRate;
	}

	public int getCursorType() {
		return cursorType;
	}

	/**
	 * The base type must be NONE or one that CapCursorType holds: DISP_CT_BLOCK to DISP_CT_OTHER
	 * follow its bits 0x02 to 0x20. The blink flag is always accepted, as DISP_CCT_BLINK is set.
	 */
	public void setCursorType(int cursorType) throws jpos.JposException {
		int baseType = cursorType & ~jpos.LineDisplayConst.DISP_CT_BLINK;
		if (baseType != jpos.LineDisplayConst.DISP_CT_NONE && (baseType < 0
				|| baseType > jpos.LineDisplayConst.DISP_CT_OTHER || (CAP_CURSOR_TYPE & (1 << (baseType - 1))) == 0)) {
			throw illegal("Cursor type " + Integer.toHexString(cursorType) + " is not in CapCursorType "
					+ Integer.toHexString(CAP_CURSOR_TYPE));
		}
		this.cursorType = cursorType;
	}

	public String getCustomGlyphList() throws jpos.JposException {
		throw unsupported();
	}

	public int getGlyphHeight() throws jpos.JposException {
		throw unsupported();
	}

	public int getGlyphWidth() throws jpos.JposException {
		throw unsupported();
	}

	public void defineGlyph(int glyphCode, byte[] glyph) throws jpos.JposException {
		throw unsupported();
	}

	public void readCharacterAtCursor(int[] character) throws jpos.JposException {
		throw unsupported();
	}
}
