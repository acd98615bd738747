package org.vv.vo;

/**
 * One entry of index.xml: a poem's title and author and the poem file that holds its text. The
 * text itself is read later with DataLoader.getPoem.
 */
public class Index extends Poem {
	private static final long serialVersionUID = 1L;
	private String file;

	public Index(String title, String auth, String file) {
		super(title, auth, null);
		this.file = file;
	}

	public String getAuth() {
		return getAuthor();
	}

	public String getFile() {
		return file;
	}
}
