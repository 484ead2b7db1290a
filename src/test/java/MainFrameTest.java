/*
 * Drives the line display window end to end through its Swing components. Each test launches the
 * window with MainFrame.main, reaches its private fields by reflection and acts on them on the
 * event dispatch thread. Clicks and field actions are queued with invokeLater so that a modal
 * dialog cannot stall the test thread. dialogs() then flushes the queue, collects each open option
 * pane's message and disposes that dialog. Results are read from labels, from dialog messages and
 * from standard output, which is captured because the device service prints its window there. stop
 * runs after every test to close the device, stop the timer and restore System.out.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * One test a job of the window, started by its own main on the stand-in device from stubs/. The
 * tests click the window's buttons, type into its fields and read back the Properties panel, the
 * display printed on standard output, or the dialog.
 */
public class MainFrameTest
{
	/**
	 * Captured when each test instance is built, so stop can put it back.
	 */
	private final PrintStream originalOut = System.out;
	/**
	 * Everything printed during a test lands here. Tests search it with contains, and some reset
	 * it so that only one action's output is checked.
	 */
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	/**
	 * Stays null if no visible MainFrame is found, and then every reflective lookup fails.
	 */
	private MainFrame frame;

	@Before
	public void start() throws Exception {
		// Autoflush makes each println reach the buffer at once.
		System.setOut(new PrintStream(out, true));
		MainFrame.main(new String[0]);
		// The empty task returns only after the events queued before it have run. Any window
		// creation that main queued is therefore done before the search.
		SwingUtilities.invokeAndWait(() -> {});
		// getFrames also returns frames disposed by earlier tests. Filtering on isVisible leaves
		// only the current one.
		for (Frame shown : Frame.getFrames()) {
			if (shown instanceof MainFrame && shown.isVisible()) {
				frame = (MainFrame)shown;
			}
		}
	}

	@After
	public void stop() throws Exception {
		// click asserts that the button is enabled, so close is clicked only when the window
		// offers it.
		if (enabled("closeButton")) {
			click("closeButton");
		}
		// The window's Swing timer would keep firing events on the disposed frame.
		this.<javax.swing.Timer>component("timer").stop();
		SwingUtilities.invokeAndWait(frame::dispose);
		System.setOut(originalOut);
	}

	@SuppressWarnings("unchecked")
	private <T> T component(String name) throws Exception {
		java.lang.reflect.Field field = MainFrame.class.getDeclaredField(name);
		field.setAccessible(true);
		return (T)field.get(frame);
	}

	/**
	 * Clicks an enabled button or box and returns the messages of the dialogs it showed, closing
	 * them; "" when it showed none.
	 */
	private String click(String name) throws Exception {
		// doClick on a disabled button does nothing, so without this check a test could pass
		// without acting.
		assertTrue(name + " is enabled", enabled(name));
		// invokeAndWait would not return while the action's modal dialog is open, and only
		// dialogs() closes that dialog.
		SwingUtilities.invokeLater(this.<AbstractButton>component(name)::doClick);
		return dialogs();
	}

	private String enter(String name, String text) throws Exception {
		type(name, text);
		// Fires the field's action listeners as pressing Enter would.
		SwingUtilities.invokeLater(this.<JTextField>component(name)::postActionEvent);
		return dialogs();
	}

	private String dialogs() throws Exception {
		StringBuilder messages = new StringBuilder();
		// Passes repeat until one finds no visible dialog, so a dialog opened after another closes
		// is also caught. Messages are joined in the order found, with no separator.
		for (boolean shown = true; shown; ) {
			// A modal dialog runs its own event loop, so this task still runs while the dialog is
			// open.
			SwingUtilities.invokeAndWait(() -> {});
			shown = false;
			for (Window window : Window.getWindows()) {
				if (window instanceof JDialog && window.isVisible()) {
					// Expects dialogs built by JOptionPane, whose content pane holds the option
					// pane as component 0.
					messages.append(((JOptionPane)((JDialog)window).getContentPane().getComponent(0)).getMessage());
					// Disposing the dialog ends its modal loop, which lets the queued action
					// finish.
					SwingUtilities.invokeAndWait(window::dispose);
					shown = true;
				}
			}
		}
		return messages.toString();
	}

	private void type(String name, String text) throws Exception {
		JTextField field = component(name);
		// setText only changes the document. No action is fired.
		SwingUtilities.invokeAndWait(() -> field.setText(text));
	}

	private void select(String name, String item) throws Exception {
		JComboBox<String> comboBox = component(name);
		SwingUtilities.invokeAndWait(() -> comboBox.setSelectedItem(item));
		// A non-editable combo box ignores an item that is not in its list, so this assertion
		// catches misspelled items.
		assertEquals(item, comboBox.getSelectedItem());
	}

	private boolean enabled(String name) throws Exception {
		// Also works for check boxes, which are AbstractButtons.
		return this.<AbstractButton>component(name).isEnabled();
	}

	private String label(String name) throws Exception {
		return this.<JLabel>component(name).getText();
	}

	private java.util.List<String> items(String name) throws Exception {
		JComboBox<String> comboBox = component(name);
		java.util.List<String> items = new java.util.ArrayList<>();
		for (int i = 0; i < comboBox.getItemCount(); ++i) {
			items.add(comboBox.getItemAt(i));
		}
		return items;
	}

	private void openClaimEnable() throws Exception {
		// An empty result means no error dialog appeared at any step.
		assertEquals("", click("openButton"));
		assertEquals("", click("claimButton"));
		assertEquals("", click("deviceEnabledCheckBox"));
	}

	private String display(String... rows) {
		// Builds the body that the service prints: each row between bars on its own line. For
		// example, ("AB", "CD") gives "\n|AB|\n|CD|".
		return "\n|" + String.join("|\n|", rows) + "|";
	}

	@Test
	public void startOpensTheWindow() throws Exception {
		assertEquals("Line Display Testor", frame.getTitle());
		assertTrue(enabled("openButton"));
		assertTrue(enabled("quickTestButton"));
		assertFalse(enabled("claimButton"));
		String printed = out.toString();
		// The startup report must name the class path, the extension dirs and the control version
		// of the JavaPOS library in use.
		assertTrue(printed, printed.contains("java.class.path = ") && printed.contains("java.ext.dirs = ")
				&& printed.contains("Device control version = " + new jpos.LineDisplay().getDeviceControlVersion()));
	}

	@Test
	public void deviceSessionOpensClaimsEnablesReleasesAndCloses() throws Exception {
		assertEquals("", click("openButton"));
		// The service reports DeviceWindows 2, so the window list below runs 0 to 2.
		assertEquals("Device Windows: 2", label("deviceWindowsLabel"));
		assertEquals(java.util.List.of("998", "437", "850"), items("characterSetComboBox"));
		// CapCursorType 0x5A: BLOCK, UNDERLINE, REVERSE and BLINK
		assertEquals(java.util.List.of("DISP_CT_NONE", "DISP_CT_BLOCK", "DISP_CT_UNDERLINE", "DISP_CT_REVERSE"),
				items("cursorTypeComboBox"));
		// The blink box is enabled because CapCursorType includes DISP_CCT_BLINK.
		assertTrue(enabled("dispCtBlinkCheckBox"));
		assertEquals(java.util.List.of("0", "1", "2"), items("windowComboBox"));
		assertEquals(java.util.List.of("DISP_MT_NONE", "DISP_MT_INIT", "DISP_MT_UP", "DISP_MT_DOWN", "DISP_MT_LEFT",
				"DISP_MT_RIGHT"), items("marqueeTypeComboBox"));
		assertEquals("", click("claimButton"));
		assertEquals("", click("deviceEnabledCheckBox"));
		// On enable, the service sees PowerNotify enabled and fires a StatusUpdateEvent, which the
		// window prints and shows.
		assertTrue(out.toString().contains("Power state: PS_ONLINE"));
		assertEquals("Power State: PS_ONLINE", label("powerStateLabel"));
		assertTrue(enabled("displayTextButton"));
		assertEquals("", click("deviceEnabledCheckBox"));
		assertFalse(enabled("displayTextButton"));
		assertEquals("", click("releaseButton"));
		assertTrue(enabled("claimButton"));
		// Close while enabled disables and releases first.
		assertEquals("", click("claimButton"));
		assertEquals("", click("deviceEnabledCheckBox"));
		assertEquals("", click("closeButton"));
		assertFalse(this.<AbstractButton>component("deviceEnabledCheckBox").isSelected());
		assertFalse(enabled("releaseButton"));
		assertFalse(enabled("displayTextButton"));
		// After close, the property labels are cleared to their bare captions.
		assertEquals("Rows: ", label("rowsLabel"));
		assertTrue(enabled("openButton"));
		openClaimEnable();
		// A device without power reporting is opened without PowerNotify and can be closed.
		assertEquals("", click("closeButton"));
		// This jpos.xml entry reports no power reporting, so the service refuses setPowerNotify.
		// Open must still succeed without a dialog.
		type("logicalDeviceNameTextField", "LineDisplayWithoutPowerReporting");
		openClaimEnable();
		assertTrue(enabled("closeButton"));
	}

	@Test
	public void healthCheckShowsItsText() throws Exception {
		openClaimEnable();
		for (String kind : new String[] { "Internal", "External", "Interactive" }) {
			// The button names are built from the kind, for example "internalHCheckButton".
			assertEquals("", click(kind.toLowerCase() + "HCheckButton"));
			assertEquals("Check Health Text: " + kind + " HCheck: Successful", label("checkHealthTextLabel"));
		}
	}

	@Test
	public void dataFieldsConvertTextAndHex() throws Exception {
		// "AZ" is the bytes 0x41 and 0x5A, which gives "415A". The reverse, "3132", gives "12".
		assertEquals("", enter("textTextField", "AZ"));
		assertEquals("415A", this.<JTextField>component("hexTextField").getText());
		assertEquals("", enter("hexTextField", "3132"));
		assertEquals("12", this.<JTextField>component("textTextField").getText());
	}

	@Test
	public void displayTextAndDisplayTextAtSendTheTextAndAttribute() throws Exception {
		openClaimEnable();
		type("textTextField", "HI");
		click("dispDtBlinkCheckBox");
		assertEquals("", click("displayTextButton"));
		// Blink alone sends attribute 1. "HI" is padded to the 20-column row, and the second row
		// stays blank.
		assertTrue(out.toString().contains("displayText with attribute 1:" + display("HI" + " ".repeat(18), " ".repeat(20))));
		click("dispDtReverseCheckBox");
		type("textAtRowTextField", "1");
		type("textAtColumnTextField", "3");
		assertEquals("", click("displayTextAtButton"));
		// Blink plus reverse sends 3. Writing at row 1, column 3 leaves row 0 as it was.
		assertTrue(out.toString().contains("displayTextAt with attribute 3:"
				+ display("HI" + " ".repeat(18), "   HI" + " ".repeat(15))));
		assertEquals("Cursor Row: 1", label("cursorRowLabel"));
		// The cursor follows the text: column 3 plus the two characters of "HI" gives 5.
		assertEquals("Cursor Column: 5", label("cursorColumnLabel"));
		click("dispDtBlinkCheckBox");
		assertEquals("", click("displayTextButton"));
		// With blink turned off, only reverse remains, which gives attribute 2.
		assertTrue(out.toString().contains("displayText with attribute 2:"));
	}

	@Test
	public void clearTextAndScrollTextInEachDirection() throws Exception {
		openClaimEnable();
		type("textTextField", "AB");
		assertEquals("", click("displayTextButton"));
		// The steps are cumulative, each shifting the previous result by one position. Right moves
		// AB to column 1, down moves row 0 to row 1, up moves it back and left returns AB to
		// column 0.
		String[][] steps = {
			{ "DISP_ST_RIGHT", " AB" + " ".repeat(17), " ".repeat(20) },
			{ "DISP_ST_DOWN", " ".repeat(20), " AB" + " ".repeat(17) },
			{ "DISP_ST_UP", " AB" + " ".repeat(17), " ".repeat(20) },
			{ "DISP_ST_LEFT", "AB" + " ".repeat(18), " ".repeat(20) },
		};
		for (String[] step : steps) {
			select("scrollDirectionComboBox", step[0]);
			// Reset so that contains cannot match an identical print from an earlier step.
			out.reset();
			assertEquals("", click("scrollTextButton"));
			assertTrue(step[0] + out, out.toString().contains("scrollText:" + display(step[1], step[2])));
		}
		assertEquals("", click("clearTextButton"));
		assertTrue(out.toString().contains("clearText:" + display(" ".repeat(20), " ".repeat(20))));
		// clearText replaces the window, so its cursor starts again at 0,0.
		assertEquals("Cursor Column: 0", label("cursorColumnLabel"));
	}

	@Test
	public void textTimingAndLookAreSet() throws Exception {
		openClaimEnable();
		type("interCharacterWaitTextField", "50");
		assertEquals("", click("setInterCharacterWaitButton"));
		assertEquals("Inter-Character Wait: 50(ms)", label("interCharacterWaitLabel"));
		type("blinkRateTextField", "250");
		assertEquals("", click("setBlinkRateButton"));
		assertEquals("Blink Rate: 250(ms)", label("blinkRateLabel"));
		select("characterSetComboBox", "437");
		assertEquals("", click("setCharacterSetButton"));
		assertEquals("Character Set: 437", label("characterSetLabel"));
		javax.swing.JSpinner spinner = component("deviceBrightnessSpinner");
		// One step below the starting 100 gives 99. dialogs() flushes the change listener and
		// confirms that no error appeared.
		SwingUtilities.invokeAndWait(() -> spinner.setValue(spinner.getModel().getPreviousValue()));
		assertEquals("", dialogs());
		assertEquals("Device Brightness: 99%", label("deviceBrightnessLabel"));
	}

	@Test
	public void cursorPositionTypeAndUpdateAreSet() throws Exception {
		openClaimEnable();
		type("cursorRowTextField", "1");
		type("cursorColumnTextField", "7");
		assertEquals("", click("setCursorPositionButton"));
		assertEquals("Cursor Row: 1", label("cursorRowLabel"));
		assertEquals("Cursor Column: 7", label("cursorColumnLabel"));
		select("cursorTypeComboBox", "DISP_CT_UNDERLINE");
		click("dispCtBlinkCheckBox");
		assertEquals("", click("setCursorTypeButton"));
		assertEquals("Cursor Type: DISP_CT_UNDERLINE | DISP_CT_BLINK", label("cursorTypeLabel"));
		// CursorUpdate starts true, so one click turns it off.
		assertEquals("", click("cursorUpdateCheckBox"));
		assertEquals("Cursor Update: false", label("cursorUpdateLabel"));
	}

	@Test
	public void windowsAreCreatedSwitchedRefreshedAndDestroyed() throws Exception {
		openClaimEnable();
		type("viewportRowTextField", "1");
		type("viewportColumnTextField", "5");
		type("viewportHeightTextField", "1");
		type("viewportWidthTextField", "10");
		type("windowHeightTextField", "1");
		type("windowWidthTextField", "15");
		// The new window takes the lowest free number, 1, becomes current and reports its own
		// width of 15.
		assertEquals("", click("createWindowButton"));
		assertEquals("Current Window: 1", label("currentWindowLabel"));
		assertEquals("Columns: 15", label("columnsLabel"));
		select("windowComboBox", "0");
		assertEquals("", click("setCurrentWindowButton"));
		assertEquals("Columns: 20", label("columnsLabel"));
		select("windowComboBox", "1");
		// refreshWindow makes window 1 current and prints its single blank row of 15 columns.
		assertEquals("", click("refreshWindowButton"));
		assertEquals("Current Window: 1", label("currentWindowLabel"));
		assertTrue(out.toString().contains("window 1 after refreshWindow:" + display(" ".repeat(15))));
		assertEquals("", click("destroyWindowButton"));
		// Destroying the current window falls back to window 0 with its 2 rows.
		assertEquals("Current Window: 0", label("currentWindowLabel"));
		assertEquals("Rows: 2", label("rowsLabel"));
	}

	@Test
	public void marqueeFormatTypeAndWaitsAreSet() throws Exception {
		// The marquee setters do not check the claim, so opening the device is enough.
		assertEquals("", click("openButton"));
		select("marqueeFormatComboBox", "DISP_MF_PLACE");
		assertEquals("", click("setMarqueeFormatButton"));
		assertEquals("Marquee Format: DISP_MF_PLACE", label("marqueeFormatLabel"));
		select("marqueeTypeComboBox", "DISP_MT_DOWN");
		assertEquals("", click("setMarqueeTypeButton"));
		assertEquals("Marquee Type: DISP_MT_DOWN", label("marqueeTypeLabel"));
		type("marqueeRepeatWaitTextField", "1000");
		assertEquals("", click("setMarqueeRepeatWaitButton"));
		assertEquals("Marquee Repeat Wait: 1000", label("marqueeRepeatWaitLabel"));
		type("marqueeUnitWaitTextField", "500");
		assertEquals("", click("setMarqueeUnitWaitButton"));
		assertEquals("Marquee Unit Wait: 500", label("marqueeUnitWaitLabel"));
	}

	@Test
	public void quickTestReopensTheDeviceAndRunsItsScript() throws Exception {
		// The quick test opens the device itself and runs the default script, whose output is two
		// 5-column rows.
		assertEquals("", click("quickTestButton"));
		assertTrue(out.toString().contains("displayTextAt with attribute 0:" + display("0123A", "B6789")));
		assertEquals("Marquee Type: DISP_MT_LEFT", label("marqueeTypeLabel"));
		assertEquals("Marquee Format: DISP_MF_WALK", label("marqueeFormatLabel"));
		// With the device open, the next quick test closes it first, so it gets window 1 again.
		select("quickTestNumberComboBox", "6");
		assertEquals("", click("quickTestButton"));
		assertTrue(out.toString().contains("displayText with attribute 0:" + display("PLACE RIGHT TEST!   ")));
		assertEquals("Current Window: 1", label("currentWindowLabel"));
		assertEquals("Marquee Format: DISP_MF_PLACE", label("marqueeFormatLabel"));
	}

	@Test
	public void aFieldThatIsNotANumberSendsNothing() throws Exception {
		assertEquals("", click("openButton"));
		type("claimTimeoutTextField", "one second");
		// The window parses the timeout before calling claim, so the parse error appears as a
		// dialog and nothing is claimed.
		assertTrue(click("claimButton").startsWith("java.lang.NumberFormatException"));
		assertTrue(enabled("claimButton"));
		assertFalse(enabled("deviceEnabledCheckBox"));
	}

	@Test
	public void aDeviceRefusalShowsTheErrorCodes() throws Exception {
		type("logicalDeviceNameTextField", "NoSuchDisplay");
		// The loader finds no such entry. The message ends with the error code and an extended
		// code of 0.
		assertTrue(click("openButton").endsWith("Error code: " + jpos.JposConst.JPOS_E_NOEXIST + ", 0"));
		assertTrue(enabled("openButton"));
		type("logicalDeviceNameTextField", "LineDisplay");
		openClaimEnable();
		select("windowComboBox", "2");
		// Window 2 was never created, so setCurrentWindow refuses it.
		assertTrue(click("setCurrentWindowButton").endsWith("Error code: " + jpos.JposConst.JPOS_E_ILLEGAL + ", 0"));
		type("textAtRowTextField", "2");
		out.reset();
		// Row 2 is outside the 2-row window. The range check throws before any text is written, so
		// nothing is printed.
		assertTrue(click("displayTextAtButton").endsWith("Error code: " + jpos.JposConst.JPOS_E_ILLEGAL + ", 0"));
		assertFalse(out.toString().contains("displayTextAt"));
	}
}
