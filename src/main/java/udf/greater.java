/*
 * Checks a "||"-separated list of "a_b" number pairs against a threshold in pic and returns a
 * string code. Type "1" succeeds if any pair has both numbers at least pic's two parts, otherwise
 * it returns "11". Type "2" compares a/b with pic read as a double, otherwise "22". Type "3"
 * compares b/a, otherwise "33". It returns "0" for missing input and "2" for an unknown type.
 */
package udf;

import org.apache.hadoop.hive.ql.exec.UDF;

public class greater extends UDF {

	public String evaluate(String input, String pic, String type) {

		if (input == null || input.equals("") || pic == null || type == null) {
			return "0";
		}
		String[] picPair = pic.split("_");
		// split takes a regex, so each pipe is escaped.
		String[] pairs = input.split("\\|\\|");

		if (type.equals("1")) {
			for (int i = 0; i < pairs.length; i++) {
				String[] pair = pairs[i].split("_");

				if (Integer.parseInt(pair[0]) >= Integer.parseInt(picPair[0])
						&& Integer.parseInt(pair[1]) >= Integer.parseInt(picPair[1])) {
					return "1";
				}
			}
			return "11";
		} else if (type.equals("2")) {
			double rate_pic = Double.parseDouble(pic);
			System.out.println(rate_pic);
			for (int i = 0; i < pairs.length; i++) {
				String[] pair = pairs[i].split("_");
				// The cast applies before the division, so 480_800 gives 0.6 and not 0.
				double rate_in = (double) Integer.parseInt(pair[0])/Integer.parseInt(pair[1]);
				
				if (rate_in >= rate_pic) {
					return "1";
				}
			}
			return "22";
		} else if (type.equals("3")) {
			double rate_pic = Double.parseDouble(pic);
			System.out.println(rate_pic);
			for (int i = 0; i < pairs.length; i++) {
				String[] pair = pairs[i].split("_");
				double rate_in = (double) Integer.parseInt(pair[1])/Integer.parseInt(pair[0]);
				
				if (rate_in >= rate_pic) {
					return "1";
				}
			}
			return "33";
		}
		return "2";
	}

	// Test
	public static void main(String[] args) {

		// Returns "1" at the pair 1000_1000, because both parts equal the threshold.
		System.out
				.println(new greater()
						.evaluate(
								"110_1180||480_800||150_150||640_1136||130_130||240_240||40_40||500_500||1000_1000||1856_1856||90_90||30_30||300_300||120_120||542_542||60_60",
								"1000_1000", "1"));
	}

}
