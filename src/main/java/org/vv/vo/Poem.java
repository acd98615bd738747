package org.vv.vo;

import java.io.Serializable;
import java.util.Objects;

/**
 * One poem: title, author and body text (the body may hold HTML). Two poems are equal when all
 * three texts are equal, which is how the favourites file finds a stored poem again.
 */
public class Poem implements Serializable {
	private static final long serialVersionUID = 1L;
	private String title;
	private String author;
	private String desc;

	public Poem(String title, String author, String desc) {
		this.title = title;
		this.author = author;
		this.desc = desc;
	}

	public String getTitle() {
		return title;
	}

	public String getAuthor() {
		return author;
	}

	public String getDesc() {
		return desc;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof Poem)) return false;
		Poem p = (Poem) o;
		return Objects.equals(title, p.title) && Objects.equals(author, p.author)
				&& Objects.equals(desc, p.desc);
	}

	@Override
	public int hashCode() {
		return Objects.hash(title, author, desc);
	}
}
