/*
 * Represents a table layout and offers static helpers that stripe rows, collapse trivial tables
 * and combine two tables. normalizeTable walks three levels, rows then cells then components, to
 * decide whether a table can be replaced by its one inner component.
 */
package com.renvarix.forms.gui.impl;

import com.renvarix.forms.gui.IAttributeList;
import com.renvarix.forms.gui.IComponentList;
import com.renvarix.forms.gui.IGUIComponent;
import com.renvarix.forms.gui.ILayoutComponent;

public class TableLayout extends GUIComponent implements ILayoutComponent {

	public TableLayout() {
	}

	public TableLayout(TableLayout igc) {
		name = igc.getName();
		children = igc.getChildren();
		dataModelAdaptor = igc.getDataModelAdaptor();
		if (igc.getAttributes() != null)
			attributes = new AttributeList(igc.getAttributes());
	}

	/**
	 * Always reports "table", whatever the inherited name field holds.
	 */
	public String getName() {
		return "table";
	}

	public static void enumerateRows(IComponentList rows) {
		int len = rows.getLength();
		for (int i = 0; i < len; i++) {
			IGUIComponent gc = rows.getComponent(i);
			// Row 0 gets "even", row 1 "odd", row 2 "even" and so on.
			gc.setAttribute("class", i % 2 == 0 ? "even" : "odd");
		}
	}

	public static IGUIComponent normalizeTable(IGUIComponent tt) {
		IComponentList rows = tt.getChildren();
		if (rows == null)
			return null;
		int len = rows.getLength();
		// Only tables with more than one row are striped. A single row goes on to the collapse
		// check. A null or empty list at any level yields null. More than one cell or component
		// keeps the table as it is.
		if (len > 1) {
			enumerateRows(rows);
			return tt;
		}
		if (len == 0)
			return null;
		IComponentList cells = rows.getComponent(0).getChildren();
		if (cells == null)
			return null;
		len = cells.getLength();
		if (len > 1)
			return tt;
		if (len == 0)
			return null;
		IComponentList gc_list = cells.getComponent(0).getChildren();
		if (gc_list == null)
			return null;
		len = gc_list.getLength();
		if (len > 1)
			return tt;
		if (len == 0)
			return null;
		// One component in the table
		IGUIComponent gc = gc_list.getComponent(0);
		IAttributeList my_attrs = tt.getAttributes();
		if (my_attrs == null)
			return gc;
		// Works on a new GUIComponent built from gc, so gc itself does not receive the table's
		// attributes.
		GUIComponent gc2 = new GUIComponent(gc);
		gc2.setAttributes(AttributeList.merge(gc.getAttributes(), my_attrs));
		return gc2;
	}

	public static TableLayout merge(TableLayout g1, TableLayout g2) {
		if (g1 == null)
			return g2;
		if (g2 == null)
			return g1;

		// Starts from g1's name and adaptor, then takes the children and attributes of both tables
		// merged in g1, g2 order. A null argument returns the other one unchanged.
		TableLayout g = new TableLayout(g1);

		g.setChildren(ComponentList.merge(g1.getChildren(), g2
				.getChildren()));
		g.setAttributes(AttributeList.merge(g1.getAttributes(), g2
				.getAttributes()));
		return g;
	}

}
