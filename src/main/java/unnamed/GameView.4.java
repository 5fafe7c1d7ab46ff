package unnamed;
import java.util.Vector;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;

public final class GameView extends GameCanvas implements Runnable {

	private volatile boolean running;
	volatile int threadState;
	protected int countdown;
	protected char[] textBuffer;
	private Vector pendingItems;
	private int rowIndex;
	private boolean paused;
	private int[] columnWidths;
	private int menuIndex;
	private char[][] textLines;
	private boolean redraw;
	private int mode;
	private int offset;
	private int[] bonusValues;
	private byte[] rawData;
	private Sprite anchorSprite;
	private Object backCommand;
	private Object backCmd;
	private Object backSoftKey;
	private Object altSoftKey;
	private Object cancelCommand;
	private Object menuCommand;
	private Object altCommand;
	private char[] pendingText;
	private int[] bestTimes;
	private char[][] stringTable;
	private Sprite smallFont;
	public char[] inputText;
	public char[] inputTextAlt;
	public Sprite currentItem;
	public char[] statusText;
	public int statusCode;
	public boolean soundOn;
	Sprite arrowSprites;
	int airTime;
	Image background;
	int[][] rallyTable;
	char[][][] dialogScripts;
	char[][] helpTable;
	Image logo;
	boolean blinkOn;
	char[][] helpLines;
	boolean optionsChanged;
	boolean demoMode;
	int delay;
	boolean hasReply;
	int[] replyValues;
	int[][] eventTable;
	int ratingIndex;
	int eventNumber;
	int bonusSeconds;
	String categoryCode;
	boolean awaitingReply;
	Sprite resultList;

	protected final Sprite buildScreen(final int nScreen) {
		switch (nScreen) {
		case 0:
			this.beginText(0, 1, null, -2, -3, this.backSoftKey, this.backCmd, anchorSprite);
			this.queueText(0, 0, getTextAt(112, helpTable, 1), null, -1, anchorSprite);
			this.queueText(0, 1, getTextAt(113, helpTable, 1), null, -1, anchorSprite);
			this.queueText(0, 2, getTextAt(114, helpTable, 1), null, -1, anchorSprite);
			this.queueText(0, 3, getTextAt(115, helpTable, 1), null, -1, anchorSprite);
			this.queueText(0, 4, getTextAt(116, helpTable, 1), null, -1, anchorSprite);
			return this.finishBuild();
		case 1: {
			this.beginText(1, 14, null, -2, -1, altSoftKey, cancelCommand, anchorSprite);
			final char[][] texts = new char[1][];
			texts[0] = Integer.toString(rowIndex).toCharArray();

			int stringId;
			if (!soundOn) {
				if (rowIndex > 1) {
					stringId = 99;
				} else {
					stringId = 97;
				}
			} else if (rowIndex <= 1) {
				stringId = 98;
			} else {
				stringId = 100;
			}

			this.queueText(1, 0, getTextAt(stringId, helpTable, 1), texts, -1, smallFont);
			final Sprite help2 = this.finishBuild();
			help2.setMinDuration(1000);
			return help2;
		}
		case 2:
		case 8:
		case 28:
		case 29:
		case 86:
		case 87:
			break;
		case 4: {
			this.beginText(4, 5, null, -3, -3, this.backCommand, this.backCmd, anchorSprite);
			if (blinkOn) {
				this.queueText(4, 0, getTextAt(96, helpTable, 1), null, -1, anchorSprite);
			} else {
				this.queueText(4, 0, new char[0], null, -1, anchorSprite);
			}
			final Sprite splash = this.finishBuild();
			splash.setMinDuration(600);
			splash.setTimeout(10000);
			return splash;
		}
		case 5: {
			this.beginText(5, 6, null, -3, -3, this.backCommand, this.backCmd, anchorSprite);
			if (!blinkOn) {
				this.queueText(5, 0, new char[0], null, -1, anchorSprite);
			} else {
				this.queueText(5, 0, getTextAt(96, helpTable, 1), null, -1, anchorSprite);
			}
			this.queueText(5, 0, getTextAt(206, helpTable, 1), null, -1, smallFont);
			final Sprite splash = this.finishBuild();
			splash.setMinDuration(600);
			splash.setTimeout(2000);
			return splash;
		}
		case 6: {
			this.background = null;
			this.logo = null;
			if (optionsChanged) {
				saveOptions(-1);
			}
			this.beginText(6, 15, getTextAt(103, helpTable, 1), -2, 19,
					this.backSoftKey, menuCommand, anchorSprite);
			if (this.pendingText.length != 0) {
				this.queueText(6, 0, getTextAt(168, helpTable, 1), null, -1, anchorSprite);
			}
			if (this.pendingText.length == 0) {
				this.queueText(6, 2, getTextAt(169, helpTable, 1), null, -1, anchorSprite);
			} else {
				this.queueText(6, 2, getTextAt(169, helpTable, 1), null, 21, anchorSprite);
			}
			this.queueText(6, 1, getTextAt(170, helpTable, 1), null, -1, anchorSprite);
			if (hasText() && !awaitingReply) {
				if (!categoryCode.equals("") && !categoryCode.equals("")) {
					if (!categoryCode.equals("")) {
						this.queueText(6, 65, getTextAt(144, helpTable, 1), null, 65, anchorSprite);
					} else {
						this.queueText(6, 65, getTextAt(137, helpTable, 1), null, 65, anchorSprite);
					}
				} else {
					this.queueText(6, 65, getTextAt(119, helpTable, 1), null, 65, anchorSprite);
				}
			}
			this.queueText(6, 4, getTextAt(110, helpTable, 1), null, 7, anchorSprite);
			if (hasCatalogUrl()) {
				this.queueText(6, 5, getTextAt(111, helpTable, 1), null, 9, anchorSprite);
			}
			if (!hasText()) {
				this.queueText(6, 6, getTextAt(172, helpTable, 1), null, 10, anchorSprite);
			}
			this.queueText(6, 7, getTextAt(9, stringTable, 0), null, 15, anchorSprite);
			this.queueText(6, 8, getTextAt(109, helpTable, 1), null, 18, anchorSprite);
			this.queueText(6, 9, getTextAt(108, helpTable, 1), null, 19, anchorSprite);

			final Sprite menu = this.finishBuild();

			this.eventNumber = 0;
			ratingIndex = 0;

			return menu;
		}
		case 7: {
			this.beginText(7, 1, getTextAt(110, helpTable, 1), -2, 6, this.backSoftKey, this.backCmd, anchorSprite);
			this.queueText(7, 0, getTextAt(106, helpTable, 1), null, -1, anchorSprite);
			final char[] text = getTextAt(28, stringTable, 0);
			final char[][] texts = new char[1][];
			char[] state;
			if (!soundOn) {
				state = getTextAt(27, stringTable, 0);
			} else {
				state = getTextAt(26, stringTable, 0);
			}
			texts[0] = state;
			this.queueText(7, 1, text, texts, -1, anchorSprite);
			this.queueText(7, 2, getTextAt(204, helpTable, 1), null, 49, anchorSprite);
			return this.finishBuild();
		}
		case 9:
			if (hasCatalogUrl()) {
				this.beginText(9, 14, null, -1, 6, altSoftKey, cancelCommand, anchorSprite);
				this.queueText(9, 0, getTextAt(101, helpTable, 1), null, -1, smallFont);
				return this.finishBuild();
			}
			break;
		case 10:
			this.beginText(10, 1, getTextAt(172, helpTable, 1), -2, 6, this.backCommand, this.backCmd, anchorSprite);
			this.queueText(10, 0, getTextAt(172, helpTable, 1), null, 12, anchorSprite);
			this.queueText(10, 1, getTextAt(173, helpTable, 1), null, 11, anchorSprite);
			return this.finishBuild();
		case 11:
			this.beginText(11, 1, getTextAt(173, helpTable, 1), 14, 10, this.backCommand, this.backCmd, anchorSprite);
			for (int n = 0; n < 16; n++) {
				this.queueText(11, 0, getTextAt(countdown + n, stringTable, 0), null, -1, anchorSprite);
			}
			return this.finishBuild();
		case 12:
			return buildMenu(12, this.backCommand, -2, this.backCmd, 10);
		case 13:
			return buildMenu(13, this.backCommand, -2, null, -3);
		case 14: {
			int n = 0;
			final Object backCommand = this.backCommand;
			final Object backCmd = this.backCmd;
			final int listIndex = currentItem.getSelectedIndex();
			this.beginText(14, 7, getTextAt(countdown + listIndex, stringTable, 0), -2, 11,
					backCommand, backCmd, anchorSprite);
			final int length = rallyTable[listIndex].length;
			for (; n < length; n++) {
				this.queueText(14, n + 1,
						formatLine(n + 1, dialogScripts[listIndex][n], rallyTable[listIndex][n], true),
						null, -1, smallFont);
			}
			return this.finishBuild();
		}
		case 15:
			return buildSubScreen(nScreen, 6);
		case 16:
		case 17:
			return buildSubScreen(nScreen, 15);
		case 18: {
			final char[][] info = new char[3][];
			String name = ((MIDlet) Launcher.instance).getAppProperty("MIDlet-Name");
			if (name == null) {
				name = "??";
			}
			info[0] = name.toCharArray();
			String version = ((MIDlet) Launcher.instance).getAppProperty("MIDlet-Version");
			if (version == null) {
				version = "?.?.?";
			}
			info[1] = version.toCharArray();
			String vendor = ((MIDlet) Launcher.instance).getAppProperty("MIDlet-Vendor");
			if (vendor == null) {
				vendor = "??";
			}
			info[2] = vendor.toCharArray();
			return buildAboutScreen(18, 9, 6, helpTable, 1, 107, info, getTextAt(109, helpTable, 1));
		}
		case 19:
			this.beginText(19, 14, null, -1, 6, altSoftKey, cancelCommand, anchorSprite);
			this.queueText(19, 0, getTextAt(105, helpTable, 1), null, -1, smallFont);
			return this.finishBuild();
		case 20:
			this.beginText(20, 1, getTextAt(106, helpTable, 1), -2, 7, this.backSoftKey, this.backCmd, anchorSprite);
			this.queueText(20, 0, getTextAt(112, helpTable, 1), null, -1, anchorSprite);
			this.queueText(20, 1, getTextAt(113, helpTable, 1), null, -1, anchorSprite);
			this.queueText(20, 2, getTextAt(114, helpTable, 1), null, -1, anchorSprite);
			this.queueText(20, 3, getTextAt(115, helpTable, 1), null, -1, anchorSprite);
			this.queueText(20, 4, getTextAt(116, helpTable, 1), null, -1, anchorSprite);
			return this.finishBuild();
		case 21: {
			hasText();
			this.beginText(21, 14, null, -1, 6, altSoftKey, cancelCommand, anchorSprite);
			this.queueText(21, 0, getTextAt(171, helpTable, 1), null, -1, anchorSprite);
			return this.finishBuild();
		}
		case 22: {
			char[] keyword = this.inputText;
			if (!this.canSubmit()) {
				keyword = concat(keyword, new char[] {});
			}
			int focus;
			if (this.inputText.length != 0) {
				focus = -1;
			} else {
				focus = -3;
			}
			Object command;
			if (this.inputText.length != 0) {
				command = this.backCommand;
			} else {
				command = null;
			}
			Object title;
			if (this.inputText.length != 0) {
				title = this.altCommand;
			} else {
				title = this.backCmd;
			}
			this.beginText(22, 3, null, focus, -1, command, title, anchorSprite);
			this.queueText(22, 0, getTextAt(102, helpTable, 1), null, -1, anchorSprite);
			this.queueText(22, 1, keyword, null, -1, anchorSprite);
			return this.finishBuild();
		}
		case 23:
			this.beginText(23, 2, null, -2, -3, this.backCommand, this.backCmd, anchorSprite);
			this.queueText(23, 0, getTextAt(104, helpTable, 1), null, -1, smallFont);
			return this.finishBuild();
		case 24:
			this.beginText(24, 10, getTextAt(176, helpTable, 1), -2, -1, this.backSoftKey, this.backCmd, anchorSprite);
			this.queueText(24, 11, getTextAt(76 + ratingIndex, stringTable, 0), null, -1, anchorSprite);
			return this.finishBuild();
		case 25:
			this.beginText(25, 2, getTextAt(76 + ratingIndex, stringTable, 0), -2, -1, this.backCommand, this.backCmd, anchorSprite);
			this.queueText(25, 1, getTextAt(-1 + ratingIndex, helpTable, 1), null, -1, smallFont);
			return this.finishBuild();
		case 26:
		case 27: {
			final char[] title = getTextAt(177, helpTable, 1);
			Object command;
			if (demoMode && this.eventNumber > delay || !demoMode && this.eventNumber > bonusSeconds) {
				command = null;
			} else {
				command = this.backSoftKey;
			}
			this.beginText(nScreen, 10, title, -2, -1, command, this.backCmd, anchorSprite);
			final char[] event = getTextAt(countdown + this.eventNumber, stringTable, 0);
			char[] text;
			if (demoMode && this.eventNumber > delay || !demoMode && this.eventNumber > bonusSeconds) {
				final char[] suffix = getTextAt(166, helpTable, 1);
				text = concat(concat(event, new char[] {}), suffix);
			} else {
				final char[] suffix = getTextAt(167, helpTable, 1);
				text = concat(concat(event, new char[] {}), suffix);
			}
			this.queueText(nScreen, 14, text, null, -1, anchorSprite);
			return this.finishBuild();
		}
		case 30:
		case 31: {
			final char[] title = getTextAt(207, helpTable, 1);
			int focus;
			if (nScreen == 31) {
				focus = 27;
			} else {
				focus = 26;
			}
			this.beginText(30, 10, title, -2, focus, this.backSoftKey, this.backCmd, anchorSprite);
			this.queueText(30, 9, getTextAt(175, helpTable, 1), null, -1, anchorSprite);
			final int event = this.eventNumber;
			int freeForm;
			if (eventTable[event][3] != 0) {
				freeForm = 1;
			} else {
				freeForm = 0;
			}
			if (freeForm != 0) {
				this.queueText(30, 10, getTextAt(199, helpTable, 1), null, -1, anchorSprite);
			}
			if (hasText() && !awaitingReply) {
				this.queueText(30, 11, getTextAt(200, helpTable, 1), null, -1, anchorSprite);
				this.queueText(30, 12, getTextAt(201, helpTable, 1), null, -1, anchorSprite);
			}
			return this.finishBuild();
		}
		case 33:
			this.beginText(33, 2, null, -2, -1, this.backCommand, null, anchorSprite);
			return this.finishBuild();
		case 49:
			this.beginText(2, 14, null, -1, -1, altSoftKey, cancelCommand, anchorSprite);
			this.queueText(2, 0, getTextAt(205, helpTable, 1), null, -1, smallFont);
			return this.finishBuild();
		default:
			if (hasText()) {
				switch (nScreen) {
				case 50:
					return buildOnlineMenu();
				case 51:
					this.beginText(51, 1, getTextAt(162, helpTable, 1), -1, -3, this.backSoftKey, this.backCmd, anchorSprite);
					this.queueText(51, 0, new StringBuffer().append(new String(getTextAt(153, helpTable, 1))).append(" ")
							.append(new String(getTruncatedText(true))).toString().toCharArray(), null, -1, anchorSprite);
					this.queueText(51, 1, getTextAt(163, helpTable, 1), null, -1, anchorSprite);
					return this.finishBuild();
				case 52:
					this.beginText(52, 1, getTextAt(161, helpTable, 1), -1, -3, this.backSoftKey, this.backCmd, anchorSprite);
					if (!categoryCode.equals("") && !categoryCode.equals("")) {
						if (!categoryCode.equals("")) {
							this.queueText(52, 0, getTextAt(145, helpTable, 1), null, -1, anchorSprite);
						} else {
							this.queueText(52, 0, getTextAt(142, helpTable, 1), null, -1, anchorSprite);
						}
					} else {
						this.queueText(52, 0, getTextAt(121, helpTable, 1), null, -1, anchorSprite);
					}
					this.queueText(52, 1, getTextAt(163, helpTable, 1), null, -1, anchorSprite);
					return this.finishBuild();
				case 53: {
					if (!categoryCode.equals("") && !categoryCode.equals("") && !categoryCode.equals("")) {
						char[] keyword = this.inputText;
						if (!canSubmit()) {
							keyword = concat(keyword, new char[] {});
						}
						final char[] title = getTextAt(154, helpTable, 1);
						Object command;
						if (this.inputText.length != 0) {
							command = this.backCommand;
						} else {
							command = null;
						}
						Object softKey;
						if (this.inputText.length != 0) {
							softKey = this.altCommand;
						} else {
							softKey = this.backCmd;
						}
						this.beginText(53, 3, title, -1, -1, command, softKey, anchorSprite);
						this.queueText(53, 1, getTextAt(155, helpTable, 1), null, -1, anchorSprite);
						this.queueText(53, 2, keyword, null, -1, anchorSprite);
						final Sprite profile = this.finishBuild();
						profile.setSelection(0);
						return profile;
					}
					char[] keyword = this.inputText;
					if (!canSubmit()) {
						keyword = concat(keyword, new char[] {});
					}
					final char[] second = this.inputTextAlt;
					final char[] title = getTextAt(154, helpTable, 1);
					Object command;
					if (this.inputText.length == 0) {
						command = null;
					} else {
						command = this.backSoftKey;
					}
					Object softKey;
					if (this.inputText.length != 0) {
						softKey = this.altCommand;
					} else {
						softKey = this.backCmd;
					}
					this.beginText(53, 3, title, -1, -1, command, softKey, anchorSprite);
					this.queueText(53, 1, getTextAt(155, helpTable, 1), null, -1, anchorSprite);
					if (keyword.length == 0) {
						this.queueText(53, 2, new char[0], null, -1, anchorSprite);
					} else {
						this.queueText(53, 2, keyword, null, -1, anchorSprite);
					}
					this.queueText(53, 3, getTextAt(156, helpTable, 1), null, -1, anchorSprite);
					if (second.length == 0) {
						this.queueText(53, 4, new char[0], null, -1, anchorSprite);
					} else {
						this.queueText(53, 4, second, null, -1, anchorSprite);
					}
					return this.finishBuild();
				}
				case 54: {
					if (!categoryCode.equals("") && !categoryCode.equals("") && !categoryCode.equals("")) {
						break;
					}
					final char[] second = concat(this.inputTextAlt, new char[] {});
					final char[] keyword = this.inputText;
					final char[] title = getTextAt(154, helpTable, 1);
					Object command;
					if (this.inputTextAlt.length != 0) {
						command = this.backSoftKey;
					} else {
						command = null;
					}
					Object softKey;
					if (this.inputTextAlt.length != 0) {
						softKey = this.altCommand;
					} else {
						softKey = this.backCmd;
					}
					this.beginText(54, 4, title, -1, -1, command, softKey, anchorSprite);
					this.queueText(54, 1, getTextAt(155, helpTable, 1), null, -1, anchorSprite);
					if (keyword.length == 0) {
						this.queueText(54, 2, new char[0], null, -1, anchorSprite);
					} else {
						this.queueText(54, 2, keyword, null, -1, anchorSprite);
					}
					this.queueText(54, 3, getTextAt(156, helpTable, 1), null, -1, anchorSprite);
					if (second.length == 0) {
						this.queueText(54, 4, new char[0], null, -1, anchorSprite);
					} else {
						this.queueText(54, 4, second, null, -1, anchorSprite);
					}
					final Sprite profile = this.finishBuild();
					profile.setSelection(3);
					return profile;
				}
				case 55: {
					char[] status = this.statusText;
					int focus = 53;
					if (statusCode <= 0 && statusCode > -40) {
						focus = -1;
						if (!categoryCode.equals("") && !categoryCode.equals("")) {
							if (!categoryCode.equals("")) {
								status = getTextAt(147, helpTable, 1);
							} else {
								status = getTextAt(141, helpTable, 1);
							}
						} else {
							status = getTextAt(118, helpTable, 1);
						}
					}
					this.beginText(55, 13, null, -2, -3, this.backCommand, null, anchorSprite);
					this.queueText(55, 0, status, null, focus, smallFont);
					return this.finishBuild();
				}
				case 56:
					this.beginText(56, 13, null, -2, -3, this.backCommand, null, anchorSprite);
					if (!categoryCode.equals("") && !categoryCode.equals("")) {
						if (!categoryCode.equals("")) {
							if (categoryCode.equals("")) {
								this.queueText(56, 0, getTextAt(148, helpTable, 1), null, -1, smallFont);
							}
						} else {
							this.queueText(56, 0, getTextAt(139, helpTable, 1), null, -1, smallFont);
						}
					} else {
						this.queueText(56, 0, getTextAt(117, helpTable, 1), null, -1, smallFont);
					}
					return this.finishBuild();
				case 57:
					this.beginText(57, 13, null, -2, -3, this.backCommand, this.backCmd, anchorSprite);
					this.queueText(57, 0, this.statusText, null, -1, smallFont);
					return this.finishBuild();
				case 58: {
					if (!categoryCode.equals("")) {
						if (!categoryCode.equals("") && !categoryCode.equals("")) {
							this.beginText(58, 1, getTextAt(151, helpTable, 1), -2, 65, this.backSoftKey, this.backCmd, anchorSprite);
							this.queueText(58, 0, getTextAt(181, helpTable, 1), null, -1, anchorSprite);
							this.queueText(58, 1, getTextAt(182, helpTable, 1), null, -1, anchorSprite);
							this.queueText(58, 2, getTextAt(183, helpTable, 1), null, -1, anchorSprite);
							this.queueText(58, 3, getTextAt(184, helpTable, 1), null, -1, anchorSprite);
							this.queueText(58, 4, getTextAt(185, helpTable, 1), null, -1, anchorSprite);
							this.queueText(58, 5, getTextAt(186, helpTable, 1), null, -1, anchorSprite);
							this.queueText(58, 6, getTextAt(187, helpTable, 1), null, -1, anchorSprite);
							this.queueText(58, 7, getTextAt(188, helpTable, 1), null, -1, anchorSprite);
							this.queueText(58, 8, getTextAt(189, helpTable, 1), null, -1, anchorSprite);
							this.queueText(58, 9, getTextAt(190, helpTable, 1), null, -1, anchorSprite);
						} else {
							this.beginText(58, 1, getTextAt(151, helpTable, 1), -2, 65, this.backSoftKey, this.backCmd, anchorSprite);
							this.queueText(58, 0, getTextAt(127, helpTable, 1), null, -1, anchorSprite);
							this.queueText(58, 1, getTextAt(128, helpTable, 1), null, -1, anchorSprite);
							this.queueText(58, 2, getTextAt(129, helpTable, 1), null, -1, anchorSprite);
							this.queueText(58, 3, getTextAt(130, helpTable, 1), null, -1, anchorSprite);
							this.queueText(58, 4, getTextAt(131, helpTable, 1), null, -1, anchorSprite);
							this.queueText(58, 5, getTextAt(132, helpTable, 1), null, -1, anchorSprite);
							this.queueText(58, 6, getTextAt(133, helpTable, 1), null, -1, anchorSprite);
							this.queueText(58, 7, getTextAt(134, helpTable, 1), null, -1, anchorSprite);
							this.queueText(58, 8, getTextAt(135, helpTable, 1), null, -1, anchorSprite);
							this.queueText(58, 9, getTextAt(136, helpTable, 1), null, -1, anchorSprite);
						}
					} else {
						this.beginText(58, 1, getTextAt(151, helpTable, 1), -2, 65, this.backSoftKey, this.backCmd, anchorSprite);
						this.queueText(58, 5, getTextAt(192, helpTable, 1), null, -1, anchorSprite);
						this.queueText(58, 6, getTextAt(193, helpTable, 1), null, -1, anchorSprite);
						this.queueText(58, 7, getTextAt(194, helpTable, 1), null, -1, anchorSprite);
						this.queueText(58, 8, getTextAt(195, helpTable, 1), null, -1, anchorSprite);
						this.queueText(58, 9, getTextAt(196, helpTable, 1), null, -1, anchorSprite);
					}
					final Sprite finalMenu = this.finishBuild();
					if (categoryCode.equals("")) {
						finalMenu.setSelection(5);
					}
					return finalMenu;
				}
				case 59: {
					final int selected = this.menuIndex;
					if (!categoryCode.equals("") && !categoryCode.equals("")) {
						if (categoryCode.equals("")) {
							final char[][] texts = new char[1][];
							switch (selected) {
							case 5:
								texts[0] = getTextAt(192, helpTable, 1);
								break;
							case 6:
								texts[0] = getTextAt(193, helpTable, 1);
								break;
							case 7:
								texts[0] = getTextAt(194, helpTable, 1);
								break;
							case 8:
								texts[0] = getTextAt(195, helpTable, 1);
								break;
							case 9:
								texts[0] = getTextAt(196, helpTable, 1);
								break;
							default:
								break;
							}
							this.beginText(59, 13, null, -2, 58, this.backCommand, null, anchorSprite);
							this.queueText(59, 0, getTextAt(191, helpTable, 1), texts, -1, smallFont);
							return this.finishBuild();
						}
						this.beginText(59, 13, null, -2, -3, this.backCommand, null, anchorSprite);
						this.queueText(59, 0, getTextAt(140, helpTable, 1), null, -1, smallFont);
						return this.finishBuild();
					}
					final char[][] texts = new char[1][];
					switch (selected) {
					case 0:
						texts[0] = getTextAt(127, helpTable, 1);
						break;
					case 1:
						texts[0] = getTextAt(128, helpTable, 1);
						break;
					case 2:
						texts[0] = getTextAt(129, helpTable, 1);
						break;
					case 3:
						texts[0] = getTextAt(130, helpTable, 1);
						break;
					case 4:
						texts[0] = getTextAt(131, helpTable, 1);
						break;
					case 5:
						texts[0] = getTextAt(132, helpTable, 1);
						break;
					case 6:
						texts[0] = getTextAt(133, helpTable, 1);
						break;
					case 7:
						texts[0] = getTextAt(134, helpTable, 1);
						break;
					case 8:
						texts[0] = getTextAt(135, helpTable, 1);
						break;
					case 9:
						texts[0] = getTextAt(136, helpTable, 1);
						break;
					default:
						break;
					}
					this.beginText(59, 13, null, -2, 58, this.backCommand, null, anchorSprite);
					this.queueText(59, 0, getTextAt(126, helpTable, 1), texts, -1, smallFont);
					return this.finishBuild();
				}
				case 60:
					this.beginText(60, 13, null, -2, -3, this.backCommand, null, anchorSprite);
					this.queueText(60, 0, getTextAt(160, helpTable, 1), null, -1, smallFont);
					return this.finishBuild();
				case 61:
					this.beginText(61, 13, null, -2, -3, this.backCommand, this.backCmd, anchorSprite);
					this.queueText(61, 0, getTextAt(159, helpTable, 1), null, -1, smallFont);
					return this.finishBuild();
				case 62:
					if (categoryCode.equals("")) {
						this.beginText(62, 8, getTextAt(197, helpTable, 1), -2, 65, this.backCommand, null, anchorSprite);
					} else {
						this.beginText(62, 8, getTextAt(-1, helpTable, 1), -2, 65, this.backCommand, null, anchorSprite);
					}
					if (resultList.count != 0) {
						final int nCount = resultList.count;
						for (int n = 0; n < nCount; n++) {
							this.queueText(62, n + 1,
									formatLine(n + 1, resultList.names[n].toCharArray(), resultList.values[n], false),
									null, -1, smallFont);
						}
					} else {
						this.queueText(62, 0, getTextAt(180, helpTable, 1), null, -1, smallFont);
					}
					if (resultList.total != 0) {
						final char[][] text = {Integer.toString(resultList.total).toCharArray()};
						helpLines = wrapText(smallFont, getTextAt(164, helpTable, 1), 128 - (anchorSprite.getMargin() << 1), text);
					} else {
						helpLines = wrapText(smallFont, getTextAt(165, helpTable, 1), 128 - (anchorSprite.getMargin() << 1), null);
					}
					return this.finishBuild();
				case 63:
					this.beginText(63, 1, getTextAt(173, helpTable, 1), -2, 65, this.backCommand, this.backCmd, anchorSprite);
					for (int n = 0; n < 16; n++) {
						this.queueText(63, 0, getTextAt(countdown + n, stringTable, 0), null, -1, anchorSprite);
					}
					return this.finishBuild();
				case 64:
					this.beginText(64, 8, getTextAt(countdown + this.eventNumber, stringTable, 0), -2, 65,
							this.backCommand, null, anchorSprite);
					if (resultList.count != 0) {
						final int nCount = resultList.count;
						for (int n = 0; n < nCount; n++) {
							this.queueText(64, n + 1,
									formatLine(n + 1, resultList.names[n].toCharArray(), resultList.values[n], true),
									null, -1, smallFont);
						}
					} else {
						this.queueText(64, 0, getTextAt(180, helpTable, 1), null, -1, smallFont);
					}
					if (resultList.total != 0) {
						final char[][] text = {Integer.toString(resultList.total).toCharArray()};
						helpLines = wrapText(smallFont, getTextAt(164, helpTable, 1), 128 - (smallFont.getMargin() << 1), text);
					} else {
						helpLines = wrapText(smallFont, getTextAt(165, helpTable, 1), 128 - (smallFont.getMargin() << 1), null);
					}
					return this.finishBuild();
				case 65:
					if (!categoryCode.equals("") && !categoryCode.equals("")) {
						if (!categoryCode.equals("")) {
							this.beginText(65, 1, getTextAt(144, helpTable, 1), -2, 6, this.backSoftKey, this.backCmd, anchorSprite);
						} else {
							this.beginText(65, 1, getTextAt(137, helpTable, 1), -2, 6, this.backSoftKey, this.backCmd, anchorSprite);
						}
					} else {
						this.beginText(65, 1, getTextAt(119, helpTable, 1), -2, 6, this.backSoftKey, this.backCmd, anchorSprite);
					}
					if (!categoryCode.equals("")) {
						if (!categoryCode.equals("") && !categoryCode.equals("")) {
							this.queueText(65, 0, getTextAt(158, helpTable, 1), null, -1, anchorSprite);
							this.queueText(65, 1, getTextAt(173, helpTable, 1), null, -1, anchorSprite);
							this.queueText(65, 2, getTextAt(151, helpTable, 1), null, -1, anchorSprite);
						} else {
							this.queueText(65, 0, getTextAt(157, helpTable, 1), null, -1, anchorSprite);
							this.queueText(65, 1, getTextAt(173, helpTable, 1), null, -1, anchorSprite);
							this.queueText(65, 2, getTextAt(151, helpTable, 1), null, -1, anchorSprite);
						}
					} else {
						this.queueText(65, 0, getTextAt(197, helpTable, 1), null, -1, anchorSprite);
						this.queueText(65, 1, getTextAt(173, helpTable, 1), null, -1, anchorSprite);
						this.queueText(65, 2, getTextAt(151, helpTable, 1), null, -1, anchorSprite);
					}
					if (!categoryCode.equals("") && !categoryCode.equals("")) {
						if (categoryCode.equals("")) {
							this.queueText(65, 4, getTextAt(178, helpTable, 1), null, -1, anchorSprite);
						}
					} else {
						this.queueText(65, 4, getTextAt(122, helpTable, 1), null, -1, anchorSprite);
						if (categoryCode.equals("")) {
							this.queueText(65, 3, getTextAt(120, helpTable, 1), null, -1, anchorSprite);
						}
					}
					return this.finishBuild();
				case 66:
					if (!categoryCode.equals("") && !categoryCode.equals("") && !categoryCode.equals("")) {
						break;
					}
					this.beginText(66, 13, null, -2, -3, this.backCommand, this.backCmd, anchorSprite);
					this.queueText(66, 0, getTextAt(124, helpTable, 1), null, -1, smallFont);
					return this.finishBuild();
				case 67:
					if (!categoryCode.equals("") && !categoryCode.equals("") && !categoryCode.equals("")) {
						break;
					}
					this.beginText(67, 13, null, -3, 65, this.backCommand, this.backCmd, anchorSprite);
					this.queueText(67, 0, getTextAt(179, helpTable, 1), null, -1, smallFont);
					return this.finishBuild();
				case 68:
					if (!categoryCode.equals("") && !categoryCode.equals("") && !categoryCode.equals("")) {
						break;
					}
					this.beginText(68, 13, null, -3, 65, this.backCommand, this.backCmd, anchorSprite);
					this.queueText(68, 0, getTextAt(125, helpTable, 1), null, -1, smallFont);
					return this.finishBuild();
				case 81:
				case 82: {
					if (resultList.count <= 0) {
						return buildScreen(85);
					}
					int n = 0;
					hasReply = true;
					final String encoded = resultList.encodedData[0];
					// every value is packed into two chars, high 16 bits first
					final int[] values = new int[encoded.length() / 2];
					for (; n < values.length; n++) {
						values[n] = encoded.charAt(n << 1) << 16 | encoded.charAt((n << 1) + 1);
					}
					replyValues = values;
					final char[][] texts = {formatValue(replyValues[3], textBuffer, false)};
					this.beginText(nScreen, 13, null, -1, -1, this.backCommand, this.backCmd, anchorSprite);
					this.queueText(nScreen, 0, getTextAt(202, helpTable, 1), texts, -1, smallFont);
					return this.finishBuild();
				}
				case 83:
				case 84:
					this.beginText(nScreen, 14, null, -1, -1, altSoftKey, cancelCommand, anchorSprite);
					this.queueText(nScreen, 0, getTextAt(198, helpTable, 1), null, -1, smallFont);
					return this.finishBuild();
				case 85:
					hasReply = false;
					this.beginText(85, 13, null, -1, -1, this.backCommand, null, anchorSprite);
					this.queueText(85, 0, getTextAt(203, helpTable, 1), null, -1, smallFont);
					return this.finishBuild();
				default:
					break;
				}
			}
			break;
		}

		return null;
	}
}
