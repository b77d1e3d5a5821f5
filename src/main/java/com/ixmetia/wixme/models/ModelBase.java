package com.ixmetia.wixme.models;

/**
 * Base of the models kept in the database: their row id.
 * Two models are told apart by their own fields (see {@link CustomApp#equals}), not by row id:
 * an app read from the server has none yet.
 */
public class ModelBase {

	protected long id;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	@Override
	public boolean equals(Object obj) {
		return obj != null && obj.getClass() == getClass();
	}

	@Override
	public int hashCode() {
		return getClass().getName().hashCode();
	}
}
