/*
 * Holds one result page as plain data; nothing here checks that page, totalPages or totalElements
 * agree with the list.
 */
package com.tallevel.sociales.objects;

import java.util.List;

/**
 * One downloaded page of Fototienda results with the paging totals sent alongside it.
 */
public class FototiendaPage {

	/**
	 * The setter stores the caller's list itself, so it stays null until set and later changes to
	 * that list show here.
	 */
	private List<Fototienda> lstElements;
	private int totalElements;
	private int page;
	private int totalPages;

	public List<Fototienda> getLstElements() {
		return lstElements;
	}

	public void setLstElements(List<Fototienda> lstElements) {
		this.lstElements = lstElements;
	}

	public int getTotalElements() {
		return totalElements;
	}

	public void setTotalElements(int totalElements) {
		this.totalElements = totalElements;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getTotalPages() {
		return totalPages;
	}

	public void setTotalPages(int totalPages) {
		this.totalPages = totalPages;
	}
}
