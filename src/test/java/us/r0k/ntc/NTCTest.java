/*
 * Checks dictionary reading, naming and the built-in fallback against the shipped file and
 * temporary ones.
 */
package us.r0k.ntc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NTCTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void restore() {
		// names and the dictionary name are static, so each test puts the default back for the
		// next one.
		NTC.readCND(null);
	}

	@Test
	public void defaultDictionaryNamesNearestAndExactColors() {
		assertTrue(NTC.readCND(null));
		assertEquals("css-colors.cnd", NTC.getCNDname());
		assertEquals(148, NTC.names.length);
		String[] result = new String[2];
		assertTrue(NTC.name("#ff0000", result));
		assertArrayEquals(new String[] {"#FF0000", "red"}, result);
		assertEquals(0.0f, NTC.getDistance(), 0.0f);
		// Each channel is off by one from FF0000, so the distance is sqrt(1+1+1) = sqrt(3) and the
		// match is not exact.
		assertFalse(NTC.name("#FE0101", result));
		assertArrayEquals(new String[] {"#FF0000", "red"}, result);
		assertEquals((float)Math.sqrt(3), NTC.getDistance(), 1e-5f);
	}

	@Test
	public void getRGBTakesHexWithOrWithoutHash() {
		int[] rgb = new int[3];
		NTC.getRGB("#A0b1C2", rgb);
		assertArrayEquals(new int[] {0xa0, 0xb1, 0xc2}, rgb);
		NTC.getRGB("0a0b0c", rgb);
		assertArrayEquals(new int[] {10, 11, 12}, rgb);
	}

	@Test
	public void readsAFileAndSkipsLinesWithoutAColor() throws Exception {
		File cnd = tmp.newFile("mine.cnd");
		// The blank line, "not a color" and the five-digit "12345" are skipped. The tab line
		// splits like the spaced one and its hex is upper-cased, while "Steel Sky Blue" keeps its
		// inner spaces.
		Files.write(cnd.toPath(), "\n#336699  Steel Sky Blue\nnot a color\n00ff00\tGreen\n12345 short\n".getBytes());
		assertTrue(NTC.readCND(cnd.getPath()));
		assertEquals("mine.cnd", NTC.getCNDname());
		assertEquals(2, NTC.names.length);
		assertArrayEquals(new String[] {"336699", "Steel Sky Blue"}, NTC.names[0]);
		assertArrayEquals(new String[] {"00FF00", "Green"}, NTC.names[1]);
	}

	@Test
	public void anUnreadableOrEmptyFileKeepsTheLoadedNames() throws Exception {
		String[][] loaded = NTC.names;
		File empty = tmp.newFile("empty.cnd");
		// An empty file reads no color and a missing one throws inside readCND; both answer false
		// and leave the same array in place.
		assertFalse(NTC.readCND(empty.getPath()));
		assertFalse(NTC.readCND(new File(tmp.getRoot(), "missing.cnd").getPath()));
		assertSame(loaded, NTC.names);
		assertEquals("css-colors.cnd", NTC.getCNDname());
	}

	@Test
	public void initFallsBackToTheBasicWebColors() {
		NTC.init();
		assertEquals(16, NTC.names.length);
		String[] result = new String[2];
		// 7F7F7F is sqrt(3) from gray's 808080, nearer than any other of the 16.
		assertFalse(NTC.name("#7f7f7f", result));
		assertEquals("gray", result[1]);
	}
}
