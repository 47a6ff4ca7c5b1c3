/*
 * These tests drive Hive through RunHive's single in-process session, whose Hive variables keep
 * every value put in earlier calls. Each test binds name=value variables, runs one statement and
 * compares the tab-separated rows it returns. groups and assertJoined read aggregate results
 * without depending on the order of groups or of joined values.
 */
package udf;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.ValueSource;

/** Runs the four functions in Hive, on the table and functions that example/udfs.sql sets up. */
public class UdfTest {

	/**
	 * With the four leading digits in each expected trace value, every value is 400 characters
	 * long.
	 */
	static final String ZEROS = "0".repeat(396);

	@BeforeAll
	static void example() throws Exception {
		// main prints each statement with its rows and checks nothing, so a failing setup
		// statement shows up as an exception here.
		RunHive.main(new String[] { "example/udfs.sql" });
	}

	/** Rows "k\tvalue" of a group query, by k. */
	static Map<String, String> groups(List<String> rows) {
		Map<String, String> groups = new HashMap<String, String>();
		for (String row : rows) {
			// A key that appears on two rows keeps only its last value.
			String[] kv = row.split("\t");
			groups.put(kv[0], kv[1]);
		}
		return groups;
	}

	/** The values joined by sep, in any order. */
	static void assertJoined(String sep, String joined, String... values) {
		// Pattern.quote makes a separator such as "." or "|" split literally; comparing sets also
		// ignores duplicates, so "x2@x1" matches x1 and x2.
		assertEquals(new HashSet<String>(Arrays.asList(values)), new HashSet<String>(Arrays.asList(joined.split(Pattern.quote(sep)))));
	}

	@Test
	void greaterBySize() throws Exception {
		assertEquals(Arrays.asList("11", "1", "11", "11", "11", "11", "11"), RunHive.run(
				"SELECT greater(wh, '${hivevar:pic}', '${hivevar:type}') FROM udf_example", "pic=1000_1000", "type=1"));
	}

	@Test
	void greaterNullInput() throws Exception {
		assertEquals(Arrays.asList("0"), RunHive.run(
				"SELECT greater(CAST(NULL AS STRING), '${hivevar:pic}', '${hivevar:type}')", "pic=1000_1000", "type=1"));
	}

	/** 480_800 is 0.6 wide by high (type 2) and 1.67 high by wide (type 3). */
	@ParameterizedTest
	@CsvSource({ "2, 22", "3, 1", "4, 2" })
	void greaterByRatioAndUnknownType(String type, String expected) throws Exception {
		assertEquals(Arrays.asList(expected), RunHive.run("SELECT greater('${hivevar:wh}', '${hivevar:rate}', '${hivevar:type}')",
				"wh=480_800", "rate=1", "type=" + type));
	}

	@ParameterizedTest
	@ValueSource(strings = { "bduss_decode", "concat_sw_array" })
	void distinctValuesSkippingBlankRows(String fn) throws Exception {
		Map<String, String> groups = groups(RunHive.run("SELECT k, ${hivevar:fn}(sep, v) FROM udf_example GROUP BY k", "fn=" + fn));
		assertJoined("@", groups.get("a"), "x1", "x2");
		assertEquals("y", groups.get("b"));
		assertEquals("NULL", groups.get("c"));
	}

	@Test
	void tracePadsAndOrsDigits() throws Exception {
		List<String> expected = Arrays.asList("a\t1011" + ZEROS, "b\t1100" + ZEROS, "c\t0000" + ZEROS);
		assertEquals(expected, RunHive.run("SELECT k, trace(digits) FROM udf_example GROUP BY k ORDER BY k"));
		// The blank variable is bound to nothing, so NULLIF turns blank digits into NULL; trace
		// must give the same rows either way.
		assertEquals(expected, RunHive.run("SELECT k, trace(NULLIF(digits, '${hivevar:blank}')) FROM udf_example GROUP BY k ORDER BY k", "blank="));
	}

	/** With one map task per file, each group reaches merge as two partials. */
	@Test
	void mergeKeepsEveryPartial() throws Exception {
		// The input format stays set in the shared session for any later test that runs in it.
		RunHive.run("SET hive.input.format=org.apache.hadoop.hive.ql.io.HiveInputFormat");
		RunHive.run("CREATE TABLE IF NOT EXISTS two_parts (k STRING, sep STRING, v STRING)"
				+ " ROW FORMAT DELIMITED FIELDS TERMINATED BY '\\t'");
		Path dir = Files.createDirectories(Paths.get("target/two_parts"));
		Files.write(dir.resolve("1.tsv"), "a\t@\tx1\na\t@\tx2\nb\t,\ty\n".getBytes("UTF-8"));
		Files.write(dir.resolve("2.tsv"), "a\t@\tx3\na\t@\tx1\nb\t,\tz\n".getBytes("UTF-8"));
		// OVERWRITE drops rows left by an earlier run, and the second LOAD appends its file, so
		// the table holds exactly these two files.
		RunHive.run("LOAD DATA LOCAL INPATH '${hivevar:part}' OVERWRITE INTO TABLE two_parts", "part=" + dir.resolve("1.tsv"));
		RunHive.run("LOAD DATA LOCAL INPATH '${hivevar:part}' INTO TABLE two_parts", "part=" + dir.resolve("2.tsv"));
		for (String fn : new String[] { "bduss_decode", "concat_sw_array" }) {
			Map<String, String> groups = groups(RunHive.run("SELECT k, ${hivevar:fn}(sep, v) FROM two_parts GROUP BY k", "fn=" + fn));
			// x1 is in both files, so a set of exactly x1, x2 and x3 shows the merged partials
			// kept every value without dropping either side.
			assertJoined("@", groups.get("a"), "x1", "x2", "x3");
			assertJoined(",", groups.get("b"), "y", "z");
		}
	}
}
