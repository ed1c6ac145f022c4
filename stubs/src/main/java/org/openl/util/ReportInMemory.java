// Stand-in for the org.openl library's ReportInMemory, which no registry serves: the fired rules of
// a run, in order.
package org.openl.util;

import java.util.ArrayList;

public class ReportInMemory {

	ArrayList<RuleInMemory> rules = new ArrayList<RuleInMemory>();

	public void addRule(RuleInMemory rule) {
		rules.add(rule);
	}

	public RuleInMemory getCurrentRule() {
		return rules.isEmpty() ? null : rules.get(rules.size() - 1);
	}

	public ArrayList<RuleInMemory> getRules() {
		return rules;
	}
}
