/*
 * Checks how a decision's execution path is found from tables that conclude variables, and how it
 * is written out, warned about and combined with imported decisions. The shared tables chain A to
 * B to C to D through T1, T2 and T3, listed in reverse order, so any path must reorder them. The
 * data rows give a = 5 leading to Low, Small, No and a = 50 to High, Big, Yes, which is what the
 * test cases expect.
 */
package com.renvarix.ruleengine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DecisionExecutionPathTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static final String[] TYPE = { "Datatype P", "int | a", "String | b", "String | c", "String | d", "int | score" };
	static final String[] DATA = { "Data P ps", "a | b | c | d | score", "5 | | | | 0", "50 | | | | 0" };
	static final String[] GLOSSARY = { "Glossary glossary", "Variable | Business Concept | Attribute", "A | P | a",
			"B | | b", "C | | c", "D | | d", "Score | | score" };
	// listed against their order of execution: T1 decides B, T2 C from B, T3 D from C
	static final String[] T3 = { "DecisionTable T3", "Condition | Conclusion", "C | D", "Big | Yes", " | No" };
	static final String[] T2 = { "DecisionTable T2", "Condition | Conclusion", "B | C", "High | Big", " | Small" };
	static final String[] T1 = { "DecisionTable T1", "Condition | Conclusion", "A | B", "> 10 | High", " | Low" };
	static final String[] TESTS = { "DecisionTest testCases", "ID | Object | Expect | Expect", " | P | C | D",
			"T1 | ps[0] | Small | No", "T2 | ps[1] | Big | Yes" };

	/**
	 * Each call writes a new workbook into the test's temporary folder, so names may repeat across
	 * tests.
	 */
	File write(String name, String[]... tables) throws Exception {
		return Workbooks.write(new File(tmp.getRoot(), name), tables);
	}

	/**
	 * Renders each row of the first sheet as its first cell, plus " | " and the second cell when
	 * there is one.
	 */
	static ArrayList<String> rows(File file) throws Exception {
		ArrayList<String> rows = new ArrayList<String>();
		HSSFWorkbook workbook = new HSSFWorkbook(new FileInputStream(file));
		for (Row row : workbook.getSheetAt(0))
			rows.add(row.getCell(0) + (row.getCell(1) == null ? "" : " | " + row.getCell(1)));
		workbook.close();
		return rows;
	}

	@Test
	public void builderWritesTheGoalFileThatAMainWorkbookRuns() throws Exception {
		File model = write("Chain.xls", TYPE, DATA, GLOSSARY, T3, T2, T1, TESTS);
		File goalFile = new File(tmp.getRoot(), "Goal.xls");
		// The builder writes a Decision table for the goal D and for each intermediate variable,
		// each listing the tables it needs in execution order.
		assertTrue(DecisionBuilder.build(new Decision("D", model.getPath()), "D", goalFile.getPath(), true));
		assertEquals(java.util.Arrays.asList("Decision DecisionD", "Decisions | Execute Rules", "B | T1", "C | T2",
				"D | T3", "Decision DecisionB", "Decisions | Execute Rules", "B | T1", "Decision DecisionC",
				"Decisions | Execute Rules", "B | T1", "C | T2"), rows(goalFile));

		File main = write("Main.xls", new String[] { "Environment", "include | Chain.xls", "include | Goal.xls" });
		// The main workbook only includes the model and the generated goal file.
		Goal goal = new DecisionModel(main.getPath()).createGoal("D");
		assertTrue(goal.test());
		// With DecisionD supplied by the goal file the decision builds no path of its own, unlike
		// the next test.
		assertNull(goal.getDecision().getExecutionPathBuilder());

		// Builds in a separate JVM with the same classpath; a goal file in a directory that does
		// not exist must make it exit with status 255.
		Process builder = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), DecisionBuilder.class.getName(), model.getPath(), "D",
				new File(tmp.getRoot(), "absent/Goal.xls").getPath()).inheritIO().start();
		assertEquals(255, builder.waitFor());
	}

	@Test
	public void decisionWithoutDecisionTableRunsItsGoalsPath() throws Exception {
		File model = write("Chain.xls", TYPE, DATA, GLOSSARY, T3, T2, T1, TESTS);
		Goal goal = new DecisionModel(model.getPath()).createGoal("D");
		assertTrue(goal.test());
		DecisionExecutionPath path = goal.getDecision().getExecutionPathBuilder();
		// Without a goal file the path is found from the tables: B, C, D, the reverse of how they
		// are listed.
		assertArrayEquals(new String[] { "B", "C", "D" }, path.getOutputDecisionVariables());

		// getGoals without getGoalsForC: every concluded variable, and the undefined path runs every table in order
		Goal all = new DecisionModel(model.getPath()).createGoal("C");
		// D, C, B follows the listed order T3, T2, T1.
		assertArrayEquals(new String[] { "D", "C", "B" }, all.getDecision().getGoals());
		assertTrue(all.test());
	}

	@Test
	public void warningsForTwoConcludingTablesAMissingGoalAndACycle() throws Exception {
		String[] t3b = { "DecisionTable T3b", "Condition | Conclusion", "A | D", "> 100 | Yes" };
		File model = write("Dup.xls", TYPE, DATA, GLOSSARY, T3, T2, T1, t3b);
		DecisionExecutionPath path = new DecisionExecutionPath(new Decision("D", model.getPath()));
		// D is concluded by both T3 and T3b, giving one warning while the path is still B, C, D.
		path.define("D");
		assertEquals(1, path.getNumberOfWarnings());
		assertArrayEquals(new String[] { "B", "C", "D" }, path.getOutputDecisionVariables());
		path.define("Nothing");
		// The count is per call: the missing goal gives one warning rather than adding to the
		// last.
		assertEquals(1, path.getNumberOfWarnings());
		path.define("C");
		// C is concluded only by T2, so defining it gives none.
		assertEquals(0, path.getNumberOfWarnings());

		String[] cycle = { "DecisionTable Cycle", "Condition | Conclusion", "D | A", "Yes | 1" };
		model = write("Cycle.xls", TYPE, DATA, GLOSSARY, T3, T2, T1, cycle);
		path = new DecisionExecutionPath(new Decision("D", model.getPath()));
		path.define("D");
		assertEquals(1, path.getNumberOfWarnings());
		// Cycle concludes A from D, closing A, B, C, D into a loop; that gives one warning, and A
		// is placed first.
		assertArrayEquals(new String[] { "A", "B", "C", "D" }, path.getOutputDecisionVariables());
	}

	@Test
	public void variableOfAnImportedDecisionIsDecidedByIt() throws Exception {
		File sub = write("Sub.xls", new String[] { "DecisionTable Scoring", "Condition | Conclusion", "A | Score",
				"> 10 | 90", " | 10" }, new String[] { "Method String[] getGoalsForScore()", "return new String[] { \"Score\" };" });
		String[] fromScore = { "DecisionTable FromScore", "Condition | Conclusion", "Score | D", ">= 50 | Yes", " | No" };
		// Backslashes are doubled because the path is written into a Java string literal inside
		// the method cell.
		String[] imports = { "Method void decisionImports(Decision decision)",
				"decision.importDecision(\"" + sub.getPath().replace("\\", "\\\\") + "\", \"Score\");" };
		String[] tests = { "DecisionTest testCases", "ID | Object | Expect | Expect", " | P | Score | D",
				"T1 | ps[0] | 10 | No", "T2 | ps[1] | 90 | Yes" };
		File model = write("Main.xls", TYPE, DATA, GLOSSARY, fromScore, imports, tests);
		Goal goal = new DecisionModel(model.getPath()).createGoal("D");
		// After createGoal the imported decision for Score is already registered.
		assertNotNull(goal.getDecision().getImportedDecisionFor("Score"));
		assertTrue(goal.test());
		// Score comes first because FromScore needs it; the tests give 10 and No for a = 5, and 90
		// and Yes for a = 50.
		assertArrayEquals(new String[] { "Score", "D" },
				goal.getDecision().getExecutionPathBuilder().getOutputDecisionVariables());

		// imported while decisionImports runs, before the parent's glossary exists
		Decision score = goal.getDecision().getImportedDecisionFor("Score");
		HashMap<String, Object> p = new HashMap<String, Object>();
		p.put("a", new int[] { 1, 2 });
		goal.getDecision().useBusinessObject("P", p);
		// The imported decision writes the sum 1 + 2 = 3 into the map, so a business object set on
		// the parent after the import is visible to it.
		assertTrue(score.assignArrayFeature("Score", "Sum", "A"));
		// String.valueOf keeps the check independent of the numeric type stored.
		assertEquals("3", String.valueOf(p.get("score")));

		// without getGoalsForScore the import builds no path, so the decision runs its own method
		File own = write("Own.xls", new String[] { "DecisionTable Scoring", "Condition | Conclusion", "A | Score", " | 10" },
				new String[] { "Method void DecisionScore(Decision decision)", "decision.setOutput(\"own\");" });
		Decision imported = goal.getDecision().importDecision(own.getPath(), "Score", "Own");
		assertNull(imported.getExecutionPathBuilder());
		assertEquals("own", imported.execute());
	}
}
