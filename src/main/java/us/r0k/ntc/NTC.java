package us.r0k.ntc;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Names colors from the loaded Color Name Dictionary (CND). A CND file is plain text, one color
 * a line: the hex (with or without '#'), white space, then the name, which may hold spaces.
 * Lines that hold no color, blank ones included, are skipped.
 */
public class NTC {

	/** the default CND, shipped beside this class: the CSS named colors */
	final static String DEFAULT_CND = "css-colors.cnd";

	/** the loaded dictionary, one entry a color: {six hex digits, name} */
	public static String[][] names = new String[0][];
	private static String cndName = "none";
	private static float distance = 0.0f;

	/**
	 * Reads a CND file, or the default one for a null path. Returns false, and leaves the loaded
	 * names as they were, when the file can't be read or holds no color.
	 */
	public static boolean readCND(String path) {
		ArrayList<String[]> read = new ArrayList<String[]>();
		try (InputStream in = (path == null) ? NTC.class.getResourceAsStream(DEFAULT_CND)
				: new FileInputStream(path)) {
			if (in == null) {
				return false;
			}
			BufferedReader br = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
			String line;
			while ((line = br.readLine()) != null) {
				String[] entry = line.trim().split("\\s+", 2);
				if (entry.length == 2 && entry[0].matches("#?[0-9a-fA-F]{6}")) {
					entry[0] = entry[0].substring(entry[0].length() - 6).toUpperCase();
					read.add(entry);
				}
			}
		} catch (IOException e) {
			System.err.println("readCND(): " + e);
			return false;
		}
		if (read.isEmpty()) {
			return false;
		}
		names = read.toArray(new String[0][]);
		cndName = (path == null) ? DEFAULT_CND : new File(path).getName();
		return true;
	}

	/** the fallback when no CND can be read: the 16 basic web colors */
	public static void init() {
		names = new String[][] {
			{"000000", "black"}, {"C0C0C0", "silver"}, {"808080", "gray"}, {"FFFFFF", "white"},
			{"800000", "maroon"}, {"FF0000", "red"}, {"800080", "purple"}, {"FF00FF", "fuchsia"},
			{"008000", "green"}, {"00FF00", "lime"}, {"808000", "olive"}, {"FFFF00", "yellow"},
			{"000080", "navy"}, {"0000FF", "blue"}, {"008080", "teal"}, {"00FFFF", "aqua"}
		};
		cndName = "built-in 16 basic web colors";
	}

	public static String getCNDname() {
		return cndName;
	}

	/** "#rrggbb" or "rrggbb", either case, into rgb[0..2] */
	public static void getRGB(String hex, int[] rgb) {
		int color = Integer.parseInt(hex.startsWith("#") ? hex.substring(1) : hex, 16);
		rgb[0] = (color >> 16) & 0xff;
		rgb[1] = (color >> 8) & 0xff;
		rgb[2] = color & 0xff;
	}

	/**
	 * Finds the entry nearest to hex: result[0] gets its hex as "#RRGGBB", result[1] its name.
	 * Returns true when the match is exact; getDistance() then tells how far the match was.
	 */
	public static boolean name(String hex, String[] result) {
		int[] rgb = new int[3];
		int[] each = new int[3];
		getRGB(hex, rgb);
		float best = Float.MAX_VALUE;
		for (String[] entry : names) {
			getRGB(entry[0], each);
			float dist = (float)Math.sqrt((rgb[0] - each[0]) * (rgb[0] - each[0])
					+ (rgb[1] - each[1]) * (rgb[1] - each[1])
					+ (rgb[2] - each[2]) * (rgb[2] - each[2]));
			if (dist < best) {
				best = dist;
				result[0] = "#" + entry[0];
				result[1] = entry[1];
			}
		}
		distance = best;
		return best == 0.0f;
	}

	/** the Euclidean RGB distance of the last name() match, 0 when exact */
	public static float getDistance() {
		return distance;
	}
}
