/*
 * Checks code generation from workbooks: Java sources from JavaInterfaceGenerator, and
 * decision-object classes from Decision that are compiled with the system compiler and then run
 * through business maps of string values. removeGenerated deletes the gen5 tree from the test
 * class directory after each test, so the next test starts without those classes.
 */
package com.renvarix.ruleengine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.tools.ToolProvider;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GeneratorTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Decision loads the generated classes by name, so they are compiled onto the test classpath. */
	File classes() throws Exception {
		return new File(GeneratorTest.class.getProtectionDomain().getCodeSource().getLocation().toURI());
	}

	@After
	public void removeGenerated() throws Exception {
		File dir = new File(classes(), "gen5");
		// Sorting longest path first deletes every file before its directory, since File.delete
		// only removes empty directories.
		if (dir.exists())
			Files.walk(dir.toPath()).map(java.nio.file.Path::toFile).sorted((a, b) -> b.getPath().length() - a.getPath().length())
					.forEach(File::delete);
	}

	/**
	 * Compiles every .java file under sources against the test classpath with the system compiler,
	 * which needs a JDK; a nonzero status fails the test.
	 */
	void compile(File sources, File out) throws Exception {
		List<String> args = new ArrayList<String>(List.of("-cp", System.getProperty("java.class.path"), "-d", out.getPath()));
		Files.walk(sources.toPath()).filter(p -> p.toString().endsWith(".java")).forEach(p -> args.add(p.toString()));
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(new String[0])));
	}

	/**
	 * Arguments alternate key and value; an odd count throws ArrayIndexOutOfBoundsException.
	 */
	HashMap<String, String> map(String... pairs) {
		HashMap<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < pairs.length; i += 2)
			map.put(pairs[i], pairs[i + 1]);
		return map;
	}

	@Test
	public void javaInterfacesOfTheExampleCompile() throws Exception {
		File out = tmp.newFolder("out");
		JavaInterfaceGenerator.main(new String[] { "examples/Loan.xls", "Loan Approved", out.getPath(), "com.acme" });
		String loan = new String(Files.readAllBytes(new File(out, "com/acme/LoanImpl.java").toPath()));
		// The generated implementation declares the glossary constant limit as a field initialized
		// to 50000.
		assertTrue(loan, loan.contains("private double limit = 50000; // Used as CONST"));
		assertTrue(new File(out, "com/acme/Customer.java").exists());
		compile(out, tmp.newFolder("classes"));
	}

	@Test
	public void businessMapsOfGeneratedObjectsGiveTheDataObjectsConclusions() throws Exception {
		File out = tmp.newFolder("gen");
		new Decision("Loan Approved", "examples/Loan.xls").generateDecisionObjects("gen5.loan", out.getPath() + "/");
		compile(out, classes());
		Decision maps = new Decision("Loan Approved", "examples/Loan.xls");
		// The second business map built for the package is the Loan one, backed by the generated
		// class.
		assertEquals("gen5.loan.Loan", maps.createBusinessMaps("gen5.loan").get(1).getDecisionObject().getClass().getName());

		Decision decision = new Decision("Loan Approved", "examples/Loan.xls");
		// All values are strings; the rules must reach the same Risk Level and Loan Approved as
		// the data rows customers[3] and loans[3] below.
		decision.addBusinessMap("gen5.loan", "Customer", map("name", "Mike", "age", "30", "income", "35000", "status", "Silver"));
		decision.addBusinessMap("gen5.loan", "Loan", map("amount", "15000", "approved", "false", "limit", "50000"));
		decision.executeWithBusinessMaps();
		Decision data = new Decision("Loan Approved", "examples/Loan.xls");
		data.useBusinessObject("Customer", data.getData("customers")[3]);
		data.useBusinessObject("Loan", data.getData("loans")[3]);
		data.execute();
		assertEquals(data.getString("Risk Level"), decision.getString("Risk Level"));
		assertEquals(data.getBool("Loan Approved"), decision.getBool("Loan Approved"));
		DecisionObject loan = (DecisionObject) decision.get("Loan");
		assertEquals("Medium", loan.getAttribute("risk"));
		// Attributes are read back as strings, and approved now holds the concluded true instead
		// of the input false.
		assertEquals("true", loan.getAttribute("approved"));
		// Customer Age came from the map, so it is known.
		assertFalse(decision.isVarUnknown("Customer Age"));
	}

	@Test
	public void everyAttributeTypeGeneratesAndRunsAndAMissingGetMethodIsNamed() throws Exception {
		// Covers int, boolean, String, Date, BigDecimal and arrays of int, Date and BigDecimal;
		// array cells are comma-separated, as in 1,2.
		File rules = Workbooks.write(tmp.newFile("all.xls"),
				new String[] { "Datatype Item", "int | i", "boolean | b", "String | s", "Date | dt", "BigDecimal | bd",
						"int[] | ia", "Date[] | dta", "BigDecimal[] | bda" },
				new String[] { "Data Item items", "i | b | s | dt | bd | ia | dta | bda",
						"1 | true | x | 01/02/2024 | 4.25 | 1,2 | 01/02/2024 | 1.5" },
				new String[] { "Glossary glossary", "Variable | Business Concept | Attribute | Domain | Used As | Value",
						"I | Item | i | | |", "B | | b | | |", "S | | s | | CONST | x", "DT | | dt | | CONST | 01/02/2024",
						"BD | | bd | | CONST | 4.25", "IA | | ia | | |", "DTA | | dta | | |", "BDA | | bda | | |" },
				new String[] { "DecisionTable Set", "Condition | Condition | Conclusion | Conclusion",
						"I | DT | IA | BD", "1 | 01/02/2024 | 5,6 | 7.5" },
				new String[] { "Method DynamicObject getItem()", "return (DynamicObject) items[0];" },
				new String[] { "DecisionTest testCases", "ID | Object | Expect", " | Item | BD", "T1 | items[0] | 7.5" });
		File out = tmp.newFolder("out");
		JavaInterfaceGenerator.main(new String[] { rules.getPath(), "Set", out.getPath(), "gen5.beans" });
		compile(out, tmp.newFolder("beans"));

		Decision decision = new Decision("Set", rules.getPath());
		// Primitive attributes keep primitive types in the DynaClass: boolean rather than Boolean,
		// and int[].
		assertEquals(boolean.class, decision.getDynaClass("Item").getDynaProperty("b").getType());
		assertEquals(int[].class, decision.getDynaClass("Item").getDynaProperty("ia").getType());
		File gen = tmp.newFolder("gen");
		decision.generateDecisionObjects("gen5.all", gen.getPath() + "/");
		compile(gen, classes());
		decision.addBusinessMap("gen5.all", "Item", map("i", "1", "dt", "01/02/2024", "bd", "4.25", "ia", "1,2"));
		decision.executeWithBusinessMaps();
		assertArrayEquals(new int[] { 5, 6 }, decision.getIntArray("IA"));
		// BD is read back from the decision object as the string 7.5.
		assertEquals("7.5", ((DecisionObject) decision.get("Item")).getAttribute("bd"));

		// Both calls look up a get method named after the concept; the workbook has getItem but no
		// getAccount, so both must fail naming it.
		for (Runnable missing : new Runnable[] { () -> decision.generateDecisionObject("Account", "gen5.all", gen.getPath() + "/"),
				() -> decision.getDynaClass("Account") }) {
			try {
				missing.run();
				fail();
			} catch (RuntimeException e) {
				assertTrue(e.getMessage(), e.getMessage().contains("cannot find the xls-method <getAccount>"));
			}
		}
	}
}
