/*
 * Runs rules over collections held by business objects: iteration with and without a break,
 * sorting lists and arrays, numeric features of arrays of several element types, and map entries.
 * One workbook, written once for the whole class, defines a customer with four accounts, the
 * ClassifyAccount and RateOffer tables and two methods. Each test starts from a fresh Decision
 * built by customer() and often swaps a HashMap or bean in as a business object, so the glossary
 * attributes resolve against it instead of the workbook data.
 */
package com.renvarix.ruleengine;

import static org.junit.Assert.*;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.openl.types.impl.DynamicObject;

public class CollectionHandlerTest {

	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();
	static File rules;

	/**
	 * Offers are plain beans read through getters; the workbook's CompareOffers method orders them
	 * by rate.
	 */
	public static class Offer extends ComparableDecisionVariable {
		String name, status;
		double rate;
		Offer(String name, double rate) { this.name = name; this.rate = rate; }
		public double getRate() { return rate; }
		public String getStatus() { return status; }
		public void setStatus(String status) { this.status = status; }
	}

	public static class Client {
		List<Offer> offers = new ArrayList<Offer>();
		Offer[] offerArray;
		public List<Offer> getOffers() { return offers; }
		public Offer[] getOfferArray() { return offerArray; }
	}

	@BeforeClass
	public static void writeRules() throws Exception {
		// The single Customer row takes the whole accounts table, giving balances 500, 2000, -20
		// and 3000, all starting as New.
		rules = Workbooks.write(folder.newFile("Accounts.xls"),
			new String[] { "Datatype Customer", "Account[] | accounts", "boolean | initialize", "boolean | overdrawn", "int | goldCount" },
			new String[] { "Datatype Account", "double | balance", "String | status" },
			new String[] { "Data Customer customers", "accounts", "accounts" },
			new String[] { "Data Account accounts", "balance | status", "500 | New", "2000 | New", "-20 | New", "3000 | New" },
			new String[] { "Glossary glossary", "Variable | Business Concept | Attribute",
				"Accounts | Customer | accounts", "Initialize Accounts | | initialize", "Overdrawn Found | | overdrawn",
				"Gold Count | | goldCount", "Numbers | | numbers", "Result | | result", "Notes | | notes",
				"Account Balance | Account | balance", "Account Status | | status",
				"Offers | Client | offers", "Offer Array | | offerArray", "Offer Rate | Offer | rate", "Offer Status | | status" },
			new String[] { "DecisionObject decisionObjects", "Business Concept | Business Object", "Customer | customers[0]" },
			new String[] { "DecisionTable ClassifyAccount", "Condition | Conclusion | Conclusion",
				"Account Balance | Account Status | Overdrawn Found", "< 0 | Overdrawn | true", ">= 1000 | Gold |", " | Regular |" },
			new String[] { "DecisionTable RateOffer", "Condition | Conclusion", "Offer Rate | Offer Status", "< 5 | Good", " | Poor" },
			new String[] { "Method void countGold(Decision decision)",
				"if (decision.getBool(\"Initialize Accounts\")) decision.setInt(\"Gold Count\", 0);",
				"decision.execute(\"ClassifyAccount\", decision);",
				"if (\"Gold\".equals(decision.getString(\"Account Status\"))) decision.setInt(\"Gold Count\", decision.getInt(\"Gold Count\") + 1);" },
			new String[] { "Method int CompareOffers(CollectionHandlerTest.Offer a, CollectionHandlerTest.Offer b)",
				"return Double.compare(a.getRate(), b.getRate());" });
	}

	static Decision customer() {
		Decision decision = new Decision("Accounts", rules.getPath());
		decision.put("trace", "Off");
		decision.prepare(false);
		return decision;
	}

	/**
	 * Reads the status field of each account row, which the workbook holds as DynamicObject.
	 */
	static List<Object> statuses(Object[] objects) {
		List<Object> statuses = new ArrayList<Object>();
		for (Object object : objects)
			statuses.add(((DynamicObject) object).getFields().get("status"));
		return statuses;
	}

	@Test
	public void iterateRunsTheRulesForEveryAccountAndInitializesOnTheFirst() {
		Decision decision = customer();
		// countGold classifies each account and counts Gold ones, resetting the count when
		// Initialize Accounts is set.
		decision.iterate("Accounts", "countGold");
		// 500 is Regular, 2000 and 3000 Gold and -20 Overdrawn, so Gold Count is 2.
		assertEquals(Arrays.asList("Regular", "Gold", "Overdrawn", "Gold"), statuses(decision.getObjects("Accounts")));
		assertEquals(2, decision.getInt("Gold Count"));
		assertFalse(decision.getBool("Initialize Accounts"));
	}

	@Test
	public void iterateWithBreakStopsAtTheFirstAccountThatSetsTheBreak() {
		Decision decision = customer();
		// The third account, -20, sets Overdrawn Found, so iteration stops there and the fourth
		// stays New.
		decision.iterateWithBreak("Accounts", "ClassifyAccount", "Overdrawn Found");
		assertEquals(Arrays.asList("Regular", "Gold", "Overdrawn", "New"), statuses(decision.getObjects("Accounts")));
	}

	@Test
	public void iterateAndSortAListHeldByABean() {
		Decision decision = customer();
		Client client = new Client();
		client.offers.addAll(Arrays.asList(new Offer("B", 6.5), new Offer("A", 4.2), new Offer("C", 5.1)));
		client.offerArray = new Offer[] { new Offer("Y", 3), new Offer("X", 9), new Offer("Z", 1) };
		decision.useBusinessObject("Client", client);
		// RateOffer rates 4.2 Good and 5.1 and 6.5 Poor.
		decision.iterate("Offers", "RateOffer");
		// Without a comparator the list ends as A, C, B, matching rising rates 4.2, 5.1, 6.5.
		decision.sort("Offers");
		// CompareOffers sorts the array by rate 1, 3, 9, giving Z, Y, X; the array is never rated,
		// so only names are printed.
		decision.sort("Offer Array", "CompareOffers");
		String order = "";
		for (Offer offer : client.offers)
			order += offer.name + offer.status + " ";
		for (Offer offer : client.offerArray)
			order += offer.name;
		assertEquals("AGood CPoor BPoor ZYX", order);
	}

	@Test
	public void arrayFeaturesAreAssignedAndEvaluated() {
		Decision decision = customer();
		HashMap<String, Object> customer = new HashMap<String, Object>();
		customer.put("numbers", new int[] { 3, 9, 4 });
		// The map replaces customers[0], so numbers and result are read and written as map
		// entries.
		decision.useBusinessObject("Customer", customer);
		String features = "";
		for (String oper : new String[] { "Size", "Sum", "Min", "Max", "Average" }) {
			decision.assignIntArrayFeature("Result", oper, "Numbers");
			features += customer.get("result") + " ";
		}
		// For 3, 9, 4: size 3, sum 16, min 3, max 9, average 16/3.
		assertEquals("3 16 3 9 5.333333333333333 ", features);
		assertTrue(decision.evaluateIntArray("Numbers", "Max", ">= 9"));
		// The sum is exactly 16, so < 16 fails.
		assertFalse(decision.evaluateIntArray("Numbers", "Sum", "< 16"));
		assertTrue(decision.evaluateIntArray("Numbers", "Average", "> 5.3"));
		customer.put("numbers", new int[0]);
		// The sum of an empty array matches 0, while Min below has no value and throws.
		assertTrue(decision.evaluateIntArray("Numbers", "Sum", "0"));
		try {
			decision.evaluateIntArray("Numbers", "Min", "0");
			fail("Min of no elements");
		} catch (RuntimeException e) {
			assertTrue(e.getMessage().contains("no elements"));
		}
		try {
			decision.evaluateIntArray("Numbers", "Median", "0");
			fail("unknown feature");
		} catch (RuntimeException e) {
			assertTrue(e.getMessage().contains("Median"));
		}
	}

	@Test
	public void assignArrayFeatureProbesIntDoubleLongBigDecimal() {
		Decision decision = customer();
		HashMap<String, Object> customer = new HashMap<String, Object>();
		decision.useBusinessObject("Customer", customer);
		customer.put("numbers", new double[] { 100.5, 200, 50.25 });
		assertTrue(decision.assignArrayFeature("Result", "Sum", "Numbers"));
		// 100.5, 200 and 50.25 are exact in binary, so the double sum equals 350.75.
		assertEquals(350.75, customer.get("result"));
		customer.put("numbers", new long[] { 9007199254740993L, 1 });
		assertTrue(decision.assignArrayFeature("Result", "Max", "Numbers"));
		// 9007199254740993 is 2^53 + 1, which a double cannot hold, so an equal Long shows the max
		// was kept in long arithmetic.
		assertEquals(9007199254740993L, customer.get("result"));
		customer.put("numbers", new BigDecimal[] { new BigDecimal("0.1"), new BigDecimal("0.2") });
		assertTrue(decision.assignArrayFeature("Result", "Sum", "Numbers"));
		// BigDecimal addition gives exactly 0.3 with scale 1, where doubles would give
		// 0.30000000000000004.
		assertEquals(new BigDecimal("0.3"), customer.get("result"));
		customer.put("numbers", new String[] { "1" });
		// A String array fits none of the probed types: the call returns false and leaves the
		// previous result.
		assertFalse(decision.assignArrayFeature("Result", "Sum", "Numbers"));
		assertEquals(new BigDecimal("0.3"), customer.get("result"));
	}

	@Test
	public void aMapEntryIsPutAndThenFound() {
		Decision decision = customer();
		HashMap<String, Object> customer = new HashMap<String, Object>();
		customer.put("notes", new HashMap<String, String>());
		decision.useBusinessObject("Customer", customer);
		decision.assignMap("Notes", "best", "Z");
		// The entry best = Z matches only with both key and value; a different value or an absent
		// key gives false.
		assertTrue(decision.evaluateMap("Notes", "best", "Z"));
		assertFalse(decision.evaluateMap("Notes", "best", "Y"));
		assertFalse(decision.evaluateMap("Notes", "worst", "Z"));
	}
}
