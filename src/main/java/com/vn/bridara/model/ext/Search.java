package com.vn.bridara.model.ext;

import java.io.Serializable;

/**
 * This class is created just to collect information that help a user find their
 * products that match with their search criteria.
 */
public class Search implements Serializable {
	private static final long serialVersionUID = 1L;
	public String name;
	/**
	 * Unset numeric fields, including both price bounds, stay at 0, so 0 cannot be told from
	 * unset.
	 */
	public double lowestprice;
	public double highestprice;

	public int catalogId;
	public int topicId;
	public int locationId;
	public String makeIn;
	public String unit;

	public int state;
}
