/*
 * Draws an interactive color wheel in a Swing panel and turns mouse releases into a new selection.
 * A selection is three values: an intensity step (0..75), a desaturation fraction and a hue in
 * degrees. The mouse handler and the two redraw methods set those fields and call repaint.
 * paintComponent then recomputes maxI and redraws everything in a fixed order: wedge, snakes,
 * wheel, wheel dot, intensity text and luma bars. paintWedge must run first, because it sets
 * wedgeColor, the wedge position and the bulb rectangle, which later painters and getRectangle hit
 * tests read. getSIHColor is the single color mapping that every painter uses.
 */
package us.r0k.sihwheel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;

import us.r0k.ntc.NTC;

class SIHCanvas extends JPanel {
	// Geometry and data fields
	private Font[] font;
	/**
	 * Index 0 is plain 14-point, 1 is plain 24-point and 2 is bold monospaced 14-point, matching
	 * font[]; all three arrays stay null until the first paintComponent calls defineFont.
	 */
	private FontMetrics fontMetrics[];
	private int fontH[];	// Initialized by defineFont(), do not reset
	private Rectangle bounds;
	/**
	 * Selected wedge step: 0 is black and maxMaxP1 (75) is full brightness; calcMaxI turns it into
	 * maxI and getRings into the wheel's ring count.
	 */
	private int intensity = 56;
	/**
	 * These three ratios multiply the channels in getColorGrey and divide the luma weights
	 * wherever a color is reduced to grey, so the two operations cancel; wDif is added to
	 * desaturation in getSIHColor and to grey levels in getColorGrey.
	 */
	private float rRat = 1.0f;	// Red ratio
	private float gRat = 1.0f;	// Green ratio
	private float bRat = 1.0f;	// Blue ratio
	private float wDif = 0.0f;	// White difference
	final Color background = new Color(32, 32, 32);
	final Color foreground = Color.lightGray;
	private Color swatchColors[] = {Color.black, Color.white};
		// array of swatch colors
		// [0]=last color, [1]=loaded NTC match
	private boolean desiresExact = false;	// If user wants loaded swatch
	private String hexExact = null;
		// loaded exact match hex or null for NTC swatch;
	private String listName = null;
		// Name from the loaded list, if any
	private boolean showQerror = false;
	private int resized = 1;
	/**
	 * Channel ceiling 0..1 for the current intensity, recomputed on every paint and on a wedge
	 * click.
	 */
	private float maxI;
	/**
	 * calcMaxI divides (step - 1) by this value (0.013513514 is 1/74), so step 38 gives 37/74 =
	 * 0.5 and step 75 reaches 1.0.
	 */
	final float maxMaxI = 74.0f;
	/**
	 * Number of wedge steps above black; the wedge is maxMaxP1 * wedgeHeight pixels tall, and the
	 * wheel's full radius uses maxMaxP1 / 4 = 18 ring widths.
	 */
	final int maxMaxP1 = 75;	// Controls wedge size
	final double radToDeg = 180.0 / Math.PI;
	/**
	 * Filled by NTC.name on a color change: [0] gets the matched hex and [1] the name; miscLabels
	 * overwrites [1] with the list name when a loaded list disagrees.
	 */
	private String ntcBuff[] = {"#000000", "unset"};
		// Matching hex and name
	private int cX, cY;
	/**
	 * Position of the previous wheel click; a second release on exactly the same pixel counts as a
	 * double click.
	 */
	private Point lastClick = new Point();
	/**
	 * Trail of the last three wheel dot positions and their colors, created on the first
	 * putDotOnWheel call.
	 */
	private Point lastDots[] = null;
	private Color lastDotColors[] = null;
	private int radDelta = 12;	// Ring width in pixels
	/**
	 * Bit flags read by getSIHColor. 0x01, 0x08, 0x04 and 0x02 quantize the sectors 0..60,
	 * 180..240, 240..300 and 300..360. 0x40 switches 60..180 to the nerfGrn10/nerfGrn8 tables. The
	 * low four bits also decide isDeepGrey. The initial 9 sets 0x01 and 0x08.
	 */
	private int augments = 9;
	/**
	 * When true, paintWheel outlines each ring in black; local variables named rings in the
	 * painters shadow this field, so it is read as this.rings.
	 */
	private boolean rings = true;
	/**
	 * When set by a wedge click, paintWheel first clears the whole wheel disc to the background.
	 */
	private boolean wheelOnly = false;
	private boolean lumaOnly = false;
	/**
	 * Lets putDotOnWheel push the current dot into the trail; it is reset after every wheel paint,
	 * so repaints that do not change the selection leave the trail alone.
	 */
	private boolean updateDots = true;
	/**
	 * Holds NTC.name's boolean result; when true, the name label gets the "=" prefix unless a list
	 * name mismatch clears it.
	 */
	private boolean exact = false;
	
	/**
	 * Eleven ascending fractions from 0 to 1 that replace the linear steps stp/10 for the moving
	 * channel in hues 60..180 when augments has 0x40; colorToSIH uses the same table in reverse to
	 * snap hues.
	 */
	final float nerfGrn10[] = {0.0f, 0.15f, 0.28333333f, 0.41666666f,
			0.55f, 0.6666667f, 0.76666665f, 0.85f, 0.9166667f,
			0.96666664f, 1.0f};  // Nerf measured green
	/**
	 * Nine-entry version used at the coarser black == 1 quantization, indexed by steps 0..8.
	 */
	final float nerfGrn8[] = {0.0f, 0.18333334f, 0.35f, 0.5f, 0.6333333f,
			0.75f, 0.85f, 0.93333334f, 1.0f};    // Nerf measured green
	
	/**
	 * Keys for getRectangle; the mouse handler and the painters use the same key, so one rectangle
	 * serves both drawing and hit testing.
	 */
	private final int AoI_LUMA_SNAKE = 1;
	private final int AoI_GREY_SNAKE = 2;
	private final int AoI_HUEBORHOOD = 3;
	private final int AoI_BULB_LABEL = 4;
	private final int AoI_LUMA_WEDGE = 5;
	private final int AoI_LAST_COLOR = 6;
	private final int AoI_BRIGHTNESS_BOX = 7;
	private final int AoI_INFO_BOX = 8;
	private final int AoI_VERSION = 9;
	private final int AoI_COLOR_NAME = 10;
	private final int AoI_EXACT_COLOR = 11;
	private final int AoI_LUMA_BUTTON = 12;
	private final int AoI_LUMA_BARS = 13;
	private final int AoI_GUI_INTENSITY = 14;
	private final int AoI_QUANTIZATION_ERROR = 15;
	private final int AoI_COMPLEMENT_BOX = 16;
	private final int AoI_AUTOPLAY_WARNING = 17;
	private final int AoI_AUTOPLAY_OVERRIDE_OFF = 18;
	
	
	// Wedge fields
	private int wX, wY;
	/**
	 * Black disc drawn under the wedge's bottom; set by paintWedge and read by getRectangle for
	 * the grey snake area.
	 */
	private Rectangle bulb;
	/**
	 * Pixel height of one wedge step, chosen as 4, 5 or 6 by redraw from the ring width.
	 */
	private int wedgeHeight = 5;
	final int wedgeWidth = 35;
	final int wedgeDot = 7;
	final int dotToWedge = 12;
	private int wedgeDegrees = 32; // Keeps last hue
	/**
	 * Desaturation fraction: 0 is fully saturated and 1.0 is grey; wheel clicks set it to ring /
	 * ringCnt.
	 */
	private float wedgeDesat = 0.125f;    // Keeps last desaturation
	/**
	 * One-element out parameter that getSIHColor fills with the hue step width, used to snap the
	 * hue offset in the label.
	 */
	private float wedgeStep[] = new float[1];
	private boolean wedgeOnly = false;
	private Color wedgeColor = Color.black;
	private Color compColor = Color.black;	// Complement to swatch
	/**
	 * Color of the previous paint's selection; labelWedge copies it to swatchColors[0] before
	 * replacing it, so the last-color box shows what was painted one repaint earlier.
	 */
	private Color lastColor = Color.black;
	/**
	 * True when this paint's wedgeColor differs from the previous paint's; it gates the NTC lookup
	 * and the log row so repeated paints of one color are logged once.
	 */
	private boolean newClick = false;
	final String myRestore = "[Restore]";
	final String endOverride = " safe autoplay.";
	private int myRestoreW = 20; // Calculated
	
	// Snake flags
	private boolean satSnakeLumaOnly = true;
	private boolean satSnakeOnly = false;
	private boolean lumaBarsOnly = false;
	/**
	 * Luma mode 0, 1 or 2, cycled by the luma button through setLumaNosity: the Rec. 601 weights,
	 * the Rec. 709 weights or an equal average. The selected weights in lRed, lGrn and lBlu are
	 * used for every luma figure on the canvas.
	 */
	private int lumaBarsOnlyMode = 0;

	// Luminance coefficients, cycled by button
	private float lRed = 0.299f;
	private float lGrn = 0.587f;
	private float lBlu = 0.114f;

	/**
	 * Sets the preferred size and installs the release handler. Each hit test returns on its first
	 * match, so the order of tests decides which control wins where areas overlap. Each branch
	 * changes state and calls repaint, except the error-box toggle.
	 */
	public SIHCanvas(int canvasW, int canvasH) {
		// Define canvas, init mouse listener
		setPreferredSize(new Dimension(canvasW, canvasH));
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseReleased(MouseEvent ev) {
				// Button handlers
				int x = ev.getX();
				// Coordinates are panel pixels; every rectangle tested below comes from
				// getRectangle, whose positions depend on wX, wY and bulb from the most recent
				// paint.
				int y = ev.getY();
				// The saturation snake is only tested while the color is not grey, because
				// drawSatSnake blanks that area when wedgeDesat is 1.
				if (wedgeDesat < 1.0) {
					Rectangle show = getRectangle(AoI_LUMA_SNAKE);
					if (x >= show.x && y >= show.y
							&& x < show.x + show.width
							&& y < show.y + show.height) {
						satSnakeLumaOnly = !satSnakeLumaOnly;
						satSnakeOnly = true;
						repaint();
						return;
					}
				}
				// The luma button rectangle's y is the text baseline, so the test looks upward
				// from y, covering the height rows above it.
				Rectangle show = getRectangle(AoI_LUMA_BUTTON);
				if (x >= show.x && x < show.x + show.width && y <= show.y
						&& y > show.y - show.height) {
					setLumaNosity(-1);
					if (!lumaOnly) {
						lumaBarsOnly = true;
					}
					repaint();
					return;
				}
				// The restore text is only drawn, and so only clickable, while the autoplay limit
				// is exceeded; calling with false is what turns the override off.
				if (SIHwheel.colorList.exceedsAutoPlayLimit(true)) {
					show = getRectangle(AoI_AUTOPLAY_OVERRIDE_OFF);
					// Only the [Restore] part is clickable
					show.width = myRestoreW;
					// The width is cut to the "[Restore]" text width, so clicks on the trailing
					// text do nothing.
					if (x >= show.x && x < show.x + show.width
							&& y <= show.y && y > show.y - show.height) {
						SIHwheel.colorList.exceedsAutoPlayLimit(false);
						repaint();
						return;
					}
				}

				show = getRectangle(AoI_LAST_COLOR);
				if( x >= show.x && x < show.x + show.width
						&& y >= show.y && y < show.y + show.height) {
					// Restore last color's h,s,b
					float hsb[] = new float[]{0.0f, 0.0f};
					// colorToSIH converts the stored color back into step, hue and desaturation,
					// and the hue is rounded to whole degrees.
					intensity = colorToSIH(swatchColors[0], hsb);
					wedgeDegrees = (int)(hsb[0] + 0.4999f);
					wedgeDesat = hsb[1];
					updateDots = true;
					repaint();
					return;
				}

				// Clicking the named-color swatch loads swatchColors[1], the NTC match painted by
				// the last miscLabels, and sets desiresExact so the next paint labels it with "@".
				show = getRectangle(AoI_EXACT_COLOR);
				if( x >= show.x && x < show.x + show.width
						&& y >= show.y && y < show.y + show.height) {
					// Load new models from exact or NTC list swatch
					float hsb[] = new float[]{0.0f, 0.0f};
					// Use the loaded nuanced color
					desiresExact = true;
					intensity = colorToSIH(swatchColors[1], hsb);
					wedgeDegrees = (int)(hsb[0] + 0.4999f);
					wedgeDesat = hsb[1];
					// Sends the matched hex to the color list before repainting; miscLabels sends
					// it again during the paint.
					SIHwheel.colorList.updateHex(ntcBuff[0], true);
					SIHwheel.logBox.updateQE(HelpBox.NAME_QE);
					updateDots = true;
					repaint();
					return;
				}
				// Flips showQerror without repainting, so the error text appears or disappears at
				// the next paint.
				show = getRectangle(AoI_BRIGHTNESS_BOX);
        		if( x >= show.x && x < show.x + show.width
        				&& y >= show.y && y < show.y + show.height) {
        			// Toggle error box view
        			System.out.print("Toggling quantization error display");
        			if (showQerror) {
        				showQerror = false;
        				System.out.println(" off.");
        			}
        			else {
        				showQerror = true;
        				System.out.println(" on.");
        			}
        			return;
        		}

				// compColor is the complement computed by the last miscLabels.
				show = getRectangle(AoI_COMPLEMENT_BOX);
				if( x >= show.x && x < show.x + show.width
						&& y >= show.y && y < show.y + show.height) {
					// Jump to complement's h,s,b
					float hsb[] = new float[]{0.0f, 0.0f};
					intensity = colorToSIH(compColor, hsb);
					wedgeDegrees = (int)(hsb[0] + 0.4999f);
					wedgeDesat = hsb[1];
					updateDots = true;
					repaint();
					return;
				}

        		// Everything to the right of the dot column is treated as the wedge; x beyond wX +
        		// 30 or y outside the wedge's height is ignored.
        		if (x > wX - dotToWedge) {
        			// Pick a value along the wedge
					if (x > wX + 30) {
						// wX here is the wedge's left edge after paintWedge moved it 5 pixels in
						// from the bulb.
						return;
					}
					if (y < wY || y > wY + wedgeHeight * (maxMaxP1 + 1)) {
						return;
					}
					// Converts the y offset from the wedge top (wY) into a step, counting down
					// from 75. With wedgeHeight 5, a click 52 pixels below the top gives 75 - 10 =
					// 65. The lowest accepted row gives -1, which is clamped to 0.
					int inten = maxMaxP1 - (y - wY) / wedgeHeight;
					if (inten < 0) {
						inten = 0;
					}
					intensity = inten;
					maxI = calcMaxI(intensity);
					wheelOnly = true;
					updateDots = true;
					repaint();
					return;
        		}

				// Is the click on the wheel?
				int dist = (int)Math.sqrt(
						(x - cX) * (x - cX)
						+ (y - cY) * (y - cY));
				// The outer wheel radius matches paintWheel's first ring, (ringCnt + 2) *
				// radDelta; the extra 2 widths are the grey centre discs.
				int ringCnt = getRings(intensity);
				// Clicks outside this radius fall through and are ignored.
				int maxR = (ringCnt + 2) * radDelta;
				if( dist <= maxR){

					Point clicked = new Point(x, y);

					// On the wheel;
					//   select color value and saturation
					int ring = (maxR - dist) / radDelta;
					// Rings are counted inward from the outer edge, so the outermost ring gives
					// desaturation 0. With ringCnt 4 and radDelta 12, maxR is 72, and a click 40
					// pixels from centre gives ring 2 and desaturation 0.5.
					if (ring < 0) {
						ring = 0;
					}
					else if (ring > ringCnt) {
						ring = ringCnt;
					}
					// With no rings, the wheel is only grey discs, so the click is grey, except at
					// step 1, where a click outside the inner radius picks full saturation.
					if (ringCnt == 0) {
						wedgeDesat = 1.0f;
						if (intensity == 1 && dist > radDelta) {
							wedgeDesat = 0.0f;
						}
					}
					else {
						wedgeDesat = (float)ring / ringCnt;
					}
					int delX = x - cX;
					// y is flipped so the angle grows counterclockwise from east, which is the
					// same convention fillArc uses when painting.
					int delY = cY - y;	// 0 -> north
					if (delX == 0) {
						if (delY >= 0) {
							wedgeDegrees = 90;
						}
						else {
							wedgeDegrees = 270;
						}
					}
					else {
						// atan only covers -90..90 degrees, so the quadrant is restored from the
						// signs. For delX -10 and delY 10, atan gives -45 and adding 180 gives
						// 135. For delX 10 and delY -10, it gives -45 + 360 = 315.
						double angle = Math.atan((double)delY / delX);
						if (delX > 0) {
							if (delY < 0) {
								wedgeDegrees = (int)(angle * radToDeg + 360.0);
							}
							else {
								wedgeDegrees = (int)(angle * radToDeg);
							}
						}
						else {
							wedgeDegrees = (int)(angle * radToDeg + 180.0);
						}
					}

					// Double click anywhere on wheel toggles lumaOnly
					boolean lumoChange = false;
					// A repeat on the grey centre turns luma-only mode on, and a repeat on a
					// colored ring turns it off.
					if (clicked.equals(lastClick)) {
						boolean oldLumo = lumaOnly;
						if (wedgeDesat < 1.0) {
							lumaOnly = false;
						}
						else {
							lumaOnly = true;
						}
						if (oldLumo != lumaOnly) {
							lumoChange = true;
						}
					}

					// Remember this click for double click detection
					lastClick = clicked;
					// wedgeOnly is only set when the double click did not change the mode.
					if (!lumoChange) {
						wedgeOnly = true;
					}
					updateDots = true;
					repaint();
					return;
				}
			}
		});
	}

	/**
	 * Returns the rising channel within a 60-degree sector, between lo (the burn floor) and lo +
	 * hi_lo (the maximum), and writes the step width in degrees to step[0]. black picks the grid.
	 * 0 uses 10 steps of 6 degrees, or 12 steps of 5 with lumaQCT. 1 uses 8 steps of 7.5 degrees,
	 * or 10 of 6 with lumaQCT. 2 uses two halves of 30 degrees. Each grid starts at lo when the
	 * hue offset is 0.
	 */
	private float getEweUp(int hue, int black, boolean lumaQCT, boolean measuredRYB,
		  		float max, float hi_lo, float lo, float step[]) {
		float result;
		switch (black) {
		case 1 :
			if (lumaQCT) {
				// hue / 6 runs 0..9 for offsets 0..59, so the highest value is 9/10 of the span;
				// the next sector starts with this channel at full.
				result = lo + (hue / 6) * hi_lo / 10.0f;
				step[0] = 6.0f;
			}
			else {
				// Uses 7.5-degree steps: (hue * 2) / 15 is 0 for offsets 0..7 and 7 for offset 59,
				// which stays inside nerfGrn8's nine entries.
				int stp = (hue * 2) / 15;
				if (measuredRYB) {
					result = lo + hi_lo * nerfGrn8[stp];
				}
				else {
					result = lo + stp * hi_lo / 8.0f;
				}
				step[0] = 7.5f;
			}
			break;
		case 2 :
			// The nearest-black grid: the first 30 degrees leave the channel at the floor, and the
			// rest sit halfway between floor and maximum.
			if (hue < 30) {
				result = lo;
			}
			else {
				result = lo + (max - lo) / 2.0f;
			}
			step[0] = 30.0f;
			break;
		default:
			// (hue / 5) runs 0..11, so offset 37 lands on step 7 with 7/12 of the span.
			if (lumaQCT) {
				result = lo + (hue / 5) * hi_lo / 12.0f;
				step[0] = 5.0f;
			}
			else {
				// With measuredRYB, the table entry replaces the linear fraction stp / 10; both
				// reach 0 at offset 0.
				int stp = hue / 6;
				if (measuredRYB) {
					result = lo + hi_lo * nerfGrn10[stp];
				}
				else {
					result = lo + stp * hi_lo / 10.0f;
				}
				step[0] = 6.0f;
			}
			break;
		}
		return result;
	}

	/**
	 * Mirror of getEweUp for the falling channel: the index counts down from full at offset 0, and
	 * it never reaches 0 inside the sector, so the channel meets the floor only where the next
	 * sector begins.
	 */
	private float getEweDown(int hue, int black, boolean lumaQCT, boolean measuredRYB,
			float max, float hi_lo, float lo, float step[]) {
		float result;
		switch (black) {
		case 1:
			if (lumaQCT) {
				// (65 - hue) / 6 is 10 at offset 0, giving lo + hi_lo, and 1 at offset 59.
				result = lo +
						((65 - hue) / 6) * hi_lo / 10.0f;
				step[0] = 6.0f;
			}
			else {
				// (134 - 2 * hue) / 15 is 8 at offset 0 and 1 at offset 59, matching the rising
				// 7.5-degree grid in reverse.
				int stp = (134 - 2 * hue) / 15;
				if (measuredRYB) {
					result = lo + hi_lo * nerfGrn8[stp];
				}
				else {
					result = lo + stp * hi_lo / 8.0f;
				}
				step[0] = 7.5f;
			}
			break;
		case 2:
			if (hue < 30) {
				result = max;
			}
			else {
				result = max - (max - lo) / 2.0f;
			}
			step[0] = 30.0f;
			break;
		default:
			if (lumaQCT) {
				// (64 - hue) / 5 is 12 at offset 0, giving the full span, and 1 at offsets 55..59.
				result = lo + ((64 - hue) / 5) * hi_lo / 12.0f;
				step[0] = 5.0f;
			}
			else {
				// (65 - hue) / 6 stays between 10 and 1, so nerfGrn10 is never indexed past its
				// last entry.
				int stp = (65 - hue) / 6;
				if (measuredRYB) {
					result = lo + hi_lo * nerfGrn10[stp];
				}
				else {
					result = lo + stp * hi_lo / 10.0f;
				}
				step[0] = 6.0f;
			}
			break;
		}
		return result;
	}

/**
  * <p>Given a level, a desaturation, a hue, and a step array
  * to report the hue step used, replies with the representative color.</p>
  */
	public Color getSIHColor(float maxI, float satur, int hue,
			float step[]) {
		// maxI and satur are clamped to 0..1 and hue is brought into 0..359. step[0] receives the
		// hue step width in degrees that was used.
		int black = 0;

		// Once the hue is fixed, the color comes from the three channel rules below; satur is the
		// desaturation, so burn = maxI * satur becomes the lowest channel.
		if (maxI < 0.0) {
			maxI = 0.0f;
		}
		else if (maxI > 1.0) {
			maxI = 1.0f;
		}
		// wDif shifts every desaturation before clamping.
		satur += wDif;
		if (satur < 0.0f) {
			satur = 0.0f;
		}
		else if (satur > 1.0) {
			satur = 1.0f;
		}

		// satur 0 gives burn 0 (pure hue); satur 1 gives burn = maxI, so all three channels equal
		// maxI (grey).
		float burn = maxI * satur;

		// black selects how coarse the hue grid is. calcMaxI(1) falls under the first threshold
		// (black 2) and calcMaxI(2) under the second (black 1). From step 3 up, the choice depends
		// on how close the ring is to grey.
		if (maxI == 0) {
			black = 0;
		}
		else if (maxI <= 0.015294117647058823) {
			black = 2;
		}
		else if (maxI <= 0.026627450980392157) {
			black = 1;
		}
		else {
			// The ring count at this level decides the coarser hue steps
			int rings = getRings(1 + (int)(maxI * maxMaxI));
			// greyRing counts rings out from grey. At maxI 0.5, the step is 1 + 37 = 38, which
			// gives 16 rings. With satur 0.9, (int)(0.4 + 0.1 * 16) = 2, so black is 1 and the hue
			// moves in 7.5-degree steps.
			int greyRing = (int)(0.4 + (1.0 - satur) * rings);		
			if (greyRing <= 1) {
				black = 2;
			}
			else if (greyRing == 2) {
				black = 1;
			}	
		}
		if (hue < 0) {
			hue = 0;
		}
		// Negative hues become 0 rather than wrapping; hues of 360 and above wrap.
		hue = hue % 360;
			
		// scalar is the span between the floor and maxI that getEweUp and getEweDown interpolate
		// over.
		float scalar = maxI - burn;
		int hueMod = hue % 60;
		float red;
		float grn;
		float blu;
		// Each 60-degree sector fixes one channel at maxI and one at burn and moves the third. At
		// hue 90, green is maxI, blue is burn and red falls from maxI toward burn through
		// getEweDown with offset 30.
		if (hue < 60) {
			red = maxI;
			grn = getEweUp(hueMod, black, (augments & 0x01) == 0x01, false, maxI, scalar, burn, step);
			blu = burn;
		}
		else if (hue < 120) {
			grn = maxI;
			blu = burn;
			// The middle sectors 60..180 use measured tables (0x40) instead of the lumaQCT
			// quantization that the other sectors read from their own bits.
			red = getEweDown(hueMod, black, false, (augments & 0x40) == 0x40, maxI, scalar, burn, step);
		}
		else if (hue < 180) {
			grn = maxI;
			red = burn;
			blu = getEweUp(hueMod, black, false, (augments & 0x40) == 0x40, maxI, scalar, burn, step);
		}
		else if (hue < 240) {
			blu = maxI;
			red = burn;
			grn = getEweDown(hueMod, black, (augments & 0x08) == 0x08, false, maxI, scalar, burn, step);
		}
		else if (hue < 300) {
			blu = maxI;
			grn = burn;
			red = getEweUp(hueMod, black, (augments & 0x04) == 0x04, false, maxI, scalar, burn, step);
		}
		else {
			red = maxI;
			grn = burn;
			blu = getEweDown(hueMod, black, (augments & 0x02) == 0x02, false, maxI, scalar, burn, step);
		}

		return new Color(red, grn, blu);
	}

	/**
	 * Paints the wheel from the outside in: each ring is a full disc of hue fans, and each smaller
	 * disc covers the centre of the previous one, leaving a band. Ring k from the outside has
	 * desaturation k / ringCnt, followed by a grey disc at maxI and a slightly darker inner disc.
	 */
	private void paintWheel(Graphics g) {
		Color colors;
		float gradients[] = new float[1];

		// Reset wheel boundary
		float desatur = 0.0f;
		// The centre sits left of the middle and high enough for the full radius of 18 ring
		// widths; the mouse handler reuses cX and cY from the last paint.
		cX = (bounds.width - 60) / 2;
		// The same cX and cY feed the hit test in the mouse handler, so a click is measured
		// against the centre of the last painted wheel.
		cY = bounds.height - radDelta * (maxMaxP1 / 4) - 16;

    	// Define and maintain grid complement
    	int rings = getRings(intensity);
    	float rad = rings;
    	if (rings == 0) {
    		rad = 1.0f;
    	}
    	// The ring loop stops when rings reaches 1, so it runs once per ring; with ringCnt 4,
    	// desaturation goes 0, 0.25, 0.5 and 0.75.
    	rings += 1;

		// fullR is the radius at the largest ring count, so clearing it removes a larger wheel
		// left from a higher intensity.
		if (wheelOnly) {
			int fullR = (maxMaxP1 / 4) * radDelta + 2;
			g.setColor(background);
			g.fillArc(cX - fullR, cY - fullR, fullR * 2, fullR * 2, 0, 360);
		}

    	// This equals (ringCnt + 2) * radDelta + 1, the radius that the mouse handler tests
    	// against.
    	int r = (rings + 1) * radDelta + 1;
   	
    	float radDif;
    	while (rings > 1) {
    		// Paint fans of one ring
    		radDif = 0.0f;
    		// Each fan is as wide as the hue step getSIHColor reports, so one fan covers one
    		// distinct color.
    		for (float deg = 0; deg < 358; ) {
    			colors = getSIHColor(maxI, desatur, (int)deg, gradients);
    			// Luma-only mode paints each fan as the grey of its weighted luma; dividing by the
    			// channel ratios cancels the multiplication inside getColorGrey.
    			if (lumaOnly) {
    				colors = getColorGrey((colors.getBlue() * lBlu / bRat
        			+ colors.getRed() * lRed / rRat
        			+ colors.getGreen() * lGrn / gRat) / 255.0f);
    			}
    			g.setColor(colors);
    			g.fillArc(cX - r, cY - r, r * 2, r * 2, (int)deg,
    					(int)(gradients[0] + radDif));
    			deg += gradients[0];
    			// The carried fraction widens the next arc so fractional steps leave no gap. With
    			// 7.5-degree steps, the arcs are 0+7, then 7+8 (because 0.5 is carried), then
    			// 15+7.
    			radDif = deg - (int)deg;
    		}
    		if (this.rings) {
    			// Draw outlines if ring mask is active
    			g.setColor(Color.black);
    			g.drawArc(cX - r, cY - r, r * 2, r * 2, 0, 360);
    		}
    		// rad is at least 1, so zero rings cannot divide by zero.
    		desatur += 1.0f / rad;
    		r -= radDelta;
    		rings -= 1;
    	}

    	// The three diameters mark the six 60-degree sectors at 0, 60 and 120 degrees and their
    	// opposites.
    	if (intensity > 0) {
    		// Sextant lines
    		int trueR = (maxMaxP1 / 4) * radDelta + 2;
    		g.setColor(Color.black);
    		g.drawLine(cX - trueR, cY,
      				 cX + trueR, cY);
      		g.drawLine(cX - (int)(trueR * Math.cos(2.0 * Math.PI / 6.0)), cY - (int)(trueR * Math.sin(2.0 * Math.PI / 6.0)),
      				cX + (int)(trueR * Math.cos(2.0 * Math.PI / 6.0)), cY + (int)(trueR * Math.sin(2.0 * Math.PI / 6.0)));
        	g.drawLine(cX - (int)(trueR * Math.cos(2.0 * 2.0 * Math.PI / 6.0)), cY - (int)(trueR * Math.sin(2.0 * 2.0 * Math.PI / 6.0)),
        			cX + (int)(trueR * Math.cos(2.0 * 2.0 * Math.PI / 6.0)), cY + (int)(trueR * Math.sin(2.0 * 2.0 * Math.PI / 6.0)));

    		// Center grey next
    		g.setColor(getColorGrey(maxI));
    		// r has shrunk to 2 * radDelta + 1, so this grey disc is the fully desaturated centre
    		// at the current level.
    		g.fillArc(cX - r, cY - r, r * 2, r * 2, 0, 360);
    		
    		g.setColor(Color.black);
    		g.drawArc(cX - r, cY - r, r * 2, r * 2, 0, 360);
    	}

    	// Soft link center grey to black
    	r -= radDelta;
    	// The inner disc is one calcMaxI(1) step darker than the centre, floored at black.
    	float innerGrey = maxI - 0.007843138f;
    	if (innerGrey < 0.0) {
    		innerGrey = 0.0f;
    	}
    	g.setColor(getColorGrey(innerGrey));
   	
    	g.fillArc(cX - r, cY - r, r * 2, r * 2, 0, 360);
	}
	
	/**
	 * Paints the vertical intensity wedge up from its bulb, then calls the label, status and dot
	 * painters. They all depend on wX, wY, bulb and wedgeColor set here. On return, wY is the
	 * wedge's top, which the mouse handler and putDotNearWedge read.
	 */
	private void paintWedge(Graphics g) {
  		int lastSeg = 50;
  		float gradient[] = new float[1];
  		float maximum;
  		int rings;
  		int ring;
  		int wedgeSpan;
  		float intent;
  		
  		// Reset wedge boundary
  		if (wedgeDegrees < 0) {
  			wedgeDegrees = 0;
  		}
  		// Clamping here keeps later indexing safe: labelWedge looks up hueNames[wedgeDegrees /
  		// 60], which needs 0..359.
  		wedgeDegrees = wedgeDegrees % 360;
  		if (wedgeDesat < 0.0) {
  			wedgeDesat = 0.0f;
  		}
  		else if (wedgeDesat > 1.0) {
  			wedgeDesat = 1.0f;
  		}
  		// Larger wedgeHeight moves the wedge left by 25 pixels per unit so the taller wedge still
  		// fits.
  		wX = bounds.width - 50 - (6 - wedgeHeight) * 25;
   	    wY = bounds.height - (maxMaxP1 + 7);

  		// The bulb is wedgeWidth + 10 square; the upper half is filled now and the lower half
  		// again by labelWedge after the label box is painted.
  		bulb = new Rectangle(wX, wY,
			  wedgeWidth + 10, wedgeWidth + 10);   		
       	g.setColor(Color.black);
       	g.fillArc(bulb.x, bulb.y, bulb.width, bulb.height, 0, 360);

  		// From here on, wX is the wedge column's left edge and wY its bottom baseline, 8 pixels
  		// below the bulb's top.
  		wX += 5;
  		wY += (dotToWedge * 2) / 3;
  		
  		// Colored wedge: one bar per step at the same hue, each at that step's own level.
  		if (!lumaOnly && wedgeDesat != 1.0f) {
  			for( int pos = 1; pos <= maxMaxP1; pos++) {
  				rings = getRings(pos);
  				// Snaps the desaturation to a ring that exists at this step, so the bar shows a
  				// color the wheel at that intensity could show. At step 40 with 16 rings and desat
  				// 0.3, (int)(0.01 + 4.8) = 4 and the bar uses 4/16 = 0.25.
  				ring = (int)(0.01 + rings * wedgeDesat);
  				// The bar width grows with ring count, 3 pixels at steps without rings, so the
  				// wedge tapers toward black.
  				wedgeSpan = rings * 2 + 3;

  				maximum = calcMaxI(pos);
  				if (rings == 0) {
  					intent = 0.0f;
  				}
  				else {
  					intent = (float)ring / rings;
  				}

  				// Hold h,s; vary i
  				g.setColor(getSIHColor(maximum, intent, wedgeDegrees, gradient));
   				lastSeg = wY - pos * wedgeHeight;
  				g.fillRect(wX + ((wedgeWidth - wedgeSpan) / 2), lastSeg, wedgeSpan, wedgeHeight);
  			}
  		}
  		else {
  			// Grey ramp, one pixel row per step
  			boolean deep = isDeepGrey();
  		    
  		    float rampTop;
  			// The grey ramp uses one pixel row per unit, so it has maxMaxP1 * wedgeHeight levels
  			// instead of 75.
  			int segMax = maxMaxP1 * wedgeHeight;
  			rampTop = 1.0f;
  			// For a colored selection in luma-only mode, the ramp tops out at the luma of that
  			// color at full intensity, instead of white.
  			if (lumaOnly && wedgeDesat != 1.0f) {
  				// Scale the ramp to the luma of the full bright color
  				Color dot0Color = getSIHColor(1.0f, wedgeDesat, wedgeDegrees, gradient);
				rampTop = (dot0Color.getBlue() * lBlu / bRat
    			+ dot0Color.getRed() * lRed / rRat
    			+ dot0Color.getGreen() * lGrn / gRat) / 255.0f;
  			}
  			
  			int wedgeSpan1 = wedgeWidth;
  			int wedgeX = wX;
  			// In luma-only mode each row also takes the tapered width of its wedge step, so the
  			// grey ramp keeps the color wedge's shape.
  			for( int pos = 1; pos <= segMax; pos++) {
  				intent = (float)pos / segMax;
  				if (lumaOnly) {
  					intent *= rampTop;
        			rings = getRings((1 + (pos - 1) / wedgeHeight));
        			wedgeSpan1 = rings * 2 + 3;
        			wedgeX = wX + (wedgeWidth - wedgeSpan1) / 2;
   				}
  				// Deep grey mode and the darkest levels go through getColorGrey's 12-bit pseudo
  				// grey; other levels are plain 8-bit greys.
  				if (deep || intent <= 0.015625) {
  					g.setColor(getColorGrey(intent));
  				}
  				else {
  					int grey1 = (int)(255.0f * intent);
  					g.setColor(new Color(grey1, grey1, grey1));
  				}
   				int upper = wY - pos;
  				g.fillRect(wedgeX, upper, wedgeSpan1, 1);
  			}
  			lastSeg = wY - segMax;
  		}
   		
 		// lastSeg is the top row painted in either branch; the mouse handler converts clicks
 		// relative to this value.
 		wY = lastSeg;	// Register wedge top for dot motion
   		lastSeg -= 11;
		g.fillArc(wX, lastSeg, wedgeWidth, 23, 0, 180);
 		labelWedge(g);
  		miscLabels(g);
  		putDotNearWedge(g);
	}
	
	/**
	 * Paints the bulb label box with the current color, its hue name and snapped offset and its
	 * desaturation, then the luma, last-color and brightness swatches, and one small swatch per
	 * ring along the bottom edge.
	 */
	private void labelWedge(Graphics g) {
  		String hueNames[] = {"red", "yellow", "green", "cyan", "blue", "magenta"};
  		Rectangle bulbLabel = getRectangle(AoI_BULB_LABEL);
  		int swatchX = bulbLabel.x;
  		int rLite;	// luminance
  		// Offset from datum color
  		int offset = wedgeDegrees % 60;
  		float gradients[] = new float[1];
  		String hueName = hueNames[wedgeDegrees / 60];

  		// Maintain a big box on the bulb.
  		wedgeColor = getSIHColor(maxI, wedgeDesat, wedgeDegrees, wedgeStep);
  		// wedgeColor is set just above from the current selection; later painters (snakes, luma
  		// bars, miscLabels) read it, so this method must run first in a paint.
  		g.setColor(wedgeColor);
  		g.fillRect(bulbLabel.x, bulbLabel.y, bulbLabel.width, bulbLabel.height);
 	   	
  		// Compares against the previous paint's color before lastColor is replaced below.
  		newClick = !lastColor.equals(wedgeColor);

  		String label;
  		if (wedgeDesat == 1.0f) {
  			if (isDeepGrey()) {
  	  			label = "deep grey";
  			}
  			else {
  	  			label = "grey";
  			}
  		}
  		else {
  			// The offset is shown rounded down to the step actually used: at 100 degrees with
  			// 6-degree steps, offset 40 becomes 6 * 6 = 36 and the label reads "green + 36.0°".
  			if (wedgeStep[0] <= 0.0) {
  	  			gradients[0] = 0.0f;
  			}
  			else {
  	  			// Casting offset / wedgeStep[0] to int floors the quotient, so the shown offset is
  	  			// the start of the hue step the color belongs to.
  	  			gradients[0] = wedgeStep[0] * (int)(offset / wedgeStep[0]);
  			}
  			label = hueName + " + " + gradients[0] + '\u00b0';
  		}
  		int labelW =  fontMetrics[0].stringWidth(label);
  		
  		g.setColor(getVisibleForeground(wedgeColor));
  		g.drawString(label,
  			  bulbLabel.x + 5 + (bulbLabel.width - labelW) / 2,
  			  bulbLabel.y + 24);

  		// Truncates to one decimal: 0.12345 gives 123, which becomes 12.3%.
  		float desatPercent = (float)((int)(1000.0f * wedgeDesat) / 10.0);
  		label = desatPercent + "% desat";
  		labelW =  fontMetrics[0].stringWidth(label);
  		g.drawString(label,
  			  bulbLabel.x + 5 + (bulbLabel.width - labelW) / 2,
  			  bulbLabel.y + 24 + 15);

    	g.setColor(Color.black);
    	g.fillArc(bulb.x, bulb.y, bulb.width, bulb.height, 180, 180);

		// Weighted luma on 0..255 with +0.49 rounding, using the current luma mode.
		rLite = (int)(lRed * wedgeColor.getRed() + lGrn * wedgeColor.getGreen() + lBlu * wedgeColor.getBlue() + 0.49);
		
	    // Luminance swatch
	    g.setColor(new Color(rLite, rLite, rLite));
  		Rectangle box = getRectangle(AoI_LUMA_WEDGE);
    	g.fillRect (box.x, box.y, box.width, box.height);

    	// Invariably label last swatch and bank it
    	g.setColor(lastColor);
  		box = getRectangle(AoI_LAST_COLOR);
    	g.fillRect (box.x, box.y, box.width, box.height);
    	// Banks the previous paint's color for the last-color click; after a repaint with no
    	// change, it equals the current color.
    	swatchColors[0] = lastColor;
    	lastColor = wedgeColor;

    	// Always display brightness
    	g.setColor(new Color(maxI, maxI, maxI));
  		box = getRectangle(AoI_BRIGHTNESS_BOX);
    	g.fillRect (box.x, box.y, box.width, box.height);

    	// One small swatch per ring along the bottom
		int rings = getRings(intensity);
		if (rings < 1) {
			rings = 1;
		}
  		swatchX++;
   		// Swatches run left to right from near grey, desaturation (rings - 1) / rings, to fully
   		// saturated; at fewer than one ring, one fully saturated swatch is drawn.
   		for (int pos = 1; pos <= rings; pos++) {
    			swatchX += 7;
    			g.setColor(getSIHColor(maxI, (float)(rings - pos) / rings,
    					wedgeDegrees, gradients));
    			g.fillRect (swatchX, bounds.height - 7,
				    			7, 7);
    	}
  	}
	
	// Returns the color as "#rrggbb"
	public String colorToHex(Color kolor) {
      	// Adding 0x1000000 forces seven hex digits with a leading '1', which is then replaced by
      	// '#'. For (255, 0, 0), the string is "1ff0000" and the result is "#ff0000", with
      	// lowercase digits from toHexString.
      	String hexString = Integer.toHexString(0x1000000 +
        		(kolor.getRed() << 0x10) +
        		(kolor.getGreen() << 0x08) +
        		kolor.getBlue());
    	StringBuffer fixString = new StringBuffer(hexString);
    	fixString.setCharAt(0, '#');
    	return fixString.toString();
	}

	/**
	 * Draws the version text, status box, complement box and autoplay warning. On a color change
	 * it looks up the nearest named color with NTC and logs a row. It then resolves the name label
	 * prefix, paints the named and exact swatches and reports to the color list. At the end,
	 * listName, desiresExact and hexExact are cleared, so a loaded exact color affects only one
	 * paint.
	 */
	private void miscLabels(Graphics g) {
	    // Columns of the log row: [0] prefixed name, [1] hex, [2] complement hex, [3] list name
	    // mismatch, [4] quantization error, [5] NTC hex; unset entries stay null.
	    String baseStrings[] = new String[6];
	    int rgb[] = {0, 0, 0 };
	    float hsb[] = new float[3];
  		
	    Rectangle versionBox = getRectangle(AoI_VERSION);
	    g.setColor(foreground);
	    g.drawString("SIHwheel, v2.60", versionBox.x, versionBox.y);
	    g.drawString("abc, 16.Feb.13", versionBox.x + 4,
	    		versionBox.y + fontH[0] - 2);
	    g.drawString(NTC.names.length + " named colors", versionBox.x,
	    		versionBox.y + 2 * fontH[0] - 4);
	    
		char lowLumaUnit;
	    // The letter in the status line shows the luma mode: l, L or a for modes 0, 1 and 2.
	    if (lumaBarsOnlyMode == 0) {
	    	lowLumaUnit = 'l';
	    }
	    else if (lumaBarsOnlyMode == 1) {
	    	lowLumaUnit = 'L';
	    }
	    else {
	    	lowLumaUnit = 'a';
	    }
		
	    // *** Report status box ***
	    Rectangle statusBox = getRectangle(AoI_INFO_BOX);
	    g.setColor(wedgeColor);
	    g.fillRect(statusBox.x, statusBox.y, statusBox.width, statusBox.height);
	    
		String hex;
	    hex = colorToHex(wedgeColor);
	    int rLite = (int)(lRed * wedgeColor.getRed() + lGrn * wedgeColor.getGreen()
	    		+ lBlu * wedgeColor.getBlue() + 0.49);
	    String lumaCString = "color, " + lowLumaUnit + " = " + hex + ", " + rLite;
	    g.setColor(getVisibleForeground(wedgeColor));
	    g.drawString(lumaCString, statusBox.x + 4, statusBox.y + 15);
	  	Color.RGBtoHSB(wedgeColor.getRed(), wedgeColor.getGreen(), wedgeColor.getBlue(), hsb);
	  	// RGBtoHSB gives hue as a fraction of a turn; +0.1 absorbs float error before truncation.
	  	int hueDeg = (int)(360 * hsb[0] + 0.1);
	  	float satPercent = (float)((int)(1000.0f * hsb[1]) / 10.0);
	  	int brightness = (int)(255 * hsb[2] + 0.1);
	    g.drawString("h,s,b =  "
	    		+ hueDeg + '\u00b0' + ", "
	    		+ " " + satPercent + "%,"
	    		+ " " + brightness, statusBox.x + 4, statusBox.y + 30);
	    Rectangle compColorBox = getRectangle(AoI_COMPLEMENT_BOX);
	    // The complement keeps saturation and brightness and moves the hue half a turn, wrapping
	    // past 1.
	    float hueComp = 0.5f + hsb[0];
	    if (hueComp >= 1.0) {
	    	hueComp = hueComp - 1.0f;
	    }
	    compColor = new Color(Color.HSBtoRGB(hueComp, hsb[1], hsb[2]));
	    g.setColor(compColor);
    	g.fillRect(compColorBox.x, compColorBox.y, compColorBox.width, compColorBox.height);
    	String compHex = colorToHex(compColor);
	    g.setColor(getVisibleForeground(compColor));
	    g.drawString("complement = " + compHex, compColorBox.x + 4,
	    		compColorBox.y + 13);
	    
	    // Clear the error box
	    displayQError("z", hex, g);
	    
	 	// Complain autoplay rate
	 	if (SIHwheel.colorList.exceedsAutoPlayLimit(true)) {
	 		// The warning text and the "[Restore]" control are only painted while the limit is
	 		// exceeded; the mouse handler checks the same condition before testing the control.
	 		g.setColor(Color.RED);
	 		Rectangle warningBox = getRectangle(AoI_AUTOPLAY_WARNING);
  			g.drawString("WARNING: Seizure limit for autoplay speed is overridden.",
  					warningBox.x + 4,
  					warningBox.y + fontH[0] * 4 / 5);
			g.setColor(foreground);
  			Rectangle buttonOff = getRectangle(AoI_AUTOPLAY_OVERRIDE_OFF);
  			g.setFont(font[2]);
  			g.drawString(myRestore,
  					buttonOff.x, buttonOff.y);
  			g.setFont(font[0]);
  			g.drawString(endOverride,
  					buttonOff.x + myRestoreW, buttonOff.y);
	 	}
	    
	    // Only a new color triggers the NTC lookup; otherwise ntcBuff keeps the previous match.
	    if (newClick) {
	    	exact = NTC.name(hex, ntcBuff);
	    	SIHwheel.logBox.updateQE(HelpBox.SEARCH_ERR, ntcBuff[0], hex);
	    	baseStrings[1] = hex;
	    	baseStrings[2] = compHex;
	    	baseStrings[5] = ntcBuff[0];
	    }
	    
	    // Check any exact color with rgb
	    if (listName != null && !listName.equals(ntcBuff[1])) {
	    	// A loaded list name that differs from NTC's name is logged, replaces the shown name
	    	// and clears exact, so the label falls back to the "@" or "~" prefix.
	    	baseStrings[3] = listName + " (" + hexExact + ") != NTC's "
	    			+ ntcBuff[1] + " (" + ntcBuff[0] + ")";
	    	SIHwheel.logBox.updateQE(HelpBox.MM_QE, ntcBuff[0], hexExact);
	    	ntcBuff[1] = listName;
	    	exact = false;
	    }
	    
	    String derivedString;
	    // "=" marks an exact NTC match, "@" a color loaded from a named swatch or list, and "~" a
	    // color derived from the wheel.
	    if (exact) {
	    	derivedString = "=" + ntcBuff[1];
	    	if (desiresExact) {
	    		SIHwheel.colorList.updateHex(ntcBuff[0], false);
	    	}
	    }
	    else if (desiresExact) {
	    	// user wants nuance
	    	derivedString = "@" + ntcBuff[1];
	    	SIHwheel.colorList.updateHex(ntcBuff[0], false);
    		// The error log compares against the NTC hex when no exact hex was loaded, and against
    		// the loaded hex otherwise.
    		if (newClick) {
    			if (hexExact == null) {
			    	SIHwheel.logBox.updateQE(HelpBox.NAME_QE, hex, ntcBuff[0]);
	    		}
	    		else {
		    		SIHwheel.logBox.updateQE(HelpBox.HEX_QE, hex, hexExact);
	    		}
	    	}
			baseStrings[4] = displayQError(ntcBuff[0], hex, g);
	    }
	    else {
	    	// Otherwise user wants derived
	    	derivedString = "~" + ntcBuff[1];
		    if (hexExact != null) {
		    	SIHwheel.logBox.updateQE(HelpBox.HEX_QE, hex, hexExact);
		    }
	    }
 
	    // The label is drawn in the large font; font[0] is restored afterwards because later text
	    // assumes it.
	    baseStrings[0] = derivedString;
	    Rectangle nameBox = getRectangle(AoI_COLOR_NAME);
	    g.setColor(wedgeColor);
	    g.fillRect(nameBox.x, nameBox.y, nameBox.width, nameBox.height);
	    g.setColor(getVisibleForeground(wedgeColor));
	    g.setFont(font[1]);
	    g.drawString(derivedString, nameBox.x + 8,
	    		nameBox.y + fontH[1] * 4 / 5);
	    
	    g.setFont(font[0]);
	    
	    // Paint the NTC match swatch
	    Rectangle exactBox = getRectangle(AoI_EXACT_COLOR);
		// swatchColors[1] is refreshed on each paint, so the named-swatch click loads the most
		// recently matched named color.
		NTC.getRGB(ntcBuff[0], rgb);
		Color namedColor = new Color(rgb[0], rgb[1], rgb[2]);
		swatchColors[1] = namedColor;
		g.setColor(namedColor);
		g.fillRect(exactBox.x, exactBox.y, exactBox.width, exactBox.height);
		g.setColor(getVisibleForeground(wedgeColor));
		g.drawRect(exactBox.x, exactBox.y, exactBox.width, exactBox.height);
		// Without a loaded exact hex, the wheel color itself is reported to the color list unless
		// the user asked for the named swatch.
		if (hexExact == null) {
			if (!desiresExact) {
				SIHwheel.colorList.updateHex(hex, false);
			}
		}
	    else {
	    	// Show user exact hex color value
	    	int span = exactBox.width;
	    	// The exact color's circle is drawn one swatch width plus 4 pixels left of the named
	    	// swatch.
	    	exactBox.x -= exactBox.width + 4;
	    	// hexExact arrives as bare hex digits from redraw(String, String) and is rewritten
	    	// below in "#rrggbb" form for the error text and the color list.
	    	Color exactColor = new Color(Integer.parseInt(hexExact, 16));
	    	g.setColor(exactColor);
	    	g.fillArc(exactBox.x, exactBox.y, exactBox.width, span, 0, 360);
	    	g.setColor(getVisibleForeground(wedgeColor));
	    	g.drawArc(exactBox.x, exactBox.y, exactBox.width, span, 0, 360);
	    	hexExact = colorToHex(exactColor);
	    	if (!desiresExact) {
	    		baseStrings[4] = displayQError(hexExact, hex, g);
	    	}
			SIHwheel.colorList.updateHex(hexExact, false);
			hexExact = null;
	    }
	    
	    // Only color changes add a log row, so repaints of the same color are not logged again.
	    if (newClick) {
	    	SIHwheel.logBox.newRow(baseStrings);
	    }
	    // These flags only describe the request that caused this paint; clearing them makes the
	    // next paint fall back to plain wheel behaviour.
	    listName = null;
	    desiresExact = false;
	}
	
	// Returns and optionally shows the quantization error between two hex colors;
	//   "z" clears the error box
	private String displayQError(String name1, String name2, Graphics g) {
		// Looks up both colors with NTC.getRGB and reports the channel differences and their sum
		// as a percentage of name1's largest channel. The string starts with "n" when the
		// reference came from NTC and "h" when it came from a loaded hex. It returns null for "z"
		// or an exact match, and only draws when showQerror is on and autoplay is not overridden.
		int [] color = {0, 0, 0};
		int [] color1 = {0, 0, 0};
	    Rectangle errBox = getRectangle(AoI_QUANTIZATION_ERROR);
   		if (name1.equals("z")) {
  			g.setColor(background);
  	  		g.fillRect (errBox.x, errBox.y, errBox.width, errBox.height);
  	  		return null;
  	  	}
		NTC.getRGB(name1, color);
		NTC.getRGB(name2, color1);
		// Raising the divisor to at least 3 keeps near-black references from giving huge
		// percentages or dividing by zero.
		float largest = Math.max(color[0], Math.max(color[1], color[2]));
		if (largest < 3.0f) {
			// Resolve small numbers error
			largest = 3.0f;
		}
		int redE = color1[0] - color[0];
		int grnE = color1[1] - color[1];
		int bluE = color1[2] - color[2];
		if (redE == 0 && grnE == 0 && bluE == 0) {
			return null;
		}
		// For reference (200, 100, 50) and color (190, 100, 60), the errors are -10r, 0g and 10b,
		// giving 100 * 20 / 200 = 10%.
		float errPercent = 100.0f * (Math.abs(redE)
    			+ Math.abs(grnE)
    			+ Math.abs(bluE))
			/ largest;
			String errString = "qe("
					+ name1 + ") = (" + redE + "r, " + grnE + "g, "
					+ bluE + "b) = " + (int)(errPercent + 0.4999) + "%";
		// hexExact is still set when this is called from the exact-hex branch of miscLabels, and
		// null otherwise.
		if (hexExact == null) {
			errString = "n" + errString;
		}
		else {
			errString = "h" + errString;
		}
		// The string is returned for logging even when nothing is drawn.
		if (showQerror && !SIHwheel.colorList.exceedsAutoPlayLimit(true)) {
    		g.setColor(foreground);
      		g.drawString(errString,
    			  			errBox.x + 4,
    			  			errBox.y + fontH[0] * 4 / 5);
    	}
	    return errString;
	}
	
	// Return rectangle of area of interest as in paint region
	private Rectangle getRectangle(int areaOfInterest) {
		// Computes the rectangle for one area on demand from the current bounds, fonts and wedge
		// position, so results follow the last paint. For LUMA_BUTTON, AUTOPLAY_OVERRIDE_OFF and
		// VERSION, y is a text baseline, so hit tests look above it. An unknown key returns an
		// empty rectangle at the origin.
		int labelW = 125;
		int labelH = 50;
		int inset = 4;
		Rectangle reply = new Rectangle();
		switch (areaOfInterest) {
		// The saturation snake sits left of the dot column, starting 5 pixels above the wedge top.
		case AoI_LUMA_SNAKE:
			reply.x = wX - dotToWedge - wedgeDot - 58;
			reply.y = wY - 5;
			reply.width = 56;
			reply.height = 56;
			break;
		// Both keys share the grey and hue snake area above the bulb; drawSnake fills it with one
		// or the other.
		case AoI_GREY_SNAKE:
		case AoI_HUEBORHOOD:
			reply.x = wX - dotToWedge - wedgeDot - 50;
			reply.y = bulb.y - 32;
			reply.width = 48;
			reply.height = 48;
			break;
		case AoI_BULB_LABEL:
			reply.x = bounds.width - labelW - inset;
			reply.y = bounds.height - labelH;
			reply.width = labelW;
			reply.height = labelH;
			break;
		case AoI_LUMA_WEDGE:
			reply.x = bounds.width - labelW - 4 - inset;
			reply.y = bounds.height - labelH + 16;
			reply.width = 8;
			reply.height = labelH - 16;
			break;
		case AoI_LAST_COLOR:
			reply.x = bounds.width - labelW - 4 - inset;
			reply.y = bounds.height - labelH - 4;
			reply.width = 16; // Default width to cover mouse pointer
			reply.height = 16;
			break;
		case AoI_BRIGHTNESS_BOX:
			reply.x = bounds.width - labelW - inset;
			reply.y = bounds.height - 8;
			reply.width = 8;
			reply.height = 8;
			break;
		// Width comes from a sample status line in font[0], so this needs defineFont to have run;
		// the box sits above the wedge top.
		case AoI_INFO_BOX:
			// Sized to a sample status line
		    reply.width = fontMetrics[0].stringWidth("r:g:b,L =  255: 255: 255, 25");
		    reply.height = 34;
		    reply.x = bounds.width - reply.width - 20;
			reply.y = wY - 11 - 38;
			break;
		// Version text is placed above the tallest wheel, 34 ring widths, and kept at least 15
		// pixels down so it stays on screen.
		case AoI_VERSION:
			reply.x = 10;
			reply.y = bounds.height - radDelta * 34 - 40;
			if (reply.y < 15) {
				reply.y = 15;
			}
			break;
		case AoI_COLOR_NAME:
			reply.x = 20;
			reply.y = bounds.height - radDelta * 34 - fontH[1] * 3 - 4;
			if (reply.y < 10) {
				reply.y = 10;
			}
		    reply.width = bounds.width * 4 / 7;
			reply.height = fontH[1] + 8;		
			break;
		// A square as tall as the large font, inset 4 pixels from the name box's right end.
		case AoI_EXACT_COLOR:
			Rectangle nameBox = getRectangle(AoI_COLOR_NAME);
		    reply.width = fontH[1];
			reply.height = fontH[1];
			// Inset right
			reply.x = nameBox.x + nameBox.width - reply.width - 4;
			reply.y = nameBox.y + 4;
			break;
		// The text baseline is 45 pixels above the bottom; updateLumaBars draws the mode label at
		// this point.
		case AoI_LUMA_BUTTON:
			reply.x = 22;
			reply.y = bounds.height - 45;
			reply.width = 44;
			reply.height = 14;
			break;
		case AoI_LUMA_BARS:
			reply.x = 4;
			reply.y = bounds.height - 200;
			reply.width = 10;
			reply.height = 200;
			break;
		case AoI_GUI_INTENSITY:
			reply.x = 14;
			reply.y = bounds.height - 40;
			reply.width = 120;
			reply.height = 40;
			break;
		// The error text and the autoplay warning share the strip just above the name box.
		case AoI_QUANTIZATION_ERROR:
		case AoI_AUTOPLAY_WARNING:
			Rectangle nameAbove = getRectangle(AoI_COLOR_NAME);
	    	reply.width = 250;
	    	reply.height = fontH[0] + 4;
			reply.x = nameAbove.x;
			reply.y = nameAbove.y - reply.height;
			break;
		case AoI_COMPLEMENT_BOX:
			Rectangle infoBox = getRectangle(AoI_INFO_BOX);
	    	reply.width = infoBox.width;
	    	reply.height = infoBox.height / 2 + 1;
			reply.x = infoBox.x;
			reply.y = infoBox.y - reply.height;
			break;
		// Sized to "[Restore]" plus the trailing text and right-aligned near the top edge; y is
		// the baseline one line down.
		case AoI_AUTOPLAY_OVERRIDE_OFF:
			reply.width = myRestoreW + fontMetrics[0].stringWidth(endOverride);
	    	reply.height = fontH[0] + 4;
			reply.x = bounds.width - reply.width - 10;
			reply.y = reply.height + 2;
			break;
		// Unmatched keys return an empty rectangle at the origin.
		default:
			break;
		}

		return reply;
	}

	/**
	 * Samples the neighbourhood of the selection: one step either way in intensity, 6 degrees
	 * either way in hue and one ring either way in desaturation. The samples are sorted by luma
	 * and drawn along a 30-cell snake. The first 27 cells show the samples in luma order, and the
	 * last three show each intensity's 3x3 block unsorted.
	 */
	private void drawLumaSnake(Graphics g) {
		// 2 sentinels plus 27 samples: 3 intensities by 3 hues by 3 desaturations. nextByLuma[] is a
		// singly linked list ordered by luma, starting at index 0 (black).
		int points = 9 * 3 + 2;
		
		// Indexes 0 and 1 are the black and white sentinels; samples fill from slot 2.
		Color hues[] = new Color[points];
		float lumas[] = new float[points];
		int nextByLuma[] = new int[points]; // next in luma order
		int slot = 2;
		float gradients[] = new float[1];
		int neighbor = 0;
		Rectangle cell = new Rectangle();

		// Black and white bound the luma-sorted list
		hues[0] = Color.black;
		lumas[0] = 0.0f;
		nextByLuma[0] = 1;
		
		hues[1] = Color.white;
		// A luma above 1.0 that no real color reaches, so every insertion walk stops at or before
		// white.
		lumas[1] = 1.1f;
		nextByLuma[1] = 0;

		// Sample one step each way of current intensity, hue, and saturation
		int hueCentre = (wedgeDegrees / 6) * 6 + 3;
	  		
		// Intensities outside 0..75 are still passed on: calcMaxI maps them to 0 or 1.0 and
		// getRings to 0 or 16.
		for (int pos = intensity - 1; pos <= intensity + 1; pos++) {
			int rings = getRings(pos);
			if (rings < 1) {
				rings = 1;
			}
			float increment = 1.0f / rings;
			float maximum = calcMaxI(pos);
			// hueCentre snaps the hue to the middle of its 6-degree cell; 100 degrees gives 99, so
			// the samples are 93, 99 and 105.
			for (int scanHue = hueCentre - 6; scanHue <= (hueCentre + 6);
					scanHue += 6) {
				int hueAdjustDeg;
				// Wraps hues below 0; a hue of exactly 360 is left for getSIHColor, which reduces
				// it to 0.
				if (scanHue < 0) {
					hueAdjustDeg = scanHue + 360;
				}
				else if (scanHue > 360) {
					hueAdjustDeg = scanHue - 360;
				}
				else {
					hueAdjustDeg = scanHue;
				}
				// The small allowance keeps float accumulation from dropping the third step;
				// getSIHColor clamps the values below 0 or above 1 at the outer rings.
				for (float satAdjust = wedgeDesat - increment;
					satAdjust <= wedgeDesat + increment + 0.0001f; satAdjust += increment) {
					hues[slot] = getSIHColor(maximum, satAdjust,
								hueAdjustDeg, gradients);
					lumas[slot] = (lRed * hues[slot].getRed()
							+ lGrn * hues[slot].getGreen()
							+ lBlu * hues[slot].getBlue())
							/ 255.0f;
			    	// Insert into the list sorted by luma
			    	int successor = 0;
					// Walks from the black sentinel to the first node brighter than the sample;
					// equal lumas go after the existing ones, so ties keep insertion order.
					while (lumas[slot] >= lumas[successor]) {
						neighbor = successor;
						successor = nextByLuma[successor];
					}
					// Links the sample between neighbor and successor, keeping the list ordered
					// from black to white.
					nextByLuma[slot] = successor;
					nextByLuma[neighbor] = slot;                 
					slot++;
				}
	  		}
	  	}
		
		Rectangle huBorHood = getRectangle(AoI_HUEBORHOOD);
		g.setColor(wedgeColor);
   		g.fillRect(huBorHood.x, huBorHood.y, huBorHood.width, huBorHood.height);
		huBorHood.x += (huBorHood.width - 42) / 2;
		huBorHood.y += (huBorHood.height - 40) / 2;

		// RectSnake hands out the cell rectangles in order through getNext.
		RectSnake snake = new RectSnake(huBorHood.x, huBorHood.y,
						42, 40, 7, 8);
		// Starts after the black sentinel; the 27 cells use up the samples before white is
		// reached.
		int sample = nextByLuma[0];
		for(int pos = 1; pos <= 30; pos++) {
			snake.getNext(cell);
					
			// In luma-only mode, cells show their luma as grey, so neighbours in the order look
			// alike.
			if (pos < 28) {
				Color cellColor;
				if (lumaOnly) {
					cellColor = getColorGrey(lumas[sample]);
				}
				else {
					cellColor = hues[sample];
				}
				sample = nextByLuma[sample];
				g.setColor(cellColor);
	   			g.fillRect (cell.x, cell.y,
	  							cell.width, cell.height);
			}
			// Last cells show the raw 3x3 samples
			else {
				// Moves each block one pixel left per cell so the three 6x6 blocks fit their
				// cells.
				int blockX = (cell.x + 29) - pos;
				// Bases 2, 11 and 20 are the first slots written for intensity - 1, intensity and
				// intensity + 1; rows step hue and columns step desaturation in generation order.
				int sampleBase = 9 * (pos - 28) + 2;
				for (int row = 0; row < 3; row++) {
					for (int col = 0; col < 3; col++) {
						g.setColor(hues[sampleBase + 3 * row + col]);
						g.fillRect(blockX + col * 2,
						   			cell.y + 1 + row * 2,
						   			2, 2);
					}
				}
			}
		}
	}
	
	/**
	 * Fills 256 snake cells with greys 0..255 through getColorGrey, so in deep grey mode it shows
	 * pseudo greys.
	 */
	private void drawGreySnake(Graphics g) {
		Rectangle cell = new Rectangle();
		Rectangle area = getRectangle(AoI_GREY_SNAKE);
		RectSnake snake = new RectSnake(area.x, area.y,
						area.width, area.height, 3, 3);
		for(int pos = 0; pos < 256; pos++) {
			snake.getNext(cell);
			Color colorGrey = getColorGrey(pos / 255.0f);
			g.setColor(colorGrey);
			g.fillRect(cell.x, cell.y, cell.width, cell.height);
		}
	}
	
  	/**
  	 * A grey selection gets the grey ramp; any color gets the luma-sorted neighbourhood.
  	 */
  	private void drawSnake(Graphics g) {
		if (wedgeDesat == 1.0) {
  			drawGreySnake(g);
		}
		else {
			drawLumaSnake(g);
		}
  	}
  	
	/**
	 * Takes 64 hues around the wheel at the current level and desaturation, sorts them by luma
	 * with the same sentinel list as drawLumaSnake, and fills an 8x8 snake in that order. Cells
	 * are grey or colored according to satSnakeLumaOnly.
	 */
	private void drawSatSnake(Graphics g) {
		// 64 samples plus the two sentinels.
		Color hues[] = new Color[66];
		float lumas[] = new float[66];
		int nextByLuma[] = new int[66]; // next in luma order
		int slot = 2;
		float gradients[] = new float[1];
		int sample = 0;
		int neighbor = 0;
		Rectangle cell = new Rectangle();
		Rectangle area = getRectangle(AoI_LUMA_SNAKE);
				  		
		// A grey selection has no hues to compare, so the area is blanked; the mouse handler skips
		// this area in that case.
		if (wedgeDesat >= 1.0) {
			g.setColor(background);
	   		g.fillRect(area.x, area.y, area.width, area.height);
			return;
		}
		
		// Black and white bound the luma-sorted list
		hues[0] = Color.black;
		lumas[0] = 0.0f;
		nextByLuma[0] = 1;
		hues[1] = Color.white;
		lumas[1] = 1.1f;
		nextByLuma[1] = 0;
		
		// Hue starts mid-step at 3 degrees: 5-degree steps below 60 and in 180..240, 6-degree
		// steps elsewhere, giving 12 + 20 + 12 + 20 = 64 samples.
		int scanHue = 3;
		while( scanHue < 360) {
			hues[slot] = getSIHColor(maxI, wedgeDesat, scanHue, gradients);
			lumas[slot] = (lRed * hues[slot].getRed()
					+ lGrn * hues[slot].getGreen()
					+ lBlu * hues[slot].getBlue())
					/ 255.0f;
			int successor = 0;
			while (lumas[slot] >= lumas[successor]) {
				neighbor = successor;
				successor = nextByLuma[successor];
			}
			nextByLuma[slot] = successor;
			nextByLuma[neighbor] = slot;                 
			slot++;
			
			if (scanHue < 60) {
				scanHue = scanHue + 5;
			}
			else if (scanHue < 180) {
				scanHue = scanHue + 6;
			}
			else if (scanHue < 240) {
				scanHue = scanHue + 5;
			}
			else
				scanHue = scanHue + 6;
		}

		RectSnake snake = new RectSnake(area.x, area.y,
						area.width, area.height, 7, 7);
		// Starts after the black sentinel and walks the 64 samples in luma order.
		sample = nextByLuma[0];
		for(int pos = 1; pos <= 64; pos++) {
			snake.getNext(cell);
			Color cellColor;
			if (satSnakeLumaOnly) {
				cellColor = getColorGrey(lumas[sample]);
			}
			else {
				cellColor = hues[sample];
			}
			sample = nextByLuma[sample];
			g.setColor(cellColor);
			g.fillRect(cell.x, cell.y, cell.width, cell.height);
		}
   	}
  	
  	/**
  	 * Marks the selection on the wheel with a dot placed by the same ring and angle rules as the
  	 * mouse handler, then draws a three-step trail of earlier positions.
  	 */
  	private void putDotOnWheel(Graphics g) {
		Color wheelColor;
	   		
    	int ringCnt = getRings(intensity);
    	// The dot sits 4 pixels inside the outer edge of its ring; with ringCnt 4, radDelta 12 and
    	// desat 0.5 (ring 2), the radius is 73 - 28 = 45.
    	int ring = (int)(0.01 + ringCnt * wedgeDesat);
   		// Define radius of point 0
    	int dotR = (ringCnt + 2) * radDelta + 1
   							- (radDelta * ring + 4);
	   	
	   	// At step 0 or 1 the grey selection is moved to half the radius, inside the centre disc.
	   	if (intensity <= 1 && wedgeDesat == 1.0f) {
	   			dotR /= 2;
	   	}
	   	// Angles go counterclockwise from east; y is subtracted because screen y grows downward.
	   	int dotX = cX + (int)(dotR * Math.cos(
	   			wedgeDegrees / radToDeg) );
	   	int dotY = cY - (int)(dotR * Math.sin(
	   			wedgeDegrees / radToDeg) );
  		
	   	wheelColor = getVisibleForeground(wedgeColor);
	   	g.setColor(wheelColor);
	   	g.fillArc(dotX - 2, dotY - 2, 5, 5, 0, 360);
	   	
	   	// Trail of the last three dots
	    if (lastDots == null) {
 	   			// First call: all three trail points start at the current dot.
 	   			lastDots = new Point[3];
	    		lastDots[0] = new Point(dotX, dotY);
	    		lastDots[1] = new Point(dotX, dotY);
	    		lastDots[2] = new Point(dotX, dotY);
	    		lastDotColors = new Color[3];
	    		lastDotColors[0] = Color.white;
	    		lastDotColors[1] = Color.white;
	    		lastDotColors[2] = Color.white;
	    }
	   	// The trail is drawn before it is updated, so it shows earlier positions in shrinking
	   	// squares of 3, 2 and 1 pixels.
	   	g.setColor(lastDotColors[0]);
	   	g.fillRect(lastDots[0].x - 1, lastDots[0].y - 1, 3, 3);
	   	g.setColor(lastDotColors[1]);
	   	g.fillRect(lastDots[1].x, lastDots[1].y, 2, 2);
	   	g.setColor(lastDotColors[2]);
	   	g.fillRect(lastDots[2].x, lastDots[2].y, 1, 1);
	   	
		// Shifts the trail only when a selection change asked for it.
		if (updateDots) {
			lastDots[2].x = lastDots[1].x;
			lastDots[2].y = lastDots[1].y;
			lastDotColors[2] = lastDotColors[1];
			lastDots[1].x = lastDots[0].x;
			lastDots[1].y = lastDots[0].y;
			lastDotColors[1] = lastDotColors[0];
			lastDots[0].x = dotX;
			lastDots[0].y = dotY;
			lastDotColors[0] = wheelColor;
		}
		// Cleared so later repaints of the same selection do not shift the trail.
		updateDots = false;
	}
  	
  	/**
  	 * Clears the dot column beside the wedge and draws the intensity dot at wY + (75 - intensity)
  	 * * wedgeHeight + 3, the inverse of the wedge click conversion.
  	 */
  	private void putDotNearWedge(Graphics g) {
  		g.setColor(background);
  		// Clear indicator column on full height
  		g.fillRect(wX - dotToWedge - wedgeDot - 1, wY,
  			16, (maxMaxP1 + 1) * wedgeHeight + 4);
  		g.setColor(foreground);
  		g.fillArc(wX - dotToWedge, wY + (maxMaxP1 - intensity)
  				* wedgeHeight + 3, wedgeDot,  wedgeDot, 0, 360);
  	}
  	
  	// Maps a wedge step to a maximum intensity in 0..1
  	private float calcMaxI(int iWedge) {
  		// Steps 1..3 get fixed small levels; from step 4 up, the level is (step - 1) / 74, capped
  		// at 1.0 from step 75.
  		float maxI;
  		if (iWedge <= 0) {
  			maxI = 0.0f;
  		}
  		else if (iWedge == 1) {
  			maxI = 0.007843138f;
  		}
  		else if (iWedge == 2) {
  			maxI = 0.015686275f;
  		}
  		else if (iWedge == 3) {
  			maxI = 0.02745098f;
  		}
  		else {
  			// For example, step 38 gives 37 * 0.013513514, which is 0.5.
  			maxI = (iWedge - 1);
  			if (maxI >= maxMaxI) {
  				maxI = 1.0f;
  			}
  			else {
  				maxI = maxI * 0.013513514f;
  			}
  		}
  		return maxI;
  	}

    /**
     * Weighs the background with Rec. 709 luminance on 0..255 and picks black text above 155 and
     * white otherwise; a null background gets white.
     */
    public Color getVisibleForeground(Color bkg) {
    		Color fg = Color.white;
    		
    		if (bkg != null) {
    			// Note red/green/blue components of 0-255 
    			float bkgLuma = 0.212671f * bkg.getRed()
    					+ 0.715160f * bkg.getGreen()
    					+ 0.072169f * bkg.getBlue();
    			// A mid grey of (128, 128, 128) scores about 128, so it gets white text.
    			if (bkgLuma > 155.0f) {
    				fg = Color.black;
    			}
    		}
    		return fg;
    }
    
    // Return count of concentric rings for a wedge step
    private int getRings(int iWedge) {
    	// Ring count for each wedge step 0..24; steps 0 and 1 return 0 before the table is read,
    	// and steps from 25 up use the last entry, 16. For example, step 10 gives 5 rings.
    	byte ringage[] = {0, 0, 1, 2, 2, 3, 3, 4, 4, 5, 6, 7, 8,
    						 9, 10, 11, 12, 13, 13, 14, 14, 15, 15, 15, 16};
      if (iWedge < 2) {
    		  return 0;
    	  }
      else if (iWedge < ringage.length) {
    	  return ringage[iWedge];
      }
      else {
    	  return ringage[ringage.length - 1];
      }
    }
    
    /**
     * Deep grey is on unless at least three of augments' low four bits are set; the default
     * augments 9 has two and counts as deep.
     */
    private boolean isDeepGrey() {
    	int mode = augments & 0x0f;
    	boolean deep = true;
    	if (mode == 7 || mode == 11 || mode == 13 || mode == 14 || mode == 15) {
    		deep = false;
    	}
    	// deep is false for 0x07, 0x0b, 0x0d, 0x0e and 0x0f
    	return deep;
    }
    
    // Approximates a 12-bit grey level by nudging single channels
    private Color getPseudoGrey(float level) {
    	// Scales the level to 12 bits: the upper 8 bits give a base grey, and the low bits choose
    	// which channels get +1, so steps between 8-bit greys show as slight tints. Level 0.5
    	// gives 2047 with high 127 and low 15, which becomes (128, 128, 127).
    	int levelQ12 = (int)(level * 4095.0f);
    	int rRed, rGrn, rBlu;
    	{
    		int low, high;
    		// Level 1.0 or above is white, and negative levels fall to the black branch at the
    		// end.
    		if (levelQ12 >= 0x0fff) {
    			rRed = 255;
    			rGrn = 255;
    			rBlu = 255;
    		}
    		else if (levelQ12 >= 0x0fff - 0x1f) {
    			rBlu = 254;
    			rGrn = 254;
    			rRed = 254;
    			low = levelQ12 & 0x1f;
    			if (low >= 0x1f - 3) {
    				rRed += 1;
    				rGrn += 1;
    			}
    			else if (low >= 0x1f - 9) {
    				rGrn += 1;
    				rBlu += 1;
    			}
    			else if (low >= 0x1f - 13) {
    				rGrn += 1;
    			}
    			else if (low >= 0x1f - 17) {
    				rBlu += 1;
    				rRed += 1;
    			}
    			else if (low >= 0x1f - 21) {
    				rRed += 1;
    			}
    			else if (low >= 0x1f - 27) {
    				rBlu += 1;
    			}
    		}
    		else if (levelQ12 >= 0) {
    			// Below the top band, high is at most 253, so adding 1 stays within 0..255.
    			high = (levelQ12 >> 4);
    			rBlu = high;
    			rGrn = high;
    			rRed = high;
    			// The smallest low values match no branch and leave the plain base grey.
    			low = levelQ12 & 0x0f;
    			if (low >= 0x0f - 1) {
    				rRed += 1;
					rGrn += 1;
    			}
    			else if (low >= 0x0f - 4) {
    				rGrn += 1;
    				rBlu += 1;
    			}
    			else if (low >= 0x0f - 6) {
    				rGrn += 1;
    			}
    			else if (low >= 0x0f - 8) {
    				rBlu += 1;
    				rRed += 1;
    			}
    			else if (low >= 0x0f - 10) {
    				rRed += 1;
    			}
    			else if (low >= 0x0f - 13) {
    				rBlu += 1;
    			}
    		}
    		else {
    			// Negative levels become black.
    			rRed = 0;
    			rGrn = 0;
    			rBlu = 0;
    		}
    	}

    	return new Color(rRed, rGrn, rBlu);
    }

    /**
     * Returns a pseudo grey in deep grey mode or for levels at most 1/64; otherwise it shifts the
     * level by wDif, scales each channel by its ratio and caps each channel at 1.
     */
    private Color getColorGrey(float inGrey) {
        Color colorGrey = null;
        if (isDeepGrey() || inGrey <= 1.0f / 64.0f) {
        	return getPseudoGrey(inGrey);
        }
        else {
		    // Only this branch applies wDif; the pseudo grey path uses the level as given.
		    inGrey += wDif;
		    float redG = inGrey * rRat;	// Red
	        if (redG > 1.0) {
	        	redG = 1.0f;
	        }
		    float grnG = inGrey * gRat;	// Green
	        if (grnG > 1.0) {
	        	grnG = 1.0f;
	        }
		    float bluG = inGrey * bRat;	// Blue
	        if (bluG > 1.0) {
	        	bluG = 1.0f;
	        }
	        colorGrey = new Color(redG, grnG, bluG);
        }
    	return colorGrey;
 }

  	// Negative mode advances to the next luminance mode
  	private void setLumaNosity(int mode) {
  		// A negative mode cycles 0, 1, 2 and back to 0; any other value is stored as given and
  		// then selects a weight set, with values above 1 treated as the average.
  		if (mode < 0) {
  			lumaBarsOnlyMode += 1;
  			if (lumaBarsOnlyMode > 2) {
  				lumaBarsOnlyMode = 0;
  			}
  			mode = lumaBarsOnlyMode;
  		}
  		else {
  			lumaBarsOnlyMode = mode;
  		}
  		if (mode == 0) {
  			lRed = 0.299f;
  			lGrn = 0.587f;
  			lBlu = 0.114f;
  		}
  		else if (mode == 1) {
  			lRed = 0.212671f;
  			lGrn = 0.715160f;
  			lBlu = 0.072169f;
  		}
  		else {
  			lRed = 0.3333333f;
  			lGrn = 0.3333333f;
  			lBlu = 0.3333333f;
  		}
  	}
  	
  	/**
  	 * Writes the current level and ring width below the wheel and reports the step to the
  	 * controls.
  	 */
  	private void updateGUIintensity(Graphics g) {
		g.setColor(background);
		Rectangle intensityBox = getRectangle(AoI_GUI_INTENSITY);
	 	g.fillRect(intensityBox.x, intensityBox.y, intensityBox.width, intensityBox.height);
	 	intensityBox.x += 8;
	 	intensityBox.y += 10;
	 	
	 	g.setColor(foreground);
	 	int level;
	 	// A grey selection in deep grey mode is shown on the 12-bit scale that getPseudoGrey
	 	// resolves; otherwise on 0..255.
	 	if (isDeepGrey() & wedgeDesat == 1.0f) {
	 		level = (int)(0.49f + 4095 * maxI);
		 	g.drawString("i = " + level + " / 4095",
				 	intensityBox.x, intensityBox.y);
	 	}
	 	else {
	 		level = (int)(0.49f + 255 * maxI);
			g.drawString("i = " + level + " / 255",
				 	intensityBox.x, intensityBox.y);
	 	}
	 	g.drawString("tileWidth = " + radDelta,
			 	intensityBox.x, intensityBox.y + 15);
	 	
	 	// Keeps the intensity control in step with selections made on the canvas.
	 	SIHwheel.controls.updateIntensity(intensity);
  	}
  	
 	/**
 	 * Draws two bars at the left edge: the brightest channel as a grey, and beside it the color
 	 * itself at a height scaled by its luma. It then redraws the luma mode button with the luma
 	 * percentage. Black returns after clearing the bars, leaving the button text from the previous
 	 * paint.
 	 */
 	private void updateLumaBars(Graphics g ) {
  	    int rRed = wedgeColor.getRed();
  	    int rGrn = wedgeColor.getGreen();
  	    int rBlu = wedgeColor.getBlue();
  		int minimum = 115;
  		
  		Rectangle barsBox = getRectangle(AoI_LUMA_BARS);
  		g.setColor(background);
		g.fillRect(barsBox.x, barsBox.y,
				barsBox.width, barsBox.height);

  		int rMax = Math.max(Math.max(rRed, rGrn), rBlu);

  		if (rMax == 0) {
  			return;
  		}
		float brightest = rMax / 255.0f;
	    
	    // Left bar: brightest channel as grey
	    g.setColor(getColorGrey(brightest));
	    // The bar height runs from 115 to 200 pixels; rMax 255 gives 85 + 115 = 200, filling the
	    // 200-pixel area.
	    int blockHi = (rMax / 3);
	    blockHi += minimum;
	    g.fillRect(barsBox.x,
	    		bounds.height - blockHi,
	    		barsBox.width / 2, blockHi);
	    
	    // Right bar: luminance share in the color itself
	    g.setColor(wedgeColor);
	    double luma = (rRed * lRed + rGrn * lGrn + rBlu * lBlu) / 255.0f;
	    // The right bar is that height scaled by the luma fraction; luma 0.5 on a 200-pixel bar
	    // gives 100 pixels.
	    int lumaHi = (int)(blockHi * luma + 0.4);
	    g.fillRect(barsBox.x + barsBox.width / 2,
			bounds.height - lumaHi, barsBox.width / 2, lumaHi);

	    Rectangle mode = getRectangle(AoI_LUMA_BUTTON);
	    g.setColor(background);
  		// Clears the text strip above the button's baseline before the mode label is redrawn.
  		g.fillRect(mode.x - 2, mode.y - 15, 110, 20);
  		
  		g.setColor(foreground);
	    	g.setFont(font[2]);
		 	// Truncates the luma to a whole percent; luma 0.4567 gives 45%.
		 	int lumaPercent = (int)((int)(luma * 1000.0 + 0.049) / 10.0f);
		 	int modeW;
		    String modeString;
	    	if (lumaBarsOnlyMode == 0) {
	    		modeString = "[luma]";
	    		g.drawString(modeString, mode.x, mode.y);
	    		modeW = fontMetrics[2].stringWidth(modeString);
	    	}
	    	else if (lumaBarsOnlyMode == 1) {
	    		modeString = "[Lumi]";
	    		g.drawString(modeString, mode.x, mode.y);
	    		modeW = fontMetrics[2].stringWidth(modeString);
	    	}
	    	else {
	    		modeString = "[ave] ";
	    		g.drawString(modeString, mode.x, mode.y);
	    		modeW = fontMetrics[2].stringWidth(modeString);
	    	}
		 	g.setFont(font[0]);
		 	g.drawString("= " + lumaPercent + "%", mode.x + modeW, mode.y);
   }
  	
  	// Returns the wedge step for a color; hsb gets hue in degrees and desaturation
  	private int colorToSIH(Color color, float[] hsb) {
  		// Turns a color back into a selection: the hue in degrees goes to hsb[0], the desaturation
  		// (1 - saturation) to hsb[1], and the wedge step is returned. Callers round the hue and
  		// store all three values.
  		float hsbRaw[] = Color.RGBtoHSB(color.getRed(),
  				color.getGreen(), color.getBlue(), null);
  		// Reconstruct degrees and select nearest nerf
  		hsb[0] = (float)(hsbRaw[0] * 2 * Math.PI * radToDeg);
  		// With measured green on, hues in 60..180 are snapped to the middle of the 6-degree step
  		// whose table interval contains them (3 + 6k), so a reloaded color lands on the step
  		// getSIHColor would paint.
  		if ((augments & 0x40) == 0x40) {
  			if (hsb[0] >= 60.0f && hsb[0] < 120.0f) {
  				// In 60..120 red falls, so the intervals are mirrored with 1 - nerfGrn10 entries.
  				if (hsb[0] >= 60.0f + (1.0f - nerfGrn10[10]) * 60.0f 
  						&& hsb[0] < 60.0f + (1.0f - nerfGrn10[9]) * 60.0f) {
  					hsb[0] = 63.0f;
  				}
  				else if (hsb[0] >= 60.0f + (1.0f - nerfGrn10[9]) * 60.0f 
  						&& hsb[0] < 60.0f + (1.0f - nerfGrn10[8]) * 60.0f) {
  					hsb[0] = 69.0f;
  				}
  				else if (hsb[0] >= 60.0f + (1.0f - nerfGrn10[8]) * 60.0f
  						&& hsb[0] < 60.0f + (1.0f - nerfGrn10[7]) * 60.0f) {
  					hsb[0] =  75.0f;
  				}
  				else if (hsb[0] >= 60.0f + (1.0f - nerfGrn10[7]) * 60.0f 
  						&& hsb[0] < 60.0f + (1.0f - nerfGrn10[6]) * 60.0f) {
  					hsb[0] =  81.0f;
  				}
  				else if (hsb[0] >= 60.0f + (1.0f - nerfGrn10[6]) * 60.0f 
  						&& hsb[0] < 60.0f + (1.0f - nerfGrn10[5]) * 60.0f) {
  					hsb[0] =  87.0f;
  				}
  				else if (hsb[0] >= 60.0f + (1.0f - nerfGrn10[5]) * 60.0f 
  						&& hsb[0] < 60.0f + (1.0f - nerfGrn10[4]) * 60.0f) {
  					hsb[0] =  93.0f;
  				}
  				else if (hsb[0] >= 60.0f + (1.0f - nerfGrn10[4]) * 60.0f 
  						&& hsb[0] < 60.0f + (1.0f - nerfGrn10[3]) * 60.0f) {
  					hsb[0] =  99.0f;
  				}
  				else if (hsb[0] >= 60.0f + (1.0f - nerfGrn10[3]) * 60.0f 
  						&& hsb[0] < 60.0f + (1.0f - nerfGrn10[2]) * 60.0f) {
  					hsb[0] =  105.0f;
  				}
  				else if (hsb[0] >= 60.0f + (1.0f - nerfGrn10[2]) * 60.0f 
  						&& hsb[0] < 60.0f + (1.0f - nerfGrn10[1]) * 60.0f) {
  					hsb[0] =  111.0f;
  				}
  				else {
  					hsb[0] = 117.0f;
  				}
  			}
  			// In 120..180 blue rises, so the table entries are used directly.
  			if (hsb[0] >= 120.0f && hsb[0] < 180.0f) {
  				if (hsb[0] >= 120.0f + nerfGrn10[0] * 60.0f 
  						&& hsb[0] < 120.0f + nerfGrn10[1] * 60.0f) {
  					hsb[0] =  123.0f;
  				}
  				else if (hsb[0] >= 120.0f + nerfGrn10[1] * 60.0f 
  						&& hsb[0] < 120.0f + nerfGrn10[2] * 60.0f) {
  					hsb[0] =  129.0f;
  				}
  				else if (hsb[0] >= 120.0f + nerfGrn10[2] * 60.0f 
  						&& hsb[0] < 120.0f + nerfGrn10[3] * 60.0f) {
  					hsb[0] =  135.0f;
  				}
  				else if (hsb[0] >= 120.0f + nerfGrn10[3] * 60.0f 
  						&& hsb[0] < 120.0f + nerfGrn10[4] * 60.0f) {
  					hsb[0] =  141.0f;
  				}
  				else if (hsb[0] >= 120.0f + nerfGrn10[4] * 60.0f 
  						&& hsb[0] < 120.0f + nerfGrn10[5] * 60.0f) {
  					hsb[0] =  147.0f;
  				}
  				else if (hsb[0] >= 120.0f + nerfGrn10[5] * 60.0f 
  						&& hsb[0] < 120.0f + nerfGrn10[6] * 60.0f) {
  					hsb[0] =  153.0f;
  				}
  				else if (hsb[0] >= 120.0f + nerfGrn10[6] * 60.0f 
  						&& hsb[0] < 120.0f + nerfGrn10[7] * 60.0f) {
  					hsb[0] =  159.0f;
  				}
  				else if (hsb[0] >= 120.0f + nerfGrn10[7] * 60.0f 
  						&& hsb[0] < 120.0f + nerfGrn10[8] * 60.0f) {
  					hsb[0] =  165.0f;
  				}
  				else if (hsb[0] >= 120.0f + nerfGrn10[8] * 60.0f 
  						&& hsb[0] < 120.0f + nerfGrn10[9] * 60.0f) {
  					hsb[0] =  171.0f;
  				}
  				else {
  					hsb[0] = 177.0f;
  				}
  			}
  		}
  		hsb[1] = 1.0f - hsbRaw[1];
  		float intensity = maxMaxP1 * hsbRaw[2];
  	    // Rounds up, so any nonzero brightness gives at least step 1; brightness 0.5 gives 37.5,
  	    // which becomes 38.
  	    intensity = (float)(int)(intensity + 0.9999f);
  		return (int)intensity;
  	}
	
	/**
	 * Creates the three fonts and caches their metrics and heights; layout code in getRectangle
	 * and the labels depends on fontH and the metrics.
	 */
	private void defineFont(Graphics graphics) {
	    font = new Font[3];
	    fontMetrics = new FontMetrics[3];
	    fontH = new int[3];
	    
	    font[0] = new Font ("SansSerif",  Font.PLAIN, 14);
	    font[1] = new Font ("SansSerif",  Font.PLAIN, 24);
	    font[2] = new Font ("Monospaced",  Font.BOLD, 14);

	    graphics.setFont(font[0]);
	    fontMetrics[0] = graphics.getFontMetrics(font[0]);

	    fontMetrics[1] = graphics.getFontMetrics(font[1]);
	    fontMetrics[2] = graphics.getFontMetrics(font[2]);
	    
	    fontH[0] = fontMetrics[0].getHeight();
	    fontH[1] = fontMetrics[1].getHeight();
	    fontH[2] = fontMetrics[2].getHeight();
	    
	    // Needed for the "[Restore]" hit width and the override rectangle.
	    myRestoreW = fontMetrics[2].stringWidth(myRestore);
	}
  	
 	/**
 	 * Repaints the whole canvas on each call. The order matters: paintWedge sets wedgeColor, the
 	 * wedge position and the bulb, which the later painters read. paintWheel sets the centre that
 	 * putDotOnWheel uses.
 	 */
 	@Override
 	public void paintComponent(Graphics g) {
  		// One time only: set up fonts and metrics
  		if (font == null) {
  			defineFont(g);
  		}
  		
  		// Only the width and height are used for layout.
  		bounds = getBounds();
      	
  		super.paintComponent(g);
  		
  		g.setColor(background);
  		g.fillRect(0, 0, bounds.width, bounds.height);
 		
  		maxI = calcMaxI(intensity);
  		// Bottom black line
  		g.setColor(Color.black);
  		g.fillRect(0, bounds.height - 2, bounds.width, 2);
  		// Later layout works above the 2-pixel bottom line.
  		bounds.height -= 2;
  		
  		// Also runs labelWedge and miscLabels, which do the NTC lookup and logging.
  		paintWedge(g);
  		drawSnake(g);
  		drawSatSnake(g);
    	
  		paintWheel(g);
  		putDotOnWheel(g);
  		
  		updateGUIintensity(g);
    	updateLumaBars(g);
 	}
 	
 	/**
 	 * Applies the control settings and repaints; wedgeHeight is 4 for ring widths up to 10, 5 up
 	 * to 12 and 6 above that.
 	 */
 	public void redraw(int intensity, int radDelta,
 			int augments, boolean rings) {
  		if (radDelta <= 10) {
  			wedgeHeight = 4;
  		}
  		else if (radDelta <= 12) {
  			wedgeHeight = 5;
  		}
  		else {
  			wedgeHeight = 6;
  		}
  		
 		this.intensity = intensity;
 		this.radDelta = radDelta;
 		// Toggling the outlines does not shift the dot trail; any other call does.
 		if (rings != this.rings) {
 			this.rings = rings;
 		}
 		else {
 			updateDots = true;
 		}
 		
 		this.augments = augments;
 		repaint();
 	}
 	
 	/**
 	 * Loads a color given as bare hex digits and makes it the selection. hexExact makes the next
 	 * paint draw the exact circle and log the quantization error. A non-null nxName is compared
 	 * against NTC's name during that paint.
 	 */
 	public void redraw(String exact, String nxName) {
 		float hsb[] = new float[]{0.0f, 0.0f};
 		// The new step, hue and desaturation come from colorToSIH, rounded like the mouse
 		// handler's restores.
 		intensity = colorToSIH(
 				new Color(Integer.parseInt(exact, 16)), hsb);
 		wedgeDegrees = (int)(hsb[0] + 0.4999f);
 		wedgeDesat = hsb[1];
 		// Kept as digits for parsing in miscLabels, which clears it after one paint.
 		hexExact = exact;
 		if (nxName != null) {
 	 		desiresExact = true;
 			listName = nxName;
 			SIHwheel.logBox.updateQE(HelpBox.MM_QE);
 		}
 		updateDots = true;
 		SIHwheel.logBox.updateQE(HelpBox.HEX_QE);
 		
 		repaint();
 	}
  	
 	/**
 	 * Returns the name from the latest NTC lookup, or the loaded list's name when miscLabels
 	 * replaced it.
 	 */
 	public String getLastColorName() {
 		return ntcBuff[1];
 	}
}
