/*
 * Declares the Spring context: a component scan of ei4.swing plus one MariaDB DataSource for the
 * local bilans database.
 */
package ei4.swing.config;

import java.sql.SQLException;

import javax.sql.DataSource;

import org.mariadb.jdbc.MariaDbDataSource;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

/**
 * Configuration Spring : les composants de <code>ei4.swing</code> et la base MariaDB des bilans
 * (créée par le script <code>bilans.sql</code>)
 */
@Configuration
@ComponentScan("ei4.swing")
public class AppConfig {
	/**
	 * Public so that tests can restore this URL after pointing the data source elsewhere.
	 */
	public static final String URL = "jdbc:mariadb://localhost:3306/bilans";
	public static final String USER = "bilans";
	public static final String PASSWORD = "bilans";

	@Bean
	public DataSource dataSource() throws SQLException {
		// The bean is the concrete MariaDbDataSource, so tests can fetch it by that class and
		// change its URL while running; the constructor throws SQLException on a malformed URL.
		MariaDbDataSource dataSource = new MariaDbDataSource(URL);
		dataSource.setUser(USER);
		dataSource.setPassword(PASSWORD);
		return dataSource;
	}
}
