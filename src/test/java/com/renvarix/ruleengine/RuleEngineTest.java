/*
 * Checks decision tables run through Decision, Goal and DecisionModel on a workbook rewritten
 * before each test from the static table arrays. In Classify the first rule whose conditions all
 * hold fires, and each of the six people rows reaches a different rule. classify() binds one row
 * as the P object and returns Result, which finalizeDecision copies into the output. Other tests
 * cover test-case runs, reports, mismatches, FEEL and the wording of errors.
 */
package com.renvarix.ruleengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.renvarix.data.DuplicatedTableException;
import com.renvarix.types.Oper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RuleEngineTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static final String[] DATATYPE = { "Datatype P", "int | age", "double | score", "boolean | vip", "Date | since",
			"String | level", "String | other", "String | result" };
	/**
	 * Traced through Classify: row 0 is under 18; row 1 has score 95.5 and vip; row 2 is Silver
	 * since 1999; row 3 meets the whole fourth rule; row 4 misses that rule only on age 40 and
	 * takes the fifth; row 5 is Gold and falls through to the last rule.
	 */
	static final String[] DATA = { "Data P people", "age | score | vip | since | level | other | result",
			"17 | 0 | false | 01/01/2010 | Gold | x |", "30 | 95.5 | true | 01/01/2010 | Gold | x |",
			"50 | 0 | false | 05/05/1999 | Silver | x |", "30 | 20 | false | 07/07/2021 | Bronze | x |",
			"40 | 20 | false | 07/07/2021 | Bronze | x |", "30 | 20 | false | 07/07/2021 | Gold | Gold |" };
	static final String[] GLOSSARY = { "Glossary glossary", "Variable | Business Concept | Attribute",
			"Age | P | age", "Score | | score", "VIP | | vip", "Since | | since", "Level | | level",
			"Other | | other", "Result | | result" };
	static final String[] CLASSIFY = { "DecisionTable Classify",
			"Condition | Condition | Condition | Condition | Condition | Conclusion",
			"Age | Score | VIP | Since | Level | Result",
			"< 18 | | | | | Minor", " | >= 90.5 | true | | | Star", " | | | <= 01/01/2000 | Gold, Silver | Veteran",
			"!= 40 | > 10 | | > 06/01/2020 | != Gold, Silver | New", "= 40 | | | | Bronze | Forty", " | | | | | = Other" };
	static final String[] FEEL = { "DecisionTable Feel", "Condition | Conclusion", "Level | Result",
			"'Other' | Same", " | Different" };
	static final String[] TESTS = { "DecisionTest testCases", "ID | Object | Expect", " | P | Result",
			"T1 | people[0] | Minor", "T2 | people[1] | Star", "T3 | people[2] | Veteran" };
	static final String[] WRONG = { "DecisionTest wrongCases", "ID | Object | Expect", " | P | Result",
			"W1 | people[0] | Minor", "W2 | people[1] | Veteran" };
	static final String[] HOOKS = { "Method void initializeDecisionRun(Decision decision)" };
	static final String[] HELLO = { "Method String hello()", "return \"hello\";" };
	static final String[] FINALIZE = { "Method void finalizeDecision(Decision decision)",
			"decision.setOutput(decision.getString(\"Result\"));" };

	File rules;

	@Before
	public void writeRules() throws Exception {
		rules = Workbooks.write(tmp.newFile("rules.xls"), DATATYPE, DATA, GLOSSARY, CLASSIFY, FEEL, TESTS, WRONG,
				HOOKS, FINALIZE, HELLO);
	}

	@Test
	public void goalRunsTheTestCasesAndReportsMismatches() throws Exception {
		DecisionModel model = new DecisionModel(rules.getPath());
		Goal goal = model.createGoal("Classify");
		goal.put("Report", "On");
		assertTrue(goal.test("testCases"));
		// With Report on, the first test case writes report/Classify.T1.txt under the working
		// directory. The file is deleted here so the run below must write it again.
		File report = new File("report/Classify.T1.txt");
		assertTrue(new String(Files.readAllBytes(report.toPath())).contains("Result = Minor"));
		report.delete();
		// This workbook has no finalizeDecision, Feel table or wrong cases, and the report must
		// still be written.
		Goal noFinalize = new DecisionModel(Workbooks.write(tmp.newFile("plain.xls"), DATATYPE, DATA, GLOSSARY,
				CLASSIFY, TESTS, HOOKS).getPath()).createGoal("Classify");
		noFinalize.put("Report", "On");
		assertTrue(noFinalize.test("testCases"));
		assertTrue(report.delete());

		assertFalse(goal.test("wrongCases"));
		DecisionMismatch[] mismatches = goal.getDecision().getMismatches();
		assertEquals(1, mismatches.length);
		assertEquals("W2", mismatches[0].getTest().getId());
		assertEquals("Star", mismatches[0].getActualValue());
		assertEquals("Veteran", mismatches[0].getExpectedValue());

		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf));
		try {
			// The count 1 limits the run to the first case, W1, which holds, so the summary
			// reports one success.
			assertTrue(goal.getDecision().test("wrongCases", 1));
		} finally {
			System.setOut(out);
		}
		assertTrue(buf.toString(), buf.toString().contains("All 1 tests succeeded!"));
	}

	String classify(Decision decision, int person) {
		decision.useBusinessObject("P", decision.getData("people")[person]);
		return (String) decision.execute();
	}

	@Test
	public void firstRuleThatHoldsFiresForEachOperatorAndType() throws Exception {
		Decision decision = new Decision("Classify", rules.getPath());
		// Row 5 gets the text Other from the last rule, not its other value Gold, since FEEL is
		// not set here.
		String[] expected = { "Minor", "Star", "Veteran", "New", "Forty", "Other" };
		for (int i = 0; i < expected.length; i++)
			assertEquals("person " + i, expected[i], classify(decision, i));
		// The rule id is the number of the rule that fired last, the sixth for row 5.
		assertEquals("6", decision.getRuleId());
	}

	@Test
	public void decisionWithoutEngineRunsOnTheEngineGivenLater() throws Exception {
		// A Decision made with only a name gets its engine from run. hello is a Method table, so
		// its return value is the result.
		assertEquals("hello", new OpenRulesEngine(rules.getPath()).run(new Decision("hello")));
	}

	@Test
	public void longNamesStandForValuesOnlyWithFeelOn() throws Exception {
		Decision decision = new Decision("Feel", rules.getPath());
		// With FEEL on, the quoted 'Other' stands for row 5's other value Gold, which equals its
		// level. With FEEL off it is the literal text, and the default rule answers.
		decision.put("FEEL", "On");
		assertEquals("Same", classify(decision, 5));
		decision.put("FEEL", "Off");
		assertEquals("Different", classify(decision, 5));
	}

	void assertFails(Runnable run, String expected) {
		try {
			run.run();
			fail("no error for " + expected);
		} catch (RuntimeException e) {
			// The expected name may sit in a wrapping exception or in its cause, so both messages
			// are searched.
			String message = e.getMessage() + (e.getCause() == null ? "" : e.getCause().getMessage());
			assertTrue(message, message.contains(expected));
		}
	}

	@Test
	public void errorsNameWhatIsMissingOrRepeated() throws Exception {
		File broken = Workbooks.write(tmp.newFile("broken.xls"), DATATYPE, DATA, GLOSSARY,
				new String[] { "DecisionTable Broken", "Condition | Conclusion", "Unknown Var | Result", "1 | X" });
		Decision decision = new Decision("Broken", broken.getPath());
		decision.useBusinessObject("P", decision.getData("people")[0]);
		assertFails(() -> decision.execute(), "Unknown Var");
		assertFails(() -> decision.executeAction("NoSuchTable"), "NoSuchTable");
		assertFails(() -> new Oper("=<"), "=<");
		assertFails(() -> new OpenRulesEngine(new File(tmp.getRoot(), "absent.xls").getPath()), "absent.xls");

		// The Data table written twice must fail loading, with DuplicatedTableException as the
		// cause.
		File repeated = Workbooks.write(tmp.newFile("repeated.xls"), DATATYPE, DATA, DATA);
		try {
			new OpenRulesEngine(repeated.getPath());
			fail("a repeated Data table was accepted");
		} catch (RuntimeException e) {
			assertTrue(e.getCause() instanceof DuplicatedTableException);
		}
	}
}
