/*
 * Contract for a data table model that exposes only its name.
 */
package com.renvarix.data;

public interface IDataTableModel {

	String getName();
}
