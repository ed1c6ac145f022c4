/*
 * Joins a data source with rules tables supplied in code, handing out each table's row grid
 * through getTables.
 */
package com.renvarix.table.external;

import com.renvarix.datasource.DataSourceCodeModule;
import com.renvarix.datasource.IDataSource;

import java.util.ArrayList;
import java.util.List;

/**
 * The main workbook together with the RuleTables given in code.
 */
public class ExtraDataSourceCodeModule extends DataSourceCodeModule {

	Object[] ruleTables;

	public ExtraDataSourceCodeModule(IDataSource source, Object[] ruleTables) {
		super(source);
		this.ruleTables = ruleTables;
	}

	public List<String[][]> getTables() {
		List<String[][]> tables = new ArrayList<String[][]>();
		// Rows come out in array order; any element that is not a RuleTable throws
		// ClassCastException.
		for (Object table : ruleTables)
			tables.add(((RuleTable) table).getRows());
		return tables;
	}
}
