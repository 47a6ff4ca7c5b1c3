/*
 * Builds a single string from the distinct non-blank values of a group, joined by the separator
 * from the first accepted row. Rows enter through iterate. terminatePartial hands the value set
 * onward, merge unions the incoming sets, and terminate joins the result. All of this goes through
 * the partial field. Because the values are kept as HashMap keys, repeated values appear once and
 * the output order follows the map.
 */
package udf;

import java.util.HashMap;

import org.apache.hadoop.hive.ql.exec.UDAF;
import org.apache.hadoop.hive.ql.exec.UDAFEvaluator;
import org.apache.hadoop.io.Text;

public class concat_sw_array extends UDAF {

    public static class Evaluator implements UDAFEvaluator {
    	/**
    	 * Each value is a map key, so adding a value again has no effect. sep is ";" until the
    	 * first accepted row or merged partial replaces it.
    	 */
    	public static class PartialResult {
    		String sep = ";";
    		HashMap<String, String> cookies = new HashMap<String, String>();
        }

        private Text result;
        private PartialResult partial; 
        StringBuffer sb;

		public Evaluator() {
			result = new Text();
            partial = null;
            sb = new StringBuffer();
		}

		@Override
        public void init() {
			 partial = null;
        }
		
		public boolean iterate(String sep, String cookie) {
			// Rows with a null or whitespace-only value or separator are skipped. Surrounding
			// spaces in a kept separator stay in the output.
			if (sep == null || cookie == null || "".equals(cookie.trim()) || sep.trim().equals("")) {
				return true;
			}
			
			// Only the first accepted row decides the separator.
			if (partial == null) {
				partial = new PartialResult();
				partial.sep = sep;
				partial.cookies.put(cookie, "1");
			} else {
				partial.cookies.put(cookie, "1");
			}
			return true;
		}
		
        public PartialResult terminatePartial() {
        	return partial;
        }

        public boolean merge(PartialResult other) {
        	if (other == null) {
				return true;
			}
			
			if (partial == null) {
				// Copies the incoming partial, which Hive reuses for the next call, keeping its
				// separator; with putAll the existing separator wins.
				partial = new PartialResult();
				partial.sep = other.sep;
				partial.cookies.putAll(other.cookies);
			} else {
				partial.cookies.putAll(other.cookies);
			}
            return true;
        }

        /**
         * Returns null for a group with no accepted rows. Otherwise it appends value plus
         * separator for each key and cuts one separator off the end. For example, "223@323@" has
         * length 8, and cutting 1 gives "223@323".
         */
        public Text terminate() {
        	if (partial == null) {
				return null;
			}
        	sb = new StringBuffer();
        	for (String cookie : partial.cookies.keySet()) {
				sb.append(cookie).append(partial.sep);
			}
            // drop the trailing separator
            result.set(sb.substring(0, sb.length() - partial.sep.length()));
            return result;
        }
    }
    
    public static void main(String[] args) throws Exception {
		Evaluator t = new Evaluator();
		t.iterate("@", "1212");
		t.iterate("@", "1212");
		t.iterate("@", "223");
		t.iterate("@", "323");
		t.iterate("@", "pankoayte");
		System.out.println(t.terminate());
	}
}
