/*
 * Builds the Spring context from AppConfig, takes the bean named ei4-dao as an IDao, empties the
 * database and refills it, then closes the context.
 */
package ei4.swing.dao;

import bilans.dao.service.IDao;

import ei4.swing.config.AppConfig;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * Programme de test du DAO
 * 
 */
public class DaoTest {

	public static void main(String[] params) {
		new DaoTest().run();
	}

	private void run() {
		System.out.println("Travail en cours...");
		
		AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(AppConfig.class);
		
		IDao dao = context.getBean("ei4-dao", IDao.class);

		// Cleaning runs before filling, so the refill starts from an empty database.
		dao.cleanDatabase();
		dao.fillDatabase();

		context.close();
		
		System.out.println("Travail terminé...");
	}
}
