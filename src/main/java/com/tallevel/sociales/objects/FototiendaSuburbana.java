package com.tallevel.sociales.objects;

/**
 * A Fototienda section a search can be limited to, read from the fototienda_sub configs.
 */
public class FototiendaSuburbana {

	/**
	 * The id is text as read from the configs and is never parsed here.
	 */
	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
