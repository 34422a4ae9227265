/*
 * Stand-in for the host's aiur.forge.rdbms.RdbmsPropertiesFactory: reads the database settings,
 * by default <server home>/rdbms/mariner2.rdbms.properties.
 */
package aiur.forge.rdbms;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import aiur.forge.util.M2SEnv;

public class RdbmsPropertiesFactory {
	public static final String FILE = "mariner2.rdbms.properties";

	public static RdbmsProperties load() {
		return load(M2SEnv.getHome() + File.separator + "rdbms", FILE);
	}

	public static RdbmsProperties load(String dir, String file) {
		Properties p = new Properties();
		try (FileInputStream in = new FileInputStream(new File(dir, file))) {
			p.load(in);
		} catch (IOException e) {
			System.out.println("Cannot read " + new File(dir, file) + " : " + e);
		}
		return new RdbmsProperties(p);
	}
}
