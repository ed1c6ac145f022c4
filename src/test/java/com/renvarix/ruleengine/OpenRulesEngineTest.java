/*
 * Checks that OpenRulesEngine loads a rules workbook from a file path, a file URL, the classpath,
 * a database table or an encrypted file, and runs its methods and decisions. Each test writes a
 * fresh .xls into the temporary folder with rules() or Workbooks.write, builds an engine on it and
 * calls into it. Tests that swap System.out or set a password restore it in a finally block,
 * because both outlive the test that changed them.
 */
package com.renvarix.ruleengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.renvarix.table.external.RuleTable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;

import org.apache.poi.hssf.record.crypto.Biff8EncryptionKey;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.openl.types.impl.DynamicObject;

public class OpenRulesEngineTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Writes the shared workbook into file and returns that same file. decisionObjects binds
	 * Person to people[0], Ann aged 17, so DecisionCategory takes the first DefineCategory rule
	 * and yields minor. Passing a different word lets a test tell two saves of one workbook apart.
	 */
	static File rules(File file, String minor) throws Exception {
		return Workbooks.write(file,
			new String[] { "Datatype Person", "String | name", "int | age", "String | category", "String | group" },
			new String[] { "Data Person people", "name | age", "Ann | 17", "Bob | 40" },
			new String[] { "Glossary glossary", "Variable | Business Concept | Attribute",
				"Age | Person | age", "Category | | category", "Group | | group" },
			new String[] { "DecisionObject decisionObjects", "Business Concept | Business Object", "Person | people[0]" },
			new String[] { "DecisionTable DefineCategory", "Condition | Conclusion", "Age | Category", "< 18 | " + minor, ">= 18 | Adult" },
			new String[] { "Decision DecisionCategory", "Decisions | Execute Rules", "Define Category | DefineCategory" },
			new String[] { "Method String hello(String name)", "return \"Hello \" + name;" },
			new String[] { "Method void finalizeDecision(Decision decision)", "decision.setOutput(decision.getString(\"Category\"));" },
			new String[] { "DecisionTest testCases", "ID | Object | Expect", " | Person | Category",
				"T1 | people[0] | Minor", "T2 | people[1] | Adult" });
	}

	/**
	 * Returns what finalizeDecision set as output, which is the Category value, for example Minor
	 * for Ann.
	 */
	static Object decide(OpenRulesEngine engine) {
		return new Decision("DecisionCategory", engine).execute();
	}

	@Test
	public void runsFromPathFileURLAndClasspath() throws Exception {
		// The space in the name puts %20 into the URL form, so that form only passes if the engine
		// decodes it back to the real path.
		File file = rules(folder.newFile("My Rules.xls"), "Minor");
		// Copying into the root of the test classpath is what lets
		// classpath:/OpenRulesEngineTest.xls resolve. Files.copy throws if the copy is still there
		// from an earlier run, so the finally block must delete it.
		File resource = new File(new File(getClass().getResource("/").toURI()), "OpenRulesEngineTest.xls");
		Files.copy(file.toPath(), resource.toPath());
		try {
			for (String path : new String[] { file.getPath(), file.toURI().toString(), "classpath:/OpenRulesEngineTest.xls" }) {
				OpenRulesEngine engine = new OpenRulesEngine(path);
				assertEquals("Hello Ann", engine.run("hello", new Object[] { "Ann" }));
				assertEquals("Minor", decide(engine));
			}
		} finally {
			resource.delete();
		}
		OpenRulesEngine engine = new OpenRulesEngine(file.getPath());
		assertTrue(engine.doesMethodExist("DefineCategory"));
		// Data rows come back as DynamicObject with one field per column, so index 1 is Bob.
		assertEquals("Bob", ((DynamicObject) engine.getData("people")[1]).getFields().get("name"));
		Iterator it = engine.getMethodIterator();
		assertEquals("glossary", ((RuleMethod) it.next()).getName());
	}

	@Test
	public void missingMethodGivesNullAndWarningOnlyWhenAllowed() throws Exception {
		OpenRulesEngine engine = new OpenRulesEngine(rules(folder.newFile("a.xls"), "Minor").getPath());
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// Standard output is captured because, with the allow flag true, the missing-method
		// warning is printed there instead of thrown.
		System.setOut(new PrintStream(buf));
		try {
			assertNull(engine.run("nope", new Object[0], true));
		} finally {
			System.setOut(out);
		}
		assertTrue(buf.toString().contains("Method nope is not defined"));
		assertEquals("nope", engine.getNotFoundMethod());
		assertFalse(engine.doesMethodExist("nope"));
		assertThrows(RuntimeException.class, () -> engine.run("nope", new Object[0], false));
	}

	@Test
	public void rereadsWorkbookSavedBetweenRuns() throws Exception {
		File file = rules(folder.newFile("re load.xls"), "Minor");
		OpenRulesEngine engine = new OpenRulesEngine(file.getPath());
		assertEquals("Minor", decide(engine));
		// The second save is stamped two seconds after the first. The engine then sees a newer
		// file even when both writes fall within the file system's timestamp resolution.
		long saved = file.lastModified();
		rules(file, "Underage").setLastModified(saved + 2000);
		assertEquals("Underage", decide(engine));
	}

	@Test
	public void runsWorkbookStoredInDatabase() throws Exception {
		Properties props = OpenRulesEngine.getDbProperties();
		// Only the url is replaced, which puts the H2 database in the temporary folder; user and
		// password keep the values getDbProperties gives.
		props.setProperty("url", "jdbc:h2:" + folder.getRoot() + "/rules");
		try (Connection c = DriverManager.getConnection(props.getProperty("url"), props.getProperty("user"), props.getProperty("password"))) {
			c.createStatement().execute("CREATE TABLE RULES_FILES(NAME VARCHAR PRIMARY KEY, CONTENT BLOB)");
			PreparedStatement insert = c.prepareStatement("INSERT INTO RULES_FILES VALUES(?, ?)");
			// Main.xls includes Rules.xls, which is looked up by name in the same table.
			// Broken.xls includes Other.xls, which is never stored.
			File[] files = { rules(folder.newFile("Rules.xls"), "Minor"),
				Workbooks.write(folder.newFile("Main.xls"), new String[] { "Environment", "include | Rules.xls" },
					new String[] { "Method int count()", "return people.length;" }),
				Workbooks.write(folder.newFile("Broken.xls"), new String[] { "Environment", "include | Other.xls" }) };
			for (File file : files) {
				insert.setString(1, file.getName());
				insert.setBytes(2, Files.readAllBytes(file.toPath()));
				insert.execute();
			}
		}
		OpenRulesEngine engine = new OpenRulesEngine(props, "db:Main.xls");
		// The count of 2 proves the include worked: count() in Main.xls sees both people rows from
		// Rules.xls.
		assertEquals(2, engine.run("count"));
		assertEquals("Minor", decide(engine));
		RuntimeException e = assertThrows(RuntimeException.class, () -> new OpenRulesEngine(props, "db:Broken.xls"));
		assertTrue(e.getMessage(), e.getMessage().contains("Other.xls"));
	}

	@Test
	public void compilesExternalRulesAndPicksUpOneAddedLater() throws Exception {
		ExternalRules external = new ExternalRules();
		// The last row has no condition, so it catches every age not under 30; Ann, aged 17, gets
		// Young.
		external.addRuleTable(new RuleTable("DefineGroup", new String[][] { { "DecisionTable DefineGroup" },
			{ "Condition", "Conclusion" }, { "Age", "Group" }, { "< 30", "Young" }, { "", "Senior" } }));
		OpenRulesEngine engine = new OpenRulesEngine(rules(folder.newFile("a.xls"), "Minor").getPath(), external);
		Decision decision = new Decision("DecisionCategory", engine);
		assertEquals("Minor", decision.execute());
		decision.executeAction("DefineGroup");
		assertEquals("Young", decision.getString("Group"));
		external.addRuleTable(new RuleTable("DefineGroup2", new String[][] { { "DecisionTable DefineGroup2" },
			{ "Condition", "Conclusion" }, { "Category", "Group" }, { "Minor", "Junior" } }));
		// A table added after the engine is built is not used until the next run. That run brings
		// DefineGroup2 in and leaves isModified false.
		assertEquals("Minor", decision.execute());
		assertFalse(external.isModified());
		decision.executeAction("DefineGroup2");
		assertEquals("Junior", decision.getString("Group"));
	}

	@Test
	public void opensEncryptedWorkbookWithItsPassword() throws Exception {
		File file = folder.newFile("locked.xls");
		try {
			// POI encrypts the workbook it writes while a current user password is set. Clearing
			// the password right after makes the first open below go without it.
			Biff8EncryptionKey.setCurrentUserPassword("secret");
			rules(file, "Minor");
			Biff8EncryptionKey.setCurrentUserPassword(null);
			assertThrows(RuntimeException.class, () -> new OpenRulesEngine(file.getPath()));
			OpenRulesEngine.setCurrentUserPassword("secret");
			assertEquals("Minor", decide(new OpenRulesEngine(file.getPath())));
		} finally {
			OpenRulesEngine.setCurrentUserPassword(null);
		}
	}

	@Test
	public void decisionDataGivesDataAndTestCases() throws Exception {
		// getArray, get and getVariable all reach the same people array, and readTestCases keys
		// each test's expectations by the Expect header, here Category.
		DecisionData data = new DecisionData(rules(folder.newFile("a.xls"), "Minor").getPath());
		assertEquals(2, data.getArray("people").length);
		assertEquals(data.getArray("people")[0], ((Object[]) data.get("people"))[0]);
		assertEquals(2, ((Object[]) data.getVariable("people")).length);
		ArrayList<DecisionTest> tests = data.readTestCases("testCases");
		assertEquals("T2", tests.get(1).getId());
		assertEquals("Adult", tests.get(1).getExpectations().get("Category"));
	}
}
