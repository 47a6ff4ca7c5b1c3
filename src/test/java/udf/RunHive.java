package udf;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.apache.hadoop.hive.conf.HiveConf;
import org.apache.hadoop.hive.ql.DriverFactory;
import org.apache.hadoop.hive.ql.IDriver;
import org.apache.hadoop.hive.ql.processors.CommandProcessor;
import org.apache.hadoop.hive.ql.processors.CommandProcessorFactory;
import org.apache.hadoop.hive.ql.session.SessionState;

/**
 * Starts a Hive session in this process and runs HiveQL in it through Hive's own Driver.
 * Usage: RunHive file.sql, which may set its own variables with SET hivevar:name=value.
 */
public class RunHive {

	/**
	 * One session is started on first use and kept for the process, so SET values and hivevar
	 * variables carry over to later calls.
	 */
	static SessionState session;

	/** Runs one statement with the given name=value variables; returns its rows, tab-separated. */
	public static synchronized List<String> run(String sql, String... vars) throws Exception {
		if (session == null) {
			session = SessionState.start(new SessionState(new HiveConf()));
		}
		for (String var : vars) {
			// The limit of 2 keeps any further '=' in the value, and "name=" gives an empty value.
			String[] kv = var.split("=", 2);
			session.getHiveVariables().put(kv[0], kv[1]);
		}
		List<String> rows = new ArrayList<String>();
		HiveConf conf = session.getConf();
		String[] tokens = sql.trim().split("\\s+", 2);
		// A non-null processor means the first word is a command such as SET rather than a query.
		CommandProcessor command = CommandProcessorFactory.getForHiveCommand(tokens, conf);
		if (command != null) {
			// Command output is not collected, so commands always return an empty list.
			command.run(tokens.length > 1 ? tokens[1] : "");
			return rows;
		}
		IDriver driver = DriverFactory.newDriver(conf);
		try {
			driver.run(sql);
			List<String> batch = new ArrayList<String>();
			while (driver.getResults(batch)) {
				rows.addAll(batch);
				// Cleared after each batch so rows are not added twice.
				batch.clear();
			}
		} finally {
			driver.close();
		}
		return rows;
	}

	public static void main(String[] args) throws Exception {
		// Every ';' ends a piece, and blank pieces, such as the one after the last ';', are
		// skipped.
		for (String sql : new String(Files.readAllBytes(Paths.get(args[0])), "UTF-8").split(";")) {
			if (sql.trim().isEmpty()) {
				continue;
			}
			System.out.println("> " + sql.trim());
			for (String row : run(sql)) {
				System.out.println(row);
			}
		}
	}
}
