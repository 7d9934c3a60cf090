/*
 * Runs the ei4-dao bean against the MariaDB base, which is emptied and refilled with sample rows
 * before each test. The first sample student is loaded as the common starting point. Tests cover
 * credentials, course and bilan reads, saving with versions, deletion, a database error and a run
 * of DaoTest.main on an empty base.
 */
package ei4.swing.dao;

import static org.junit.jupiter.api.Assertions.*;

import bilans.dao.infrastructure.DaoException;
import bilans.dao.service.IDao;
import bilans.jpa.entities.Bilan;
import bilans.jpa.entities.Cours;
import bilans.jpa.entities.Utilisateur;

import ei4.swing.config.AppConfig;

import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * Le DAO "ei4-dao" du contexte Spring, sur la base MariaDB remplie des données d'exemple
 */
class DaoBeanTest {
	static AnnotationConfigApplicationContext context;
	static IDao dao;
	Utilisateur jean;

	@BeforeAll
	static void demarrer() {
		context = new AnnotationConfigApplicationContext(AppConfig.class);
		dao = context.getBean("ei4-dao", IDao.class);
	}

	@AfterAll
	static void arreter() {
		context.close();
	}

	@BeforeEach
	void remplir() {
		dao.cleanDatabase();
		dao.fillDatabase();
		// Read again after every refill, because generated IDs change each time.
		jean = dao.getLongUtilisateurByCredentials("jdupont", "jd2026");
	}

	@Test
	void credentials() {
		assertEquals("Jean Dupont", jean.getNom());
		assertEquals(Utilisateur.Role.ETUDIANT, jean.getRole());
		assertEquals("EI4 Informatique", jean.getFormation().getNom());
		// Passwords must match case-sensitively, and an unknown login also yields null.
		assertNull(dao.getLongUtilisateurByCredentials("jdupont", "JD2026"));
		assertNull(dao.getLongUtilisateurByCredentials("inconnu", "jd2026"));
	}

	@Test
	void coursDeLaFormation() {
		List<Cours> cours = dao.getShortCoursByFormationId(jean.getFormation().getId());
		assertEquals(List.of("Java", "Bases de données", "Réseaux"), cours.stream().map(Cours::getNom).toList());
		assertEquals(List.of(4, 3, 2), cours.stream().map(Cours::getEcts).toList());
	}

	@Test
	void bilansDeLEtudiant() {
		List<Bilan> bilans = dao.getShortBilansByEtudiantId(jean.getId());
		assertEquals(List.of(8, 5), bilans.stream().map(Bilan::getNote).toList());
		assertEquals("Le rythme", bilans.get(0).getMoins());
		// A student without bilans gets an empty list, not null.
		assertTrue(dao.getShortBilansByEtudiantId(dao.getLongUtilisateurByCredentials("lpetit", "lp2026").getId()).isEmpty());
	}

	@Test
	void saveBilan() {
		Bilan bilan = new Bilan();
		// Index 2 is the third course, for which this student has no sample bilan.
		bilan.setCoursId(dao.getShortCoursByFormationId(jean.getFormation().getId()).get(2).getId());
		bilan.setUtilisateurId(jean.getId());
		bilan.setNote(6);
		dao.saveBilan(bilan);
		assertNotNull(bilan.getId());
		assertEquals(6, dao.getShortBilansByEtudiantId(jean.getId()).get(2).getNote());

		bilan.setNote(7);
		bilan.setPlus("Les TP");
		// Each save of an existing bilan raises its version by one, both in the base and in the
		// object passed in: 0 after the insert, then 1, then 2.
		dao.saveBilan(bilan);
		dao.saveBilan(bilan);
		Bilan enBase = dao.getShortBilansByEtudiantId(jean.getId()).get(2);
		assertEquals(bilan.getId(), enBase.getId());
		assertEquals(7, enBase.getNote());
		assertEquals("Les TP", enBase.getPlus());
		assertEquals(2, enBase.getVersion());
		assertEquals(2, bilan.getVersion());
	}

	@Test
	void deleteBilan() {
		dao.deleteBilan(dao.getShortBilansByEtudiantId(jean.getId()).get(0).getId());
		assertEquals(List.of(5), dao.getShortBilansByEtudiantId(jean.getId()).stream().map(Bilan::getNote).toList());
	}

	@Test
	void erreurDeLaBase() {
		Bilan bilan = new Bilan();
		// No course has ID -1, so the insert fails; the message must carry code 104 and no extra
		// bilan may remain.
		bilan.setCoursId(-1L);
		bilan.setUtilisateurId(jean.getId());
		DaoException e = assertThrows(DaoException.class, () -> dao.saveBilan(bilan));
		assertTrue(e.getMessage().contains("104"), e.getMessage());
		assertEquals(2, dao.getShortBilansByEtudiantId(jean.getId()).size());
	}

	@Test
	void programmeDaoTest() {
		dao.cleanDatabase();
		assertNull(dao.getLongUtilisateurByCredentials("jdupont", "jd2026"));
		// Starting from an empty base, DaoTest.main must leave the sample users and bilans in
		// place.
		DaoTest.main(new String[0]);
		Utilisateur marie = dao.getLongUtilisateurByCredentials("mdurand", "md2026");
		assertEquals(2, dao.getShortBilansByEtudiantId(marie.getId()).size());
		assertEquals(Utilisateur.Role.ENSEIGNANT, dao.getLongUtilisateurByCredentials("abernard", "ab2026").getRole());
	}
}
