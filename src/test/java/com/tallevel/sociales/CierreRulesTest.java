/*
 * Checks the experience rules and the metered trial by asking CloseBehavior whether a module, a
 * section or a piece of content is open, against a rules document fetched before each test. Every
 * check passes one shared listener, which records each trial answer as an "id:action:status"
 * string. Trial answers arrive asynchronously: the first metered check starts a background load,
 * requestTrial answers through the listener, and the test polls the recorded strings with
 * AppHost.runUntil before checking again. At the end the stored period start is moved back eight
 * days to show the count restarting for every note.
 */
package com.tallevel.sociales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.tallevel.grdroid.cierre.CierreApp;
import com.tallevel.grdroid.cierre.paywall.AppExpMgr;
import com.tallevel.grdroid.cierre.paywall.CloseBehavior;
import com.tallevel.grdroid.cierre.paywall.TrialMgr;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The experience and metered-trial rules (AppExpMgr, CloseBehavior, TrialMgr) over the stand-in's rules document:
 * module 10 and section 101 open (-1,-1), module 11 closed (0,0), section 102 mixed (5,0), content 1 metered
 * (2 notes in 7 days), content 2 open, content 3 closed.
 */
@RunWith(RobolectricTestRunner.class)
public class CierreRulesTest {

	/**
	 * Rules document on the local test port; fetched again before every test.
	 */
	private static final String RULES = "http://127.0.0.1:8089/cierre/experiencia_reglas.xml";
	private final Context c = RuntimeEnvironment.getApplication();
	/**
	 * A concurrent list, so runUntil's contains checks stay consistent while answers may be added
	 * from the background trial work.
	 */
	private final List<String> answers = new CopyOnWriteArrayList<>();
	/**
	 * Each answer is flattened to a string the tests match literally; e.g. note A granted under
	 * content 1 is recorded as "A:1:1".
	 */
	private final TrialMgr.TrialListener listener = (id, action, status) -> answers.add(id + ":" + action + ":" + status);

	@Before
	public void loadRules() throws Exception {
		// The host is started first; the rules are then fetched synchronously, so each test begins
		// with them already loaded.
		AppHost.start();
		AppExpMgr.get().fetchSync(c, RULES, 0);
	}

	/** The managers are process singletons: drop them so no later test sees these rules. */
	@After
	public void dropRules() throws Exception {
		// For each manager, every field whose type is the class itself (its instance holder) is
		// set to null through a null receiver, as a static field is written.
		for (Class<?> k : new Class<?>[]{AppExpMgr.class, TrialMgr.class}) {
			for (Field f : k.getDeclaredFields()) {
				if (f.getType() == k) {
					// Needed because the holder field need not be public.
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
	}

	/**
	 * Every check hands over the same listener, so trial answers started by a check land in
	 * answers.
	 */
	private boolean open(CloseBehavior b) {
		return b.isOpenByBehavior(c, listener);
	}

	@Test
	public void modulesAndSectionsOpenOnlyByOpenExperienceOrDefault() {
		// Module 10 is open even with a false default, and module 11 stays closed with a true
		// default; for module 99, which the rules lack, the boolean alone decides.
		assertTrue(open(CloseBehavior.build(1).moduleExperience("10", false)));
		assertFalse(open(CloseBehavior.build(1).moduleExperience("11", true)));
		assertTrue("missing experience takes the default", open(CloseBehavior.build(1).moduleExperience("99", true)));
		assertFalse(open(CloseBehavior.build(1).moduleExperience("99", false)));
		assertTrue(open(CloseBehavior.build(1).sectionExperience("101", false)));
		assertFalse("mixed (5,0) is closed", open(CloseBehavior.build(1).sectionExperience("102", true)));
		// With no kind set on the behaviour, nothing can match, so it answers closed.
		assertFalse("no kind chosen", open(CloseBehavior.build(1)));
	}

	@Test
	public void contentOpensWhenFreeOrWithinTheMeteredTrial() throws Exception {
		// The first argument marks the note free, which opens it even under content 3, which is
		// closed.
		assertTrue("free note", open(CloseBehavior.build(1).contentExperience(true, "3", "n1", null)));
		assertTrue(open(CloseBehavior.build(1).contentExperience(false, "2", "n1", null)));
		assertFalse(open(CloseBehavior.build(1).contentExperience(false, "3", "n1", null)));
		// Unlike modules, content missing from the rules (9) stays closed.
		assertFalse(open(CloseBehavior.build(1).contentExperience(false, "9", "n1", null)));
		// Content 1 is metered, but note id "0" is refused before any trial is considered.
		assertFalse("invalid id", open(CloseBehavior.build(1).contentExperience(false, "1", "0", null)));

		// metered: the first check loads the stored trials in background and answers "none"
		assertFalse(open(CloseBehavior.build(1).contentExperience(false, "1", "A", null)));
		// Waits up to 3 s for the background load's answer for note A before any trial is
		// requested.
		assertTrue(AppHost.runUntil(() -> answers.contains("A:2:0"), 3000));
		// A is the first note in the period, so the trial is granted and A then opens.
		CloseBehavior.requestTrial(c, "1", "A", listener);
		assertTrue(AppHost.runUntil(() -> answers.contains("A:1:1"), 3000));
		assertTrue(open(CloseBehavior.build(1).contentExperience(false, "1", "A", null)));
		CloseBehavior.requestTrial(c, "1", "B", listener);
		assertTrue(AppHost.runUntil(() -> answers.contains("B:1:1"), 3000));
		CloseBehavior.requestTrial(c, "1", "C", listener);
		// A and B used both trials of content 1, so C gets status 0 and stays closed.
		assertTrue("third note over the limit of 2", AppHost.runUntil(() -> answers.contains("C:1:0"), 3000));
		assertFalse(open(CloseBehavior.build(1).contentExperience(false, "1", "C", null)));
		// Counts the answers so far; the request for closed content 3 is followed by a plain 300
		// ms wait (the condition is never true), after which the count must not have grown.
		int n = answers.size();
		CloseBehavior.requestTrial(c, "3", "D", listener);
		AppHost.runUntil(() -> false, 300);
		assertEquals("closed experience grants no trial", n, answers.size());

		// after the 7-day period the count starts again
		String key = "expId" + CierreApp.getCredentials(c).getNoSubscriptor() + "_1_timestamp";
		// The key joins the subscriber number and content id 1; the stored start is moved back 8
		// days (8 × 24 × 60 × 60 × 1000 = 691,200,000 ms), past the 7-day period, and commit
		// writes it before the next request reads it.
		c.getSharedPreferences("sp_trial", Context.MODE_PRIVATE).edit()
				.putLong(key, System.currentTimeMillis() - 8L * 24 * 60 * 60 * 1000).commit();
		CloseBehavior.requestTrial(c, "1", "C", listener);
		// The next request starts a new period, so C is now granted as its first note.
		assertTrue(AppHost.runUntil(() -> answers.contains("C:1:1"), 3000));
		assertTrue(open(CloseBehavior.build(1).contentExperience(false, "1", "C", null)));
		// A was granted in the old period only, so after the restart it is closed again.
		assertFalse(open(CloseBehavior.build(1).contentExperience(false, "1", "A", null)));
	}
}
