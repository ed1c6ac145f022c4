package com.renvarix.ruleengine;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

/**
 * Writes rules workbooks for the tests: each table is given as rows of cells separated by "|",
 * and the tables stand one under another with a blank row between them.
 */
public class Workbooks {

	public static File write(File file, String[]... tables) throws Exception {
		HSSFWorkbook workbook = new HSSFWorkbook();
		Sheet sheet = workbook.createSheet("Rules");
		int r = 0;
		for (String[] table : tables) {
			for (String line : table) {
				Row row = sheet.createRow(r++);
				String[] cells = line.split("\\|", -1);
				for (int c = 0; c < cells.length; c++) {
					String cell = cells[c].trim();
					if (cell.matches("-?\\d+(\\.\\d+)?"))
						row.createCell(c).setCellValue(Double.parseDouble(cell));
					else if (cell.length() > 0)
						row.createCell(c).setCellValue(cell);
				}
			}
			r++;
		}
		FileOutputStream out = new FileOutputStream(file);
		workbook.write(out);
		out.close();
		workbook.close();
		return file;
	}
}
