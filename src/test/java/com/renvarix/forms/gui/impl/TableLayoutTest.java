/*
 * Checks TableLayout.normalizeTable and merge on trees that the helpers build from table, tr and
 * td components.
 */
package com.renvarix.forms.gui.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import com.renvarix.forms.gui.IComponentList;
import com.renvarix.forms.gui.IGUIComponent;

public class TableLayoutTest {

	/**
	 * Names the component and gives it a child list sized to the children passed.
	 */
	static <T extends GUIComponent> T with(T gc, String name, IGUIComponent... children) {
		gc.setName(name);
		ComponentList list = new ComponentList(children.length);
		for (IGUIComponent child : children)
			list.add(child);
		gc.setChildren(list);
		return gc;
	}

	static TableLayout table(IGUIComponent... rows) {
		return with(new TableLayout(), "table", rows);
	}

	static GUIComponent row(IGUIComponent... components) {
		// Every row holds exactly one td, so row() with no arguments is a tr around an empty td.
		return with(new GUIComponent(), "tr", with(new GUIComponent(), "td", components));
	}

	@Test
	public void oneComponentTableBecomesThatComponent() {
		GUIComponent input = with(new GUIComponent(), "input");
		input.setAttribute("name", "age");
		input.setAttribute("class", "field");
		TableLayout table = table(row(input));
		table.setAttribute("class", "box");

		// A table with one row, one cell and one component collapses to a component with the
		// input's name and attributes, and the table's class over them.
		IGUIComponent gc = TableLayout.normalizeTable(table);
		assertEquals("input", gc.getName());
		assertEquals("age", gc.getAttributes().get("name"));
		assertEquals("box", gc.getAttributes().get("class"));
		// The input itself keeps its own class, so the result is not the input changed in place.
		assertEquals("field", input.getAttributes().get("class"));
	}

	@Test
	public void twoRowTableKeepsRowsMarked() {
		TableLayout table = table(row(), row());
		// With two rows the same table object comes back, its rows marked even and odd starting at
		// index 0.
		assertSame(table, TableLayout.normalizeTable(table));
		IComponentList rows = table.getChildren();
		assertEquals("even", rows.getComponent(0).getAttributes().get("class"));
		assertEquals("odd", rows.getComponent(1).getAttributes().get("class"));
	}

	@Test
	public void mergeJoinsRowsAndAttributes() {
		GUIComponent r1 = row(), r2 = row();
		TableLayout t1 = table(r1), t2 = table(r2);
		t1.setAttribute("border", "1");
		t1.setAttribute("class", "a");
		t2.setAttribute("class", "b");

		// Rows of the second table follow those of the first as the same objects; on a shared
		// attribute the second table wins, and t1 keeps its own.
		TableLayout t = TableLayout.merge(t1, t2);
		assertEquals(2, t.getChildren().getLength());
		assertSame(r1, t.getChildren().getComponent(0));
		assertSame(r2, t.getChildren().getComponent(1));
		assertEquals("1", t.getAttributes().get("border"));
		assertEquals("b", t.getAttributes().get("class"));
		assertEquals("a", t1.getAttributes().get("class"));
	}
}
