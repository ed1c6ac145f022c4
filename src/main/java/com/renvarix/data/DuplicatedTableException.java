/*
 * Checked exception carrying both the table already registered and the one that clashed with it;
 * its message names only the existing table.
 */
package com.renvarix.data;

public class DuplicatedTableException extends Exception {

	IDataTableModel existingTable;
	IDataTableModel duplicatedTable;
	
	public DuplicatedTableException(IDataTableModel existingTable, IDataTableModel duplicatedTable) {
		super();
		this.existingTable = existingTable;
		this.duplicatedTable = duplicatedTable;
	}

	public IDataTableModel getDuplicatedTable() {
		return duplicatedTable;
	}

	public IDataTableModel getExistingTable() {
		return existingTable;
	}
	
	@Override
	public String getMessage() {
		// Calls getName on existingTable, so a null existing table makes getMessage throw.
		return new StringBuffer("The table already exists: ").append(existingTable.getName()).toString();
	}
}
