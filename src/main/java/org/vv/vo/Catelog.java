package org.vv.vo;

/**
 * One category of catelog.xml: its name, its icon image and the poem file it opens.
 */
public class Catelog {
	private String name;
	private String img;
	private String file;

	public Catelog(String name, String img, String file) {
		this.name = name;
		this.img = img;
		this.file = file;
	}

	public String getName() {
		return name;
	}

	public String getImg() {
		return img;
	}

	public String getFile() {
		return file;
	}
}
