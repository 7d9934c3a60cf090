/*
 * Starts the application: it creates the Spring context from AppConfig and shows the login window
 * bean, leaving the context open while the application runs.
 */
package ei4.swing.boot;

import ei4.swing.config.AppConfig;

import javax.swing.JFrame;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * Démarrage de l'application : le contexte Spring, puis la fenêtre de connexion
 */
public class Boot {

	public static void main(String[] args) {
		AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(AppConfig.class);
		context.getBean("ei4-connect-manager", JFrame.class).setVisible(true);
	}
}
