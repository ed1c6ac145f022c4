package com.renvarix.table.external;

/**
 * A rules table given in code, laid out as in a workbook: the header row ("DecisionTable Name")
 * first, then its rows.
 */
public class RuleTable {

	String tableName;
	String[][] rows;

	public RuleTable(String tableName, String[][] rows) {
		this.tableName = tableName;
		this.rows = rows;
	}

	public String getTableName() {
		return tableName;
	}

	public String[][] getRows() {
		return rows;
	}
}
